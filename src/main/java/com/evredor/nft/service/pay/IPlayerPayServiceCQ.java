/*
 * Declares the CQ channel's two calls. One builds a deposit request from a payment row and a
 * PayParamDtoFast; the other takes a CqPayCallBack notice and answers with a String.
 */
package com.evredor.nft.service.pay;

import com.evredor.nft.bean.dao.BallPaymentManagement;
import com.evredor.nft.bean.dto.api.PayParamDtoFast;
import com.evredor.nft.bean.dto.api.cq.CqPayCallBack;

/**
 * CQ channel: deposit orders and their notices.
 */
public interface IPlayerPayServiceCQ {

    String requestPayUrl(BallPaymentManagement paymentManagement, PayParamDtoFast payRequest);

    String payCallBack(CqPayCallBack payNotice);
}
