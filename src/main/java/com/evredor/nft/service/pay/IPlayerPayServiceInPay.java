/*
 * Declares one call that asks for an InPay link for a player's safe-box deposit of the given money
 * and order number, answered as a BaseResponse.
 */
package com.evredor.nft.service.pay;

import com.evredor.nft.bean.dao.BallPaymentManagement;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dto.resp.BaseResponse;

/**
 * InPay channel: pay links for safe-box deposits.
 */
public interface IPlayerPayServiceInPay {

    BaseResponse getPayUrlSafe(BallPlayer player, Double money, String orderNo, BallPaymentManagement payment);
}
