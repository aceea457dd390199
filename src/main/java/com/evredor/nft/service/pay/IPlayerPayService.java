/*
 * Declares one call that turns a payment row and a PayParamDto into the provider's reply for a
 * safe-box deposit.
 */
package com.evredor.nft.service.pay;

import com.evredor.nft.bean.dao.BallPaymentManagement;
import com.evredor.nft.bean.dto.api.PayParamDto;

/**
 * USDT channel: pay links for safe-box deposits. The answer is the provider's JSON, or blank on failure.
 */
public interface IPlayerPayService {

    String requestPayUrl(BallPaymentManagement paymentManagement, PayParamDto payParam);
}
