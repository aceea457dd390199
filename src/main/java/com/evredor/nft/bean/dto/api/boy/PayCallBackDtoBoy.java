/*
 * Receives a BOY notice bound from JSON; ignoreUnknown lets keys the class lacks pass without
 * failing the parse, and every value, amounts and rates included, stays a string as sent.
 */
package com.evredor.nft.bean.dto.api.boy;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

/**
 * BOY pay and payout notice; keys are the provider's snake_case names. extInfo holds the
 * sender's IP.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class PayCallBackDtoBoy {

    private String merchant_no;
    private String out_trade_no;
    private String pay_amount;
    private String pay_rate;
    private String pay_type;
    private String pay_way;
    private String status;
    private String msg;
    /**
     * The provider's signature over the notice, kept exactly as received.
     */
    private String sign;
    private String extInfo;
}
