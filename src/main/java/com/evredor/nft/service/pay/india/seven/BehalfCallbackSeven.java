/*
 * Holds a SEVEN payout notice parsed from JSON, with every value a string; keys not listed here
 * are ignored rather than failing the parse.
 */
package com.evredor.nft.service.pay.india.seven;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

/**
 * SEVEN payout notice; keys are the provider's snake_case names. ext holds the sender's IP.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class BehalfCallbackSeven {

    private String merchant_id;
    private String app_id;
    private String system_order_id;
    private String merchant_order_id;
    private String amount;
    private String order_status;
    private String utr;
    private String msg;
    private String mock;
    private String sign;
    private String ext;
}
