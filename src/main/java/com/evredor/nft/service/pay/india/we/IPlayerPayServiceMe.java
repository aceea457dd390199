/*
 * Declares the ME provider's operations: a pay URL for an order, the request behind it, pay
 * notices, payout requests for a withdrawal, and payout notices. Pay notices are answered with a
 * BaseResponse, while payout notices return nothing.
 */
package com.evredor.nft.service.pay.india.we;

import com.evredor.nft.bean.dao.BallBankCard;
import com.evredor.nft.bean.dao.BallLoggerWithdrawal;
import com.evredor.nft.bean.dao.BallPayBehalf;
import com.evredor.nft.bean.dao.BallPaymentManagement;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dto.api.PayNoticeDtoCHA;
import com.evredor.nft.bean.dto.resp.BaseResponse;

import java.util.Map;

/**
 * ME支付: deposits and payouts, with the provider's notices for both
 */
public interface IPlayerPayServiceMe {

    BaseResponse getAllPayPayUrl(BallPlayer player, Double money, String orderId, BallPaymentManagement paymentManagement);

    BaseResponse getPayUrlSafe(BallPlayer player, Double money, String orderId, BallPaymentManagement paymentManagement);

    /**
     * Takes the order as a PayRequestDtoCHA, whose amount stays a string.
     */
    String requestPayUrl(BallPaymentManagement paymentManagement, PayRequestDtoCHA payRequest);

    /**
     * 支付回调
     */
    BaseResponse payCallBack(PayNoticeDtoCHA payNotice);

    BaseResponse behalfRequest(BallPayBehalf ballPayBehalf, BallLoggerWithdrawal withdrawal, BallBankCard bankCard,
                               Map<String, Object> behalfMap);

    /**
     * 代付回调
     */
    void behalfCallBack(PayBehalfNoticeDtoCHA payNotice);
}
