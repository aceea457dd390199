/*
 * Declares a payment channel's operations: deposit pay links built from a player, amount, order id
 * and channel config, a deposit callback handler, withdrawal payouts to a bank card, and a payout
 * callback handler.
 */
package com.evredor.nft.service.pay.pn;

import com.evredor.nft.bean.dao.BallBankCard;
import com.evredor.nft.bean.dao.BallLoggerWithdrawal;
import com.evredor.nft.bean.dao.BallPayBehalf;
import com.evredor.nft.bean.dao.BallPaymentManagement;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dto.api.PayParamDtoTnz;
import com.evredor.nft.bean.dto.resp.BaseResponse;
import com.evredor.nft.service.pay.waka.BehalfCallBackDtoWaka;
import com.evredor.nft.service.pay.waka.PayCallBackDtoWaka;

import java.util.Map;

/**
 * 玩家充值服务
 *
 */
public interface IPlayerPayServicePN {

    BaseResponse getPayUrl(BallPlayer player, Double amount, String orderId, BallPaymentManagement config, int type);

    /**
     * Takes the same parameters as getPayUrl, so callers can switch between the two.
     */
    BaseResponse getPayUrlSafe(BallPlayer player, Double amount, String orderId, BallPaymentManagement config, int type);

    String requestPayUrl(BallPaymentManagement paymentManagement, PayParamDtoTnz paymentReq, int type);

    /**
     * Returns a String, while the payout callback below returns nothing.
     */
    String payCallBack(PayCallBackDtoWaka payCallBackDto);

    /**
     * Payout config arrives as an untyped map rather than a payment management record.
     */
    BaseResponse behalfRequest(BallPayBehalf eachTimeWithdrawal,
                               BallLoggerWithdrawal ballLoggerWithdrawal,
                               BallBankCard card,
                               Map<String, Object> payBehalfConfig,
                               int type);

    void behalfCallBack(BehalfCallBackDtoWaka behalfCallBackDto);
}
