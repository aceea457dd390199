/*
 * Carries an HT notice parsed from JSON, ignoring unknown keys; RUP reuses the same shape by
 * subclassing it.
 */
package com.evredor.nft.service.pay.india.ht;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

/**
 * HT pay and payout notice; payStatus "1" is success. ext holds the sender's IP.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class HtPayCallback {

    private String mchNo;
    /**
     * RUP hands this on as the notice's order number.
     */
    private String mchOrderId;
    private String amount;
    private String orderDate;
    private String payStatus;
    /**
     * HT's own number, which RUP hands on as the payout number (behalfNo).
     */
    private String orderNo;
    private String sign;
    private String ext;
}
