/*
 * Declares the pay operations of one gateway: building a pay URL for a player's payment in a plain
 * and a safe form, sending the pay request, and handling the pay callback. It also sends a payout
 * for a withdrawal and handles the payout callback. Both callbacks take the same GlobalPayCallback
 * type, so one parsed form serves payments and payouts.
 */
package com.evredor.nft.service.pay.india.global;

import com.evredor.nft.bean.dao.BallBankCard;
import com.evredor.nft.bean.dao.BallLoggerWithdrawal;
import com.evredor.nft.bean.dao.BallPayBehalf;
import com.evredor.nft.bean.dao.BallPaymentManagement;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dto.api.PayParamDtoTnz;
import com.evredor.nft.bean.dto.resp.BaseResponse;

import java.util.Map;

public interface IPlayerPayServiceGlobal {

    //get pay url
    BaseResponse getPayUrl(BallPlayer player, Double amount, String paymentManagementNo, BallPaymentManagement paymentManagement);
    //get pay url
    BaseResponse getPayUrlSafe(BallPlayer player, Double amount, String paymentManagementNo, BallPaymentManagement paymentManagement);

    //请求支付接口
    String requestPayUrl(BallPaymentManagement paymentManagement, PayParamDtoTnz payParam,BallPlayer player);

    //支付回调
    String payCallBack(GlobalPayCallback globalPayCallback);

    //代付请求
    BaseResponse behalfRequest(BallPayBehalf ballPayBehalf, BallLoggerWithdrawal item,
                               BallBankCard card, Map<String, Object> configMap,int passageId);
    //代付回调
    void behalfCallBack(GlobalPayCallback param);
}
