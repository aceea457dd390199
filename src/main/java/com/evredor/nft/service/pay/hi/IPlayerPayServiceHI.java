/*
 * Declares HI's entry points, each carrying an int country. getPayUrl and getPayUrlSafe take the
 * same player, amount, order and payment row, one for an ordinary deposit and one for a safe-box
 * deposit. requestPayUrl works from a PayParamDtoTnz instead. behalfRequest also takes a map with
 * the payout's settings. Both notices arrive as PayCallBackDtoHi.
 */
package com.evredor.nft.service.pay.hi;

import com.evredor.nft.bean.dao.BallBankCard;
import com.evredor.nft.bean.dao.BallLoggerWithdrawal;
import com.evredor.nft.bean.dao.BallPayBehalf;
import com.evredor.nft.bean.dao.BallPaymentManagement;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dto.api.PayParamDtoTnz;
import com.evredor.nft.bean.dto.resp.BaseResponse;

import java.util.Map;

/**
 * HI支付: deposits and payouts, with the provider's notices for both
 */
public interface IPlayerPayServiceHI {

    BaseResponse getPayUrl(BallPlayer player, Double amount, String orderId, BallPaymentManagement paymentManagement, int country);

    BaseResponse getPayUrlSafe(BallPlayer player, Double amount, String orderId, BallPaymentManagement paymentManagement, int country);

    String requestPayUrl(BallPaymentManagement paymentManagement, PayParamDtoTnz payParam, int country);

    /**
     * 支付回调
     */
    String payCallBack(PayCallBackDtoHi payCallBackDto);

    BaseResponse behalfRequest(BallPayBehalf ballPayBehalf, BallLoggerWithdrawal withdrawal, BallBankCard bankCard,
                               Map<String, Object> behalfMap, int country);

    /**
     * 代付回调
     */
    void behalfCallBack(PayCallBackDtoHi payNotice);
}
