/*
 * Declares the contract for a player's deposits and withdrawals: getting a deposit payment link,
 * handling the deposit notice, submitting a payout for a withdrawal record with a bank card, and
 * handling the payout notice.
 */
package com.evredor.nft.service.pay.ph.base;

import com.evredor.nft.bean.dao.BallBankCard;
import com.evredor.nft.bean.dao.BallLoggerWithdrawal;
import com.evredor.nft.bean.dao.BallPayBehalf;
import com.evredor.nft.bean.dao.BallPaymentManagement;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dto.api.PayNoticeDtoCHA;
import com.evredor.nft.bean.dto.resp.BaseResponse;
import com.evredor.nft.service.pay.india.we.PayBehalfNoticeDtoCHA;
import com.evredor.nft.service.pay.india.we.PayRequestDtoCHA;

import java.util.Map;

/**
 * @notes 入金 和出金
 **/
public interface IPlayerPayServiceBase {
    /**
     * Takes the player, amount, pay type and payment channel record, and wraps the result in a
     * BaseResponse.
     */
    BaseResponse getAllPayPayUrl(BallPlayer player, Double money, String payType, BallPaymentManagement param);

    BaseResponse getPayUrlSafe(BallPlayer player, Double money, String payType, BallPaymentManagement param);

    /**
     * Returns a bare String rather than a BaseResponse.
     */
    String requestPayUrl(BallPaymentManagement param, PayRequestDtoCHA request);

    /**
     * Unlike the void payout callback, this returns a BaseResponse.
     */
    BaseResponse payCallBack(PayNoticeDtoCHA notice);

    /**
     * 出金请求
     */
    BaseResponse behalfRequest(BallPayBehalf ballPayBehalf, BallLoggerWithdrawal behalfDb, BallBankCard ballPlayerBankCard, Map<String, Object> vipConfig);

    /**
     * 出金回调
     */
    void behalfCallBack(PayBehalfNoticeDtoCHA noticeDto);
}
