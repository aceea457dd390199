/*
 * Holds an HI notice as Jackson reads it, with Lombok accessors. Amount, fee and time stay strings
 * as sent, and fields HI adds are ignored rather than failing the read.
 */
package com.evredor.nft.service.pay.hi;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

/**
 * HI pay and payout notice; status 1 is success. extInfo holds the sender's IP.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class PayCallBackDtoHi {

    private String account;
    private String orderId;
    private String transactionId;
    private Integer status;
    private String errorMsg;
    private String amount;
    private String fee;
    private String transactionTime;
    private String sign;
    private String extInfo;
}
