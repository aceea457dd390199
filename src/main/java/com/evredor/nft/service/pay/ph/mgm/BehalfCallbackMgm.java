/*
 * Binds an MGM payout notice. The keys keep the provider's snake_case names, so Lombok's accessors
 * such as getOrder_id map them without renaming, and unknown keys are ignored.
 */
package com.evredor.nft.service.pay.ph.mgm;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

/**
 * MGM payout notice; status_code 100 is paid. extInfo holds the sender's IP.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class BehalfCallbackMgm {

    private String currency;
    private String country;
    private String order_id;
    private String settlement_id;
    private String amount;
    private Long timestamp;
    private String status;
    private Integer status_code;
    private String status_detail;
    private String signature;
    private String extInfo;
}
