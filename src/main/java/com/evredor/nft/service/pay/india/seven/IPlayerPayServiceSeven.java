/*
 * Declares the contract for one payment channel: building a deposit request that yields a pay URL,
 * handling the deposit notification carried in a PayCallbackSeven, submitting a payout for a
 * withdrawal using the player's bank card and a map of extra details, and handling the payout
 * notification carried in a BehalfCallbackSeven.
 */
package com.evredor.nft.service.pay.india.seven;

import com.evredor.nft.bean.dao.BallBankCard;
import com.evredor.nft.bean.dao.BallLoggerWithdrawal;
import com.evredor.nft.bean.dao.BallPayBehalf;
import com.evredor.nft.bean.dao.BallPaymentManagement;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dto.resp.BaseResponse;
import com.evredor.nft.service.pay.india.we.PayRequestDtoCHA;

import java.util.Map;

public interface IPlayerPayServiceSeven {
    /**
     * Takes the player, the amount as a Double, a free-form string parameter and the channel's
     * BallPaymentManagement settings, and wraps its outcome in a BaseResponse.
     */
    BaseResponse getAllPayPayUrl(BallPlayer player, Double payCoin, String param, BallPaymentManagement pay);

    BaseResponse getPayUrlSafe(BallPlayer player, Double payCoin, String param, BallPaymentManagement pay);

    /**
     * 充值
     */
    String requestPayUrl(BallPaymentManagement pay, PayRequestDtoCHA payRequestDto);

    /**
     * 充值回调
     */
    BaseResponse payCallBack(PayCallbackSeven result);

    /**
     * 代付请求
     */
    BaseResponse behalfRequest(BallPayBehalf record, BallLoggerWithdrawal loggerWithdrawal, BallBankCard bankCard, Map<String, Object> payDetails);

    /**
     * 代付回调
     */
    void behalfCallBack(BehalfCallbackSeven result);

}
