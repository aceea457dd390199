/*
 * Declares the contract for building pay requests from a player, amount, order number and payment
 * configuration, handling incoming PayCallbackMaya notifications, and submitting payouts from
 * withdrawal and bank-card records.
 */
package com.evredor.nft.service.pay.ph.maya;

import com.evredor.nft.bean.dao.BallBankCard;
import com.evredor.nft.bean.dao.BallLoggerWithdrawal;
import com.evredor.nft.bean.dao.BallPayBehalf;
import com.evredor.nft.bean.dao.BallPaymentManagement;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dto.api.PayParamDtoTnz;
import com.evredor.nft.bean.dto.resp.BaseResponse;

import java.util.Map;

public interface IPlayerPayServiceMaya {
    BaseResponse getPayUrl(BallPlayer player, Double totalAmount, String orderNo, BallPaymentManagement payConfig);

    BaseResponse getPayUrlSafe(BallPlayer player, Double totalAmount, String orderNo, BallPaymentManagement payConfig);

    String requestPayUrl(BallPaymentManagement paymentManagement, PayParamDtoTnz payParamDtoTnz);

    /**
     * Returns a String, while behalfCallBack takes the same callback type and returns nothing.
     */
    String payCallBack(PayCallbackMaya payParam);

    /**
     * The bank-card argument is named player, and bankCode is a String-keyed map.
     */
    BaseResponse behalfRequest(BallPayBehalf ballPayBehalf, BallLoggerWithdrawal ballLoggerWithdrawal, BallBankCard player, Map<String, Object> bankCode);

    void behalfCallBack(PayCallbackMaya payParam);

}
