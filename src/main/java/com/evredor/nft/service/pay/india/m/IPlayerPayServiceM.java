/*
 * Declares a payment contract. Deposit URLs are built for a player and payment channel, requested
 * from a third-party provider and settled by callbacks. Withdrawals are sent as payout requests
 * and settled by their own callback.
 */
package com.evredor.nft.service.pay.india.m;

import com.evredor.nft.bean.dao.BallBankCard;
import com.evredor.nft.bean.dao.BallLoggerWithdrawal;
import com.evredor.nft.bean.dao.BallPayBehalf;
import com.evredor.nft.bean.dao.BallPaymentManagement;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dto.api.PayCallBackDtoFast;
import com.evredor.nft.bean.dto.api.PayParamDtoFast;
import com.evredor.nft.bean.dto.resp.BaseResponse;

import java.util.Map;

public interface IPlayerPayServiceM {


    /**
     * 获取支付地址。
     */
    public BaseResponse getPayUrl(BallPlayer currentPlayer, Double amount, String image, BallPaymentManagement pm, String package_id);

    /**
     * 请求第三方支付地址
     */
    String requestPayUrl(BallPaymentManagement pm, PayParamDtoFast pay_body, String account);

    /**
     * Handles a deposit callback. Unlike the URL methods it returns a plain String, and payType is
     * passed in alongside the callback data.
     */
    public String  payCallBack(PayCallBackDtoFast callBackDto, int payType);

    /**
     * safePay 接口
     */
    public BaseResponse getPayUrlSafe(BallPlayer currentPlayer, Double money, String package_id, BallPaymentManagement pm);

    /**
     * 请求代付接口
     */
    BaseResponse behalfRequest(BallPayBehalf polService, BallLoggerWithdrawal w, BallBankCard pm, Map<String, Object> pay_param, String account);

    /**
     * Payout counterpart of payCallBack, paired with behalfRequest; it returns nothing, so any
     * outcome stays inside the implementation.
     */
    void behalfCallBack(PayCallBackDtoFast callBackDto);
}
