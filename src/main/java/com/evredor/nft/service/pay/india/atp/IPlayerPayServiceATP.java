package com.evredor.nft.service.pay.india.atp;

import com.evredor.nft.bean.dao.BallPaymentManagement;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dto.resp.BaseResponse;

import javax.servlet.http.HttpServletRequest;

/**
 * ATP deposits and payouts; a notice's signature comes in its request headers.
 */
public interface IPlayerPayServiceATP {

    BaseResponse getPayUrlSafe(BallPlayer player, Double money, String orderId, BallPaymentManagement payment);

    String payCallBack(AtpPayCallBackDto payNotice, HttpServletRequest request);

    void behalfCallBack(AtpBehalfCallBackDto payNotice, HttpServletRequest request);
}
