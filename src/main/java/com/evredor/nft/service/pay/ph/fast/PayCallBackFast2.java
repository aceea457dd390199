/*
 * Holds one JSON notice shape for both pay and payout notices and ignores unknown keys; every
 * value, amounts included, is a string.
 */
package com.evredor.nft.service.pay.ph.fast;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

/**
 * FAST pay and payout notice (also used by CARRY); extInfo holds the sender's IP.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class PayCallBackFast2 {

    private String sysOrderNo;
    private String sucOrderAmount;
    private String resultTime;
    private String orderNo;
    private String orderAmount;
    private String orderTime;
    private String message;
    private String status;
    private String merchantNo;
    private String sign;
    private String extInfo;
}
