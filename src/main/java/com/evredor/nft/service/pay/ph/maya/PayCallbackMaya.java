package com.evredor.nft.service.pay.ph.maya;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

/**
 * MAYA pay and payout notice posted as form fields, with the snake_case keys of PayCallbackMgm.
 * extInfo holds the sender's IP.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class PayCallbackMaya {

    private String currency;
    private String order_id;
    private String payment_id;
    private String amount;
    private Long timestamp;
    private String extend;
    private String status;
    private Integer status_code;
    private String status_detail;
    private String signature;
    private String extInfo;
}
