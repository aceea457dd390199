package com.evredor.nft.service.pay.waka;

import com.evredor.nft.bean.dao.BallPaymentManagement;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dto.resp.BaseResponse;

/**
 * WAKA deposits and payouts; country picks the currency of the order request.
 */
public interface IPlayerPayServiceWakai {

    BaseResponse getPayUrlSafe(BallPlayer player, Double money, String orderId, BallPaymentManagement payment, int country);

    String payCallBack(PayCallBackDtoWaka payCallBackDto);

    void behalfCallBack(BehalfCallBackDtoWaka behalfCallBackDto);
}
