/*
 * Binds a notice body. Unknown JSON fields are ignored, so extra fields from the sender do not
 * fail binding. Every value stays a string exactly as received, including amounts and times.
 */
package com.evredor.nft.bean.dto.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

/**
 * MPAY pay and payout notice. The fields before sign are signed; ext holds the sender's IP, set
 * by the controller.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class PayCallBackDtoFast {

    private String merchantNo;
    private String orderNo;
    private String amount;
    private String realAmount;
    private String status;
    private String msg;
    private String version;
    private String startTime;
    private String finishPayTime;
    private String platformOrderNo;
    private String replacementOrderNo;
    private String sign;
    private String ext;
}
