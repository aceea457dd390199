package com.evredor.nft.service.pay.india.eso;

import com.evredor.nft.bean.dao.BallPaymentManagement;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dto.resp.BaseResponse;

/**
 * ESO deposits and payouts; both notices come in the EsoResponse envelope.
 */
public interface IPlayerPayServiceEso {

    BaseResponse getPayUrlSafe(BallPlayer player, Double money, String orderId, BallPaymentManagement payment);

    String payCallBack(EsoResponse payNotice);

    void behalfCallBack(EsoResponse payNotice);
}
