package com.evredor.nft.service.pay.india.rup;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

/**
 * RUP pay and payout notice, with the fields of HtPayCallback; ext holds the sender's IP.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class RupPayCallback {

    private String mchNo;
    private String mchOrderId;
    private String amount;
    private String orderDate;
    private String payStatus;
    private String orderNo;
    private String sign;
    private String ext;
}
