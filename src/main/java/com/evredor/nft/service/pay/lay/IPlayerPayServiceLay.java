/*
 * Declares the pay-in and payout operations of one payment channel. Two methods build a pay URL
 * for a player's order, and one requests that URL from payment settings and a parameter DTO. A
 * separate handler takes each callback DTO: the pay handler returns a String, while the payout
 * handler returns nothing.
 */
package com.evredor.nft.service.pay.lay;

import com.evredor.nft.bean.dao.BallBankCard;
import com.evredor.nft.bean.dao.BallLoggerWithdrawal;
import com.evredor.nft.bean.dao.BallPayBehalf;
import com.evredor.nft.bean.dao.BallPaymentManagement;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dto.api.PayParamDtoTnz;
import com.evredor.nft.bean.dto.resp.BaseResponse;

import java.util.Map;

/**
 * The payout request gets the payout record, withdrawal log, bank card, a loose parameter map and
 * an int tenant type. It returns a BaseResponse.
 */
public interface IPlayerPayServiceLay {

    //获取支付URL
    BaseResponse getPayUrl(BallPlayer player, Double amount, String orderNo, BallPaymentManagement paymentParam, int paymentType);
    //获取支付URL
    BaseResponse getPayUrlSafe(BallPlayer player, Double amount, String orderNo, BallPaymentManagement paymentParam, int paymentType);
    // 请求支付URL
    String requestPayUrl(BallPaymentManagement paymentManagement, PayParamDtoTnz paramDto, int paymentType);
    // 支付回调
    String payCallBack(PayCallBackDtoLay paramDto);

    // 代付请求
    BaseResponse behalfRequest(BallPayBehalf ballPayBehalf, BallLoggerWithdrawal ballLoggerWithdrawal,BallBankCard card, Map<String,Object> paramMap, int payTenantType);
    // 代付回调
    void behalfCallBack(BehalfCallBackDtoLay paramDto);

}
