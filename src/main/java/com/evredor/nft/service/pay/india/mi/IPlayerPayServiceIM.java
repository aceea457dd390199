/*
 * Declares the contract for one payment channel: creating deposit payment URLs for a player,
 * sending payout ("behalf") requests for a withdrawal, and handling the channel's callbacks. Both
 * the deposit callback and the payout callback arrive as the same ImPayCallback type.
 */
package com.evredor.nft.service.pay.india.mi;

import com.evredor.nft.bean.dao.BallBankCard;
import com.evredor.nft.bean.dao.BallLoggerWithdrawal;
import com.evredor.nft.bean.dao.BallPayBehalf;
import com.evredor.nft.bean.dao.BallPaymentManagement;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dto.api.PayParamDtoTnz;
import com.evredor.nft.bean.dto.resp.BaseResponse;

import java.util.Map;

public interface IPlayerPayServiceIM {

    /**
     * 支付
     */
    BaseResponse getPayUrl(BallPlayer player, Double money, String ip, BallPaymentManagement payment);

    /**
     * Same parameters and BaseResponse result as getPayUrl, offered as a separate deposit entry
     * point.
     */
    BaseResponse getPayUrlSafe(BallPlayer player, Double money, String ip, BallPaymentManagement payment);

    String requestPayUrl(BallPaymentManagement paymentManagement, PayParamDtoTnz paramDtoTnz, BallPlayer loginplayer);

    /**
     * Returns a String, unlike behalfCallBack, which returns nothing.
     */
    String payCallBack(ImPayCallback callback);

    /**
     * isNotify is a plain int flag handed through to the implementation.
     */
    BaseResponse behalfRequest(BallPayBehalf payBehalf, BallLoggerWithdrawal loggerWithdrawal, BallBankCard ballBankCard, Map<String, Object> paramMap, int isNotify);

    void behalfCallBack(ImPayCallback callback);

}
