/*
 * Holds the JSON reply to a payout request and ignores unknown keys; tradeNo and errorMsg come
 * back alongside respCode.
 */
package com.evredor.nft.service.pay.india.we;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

/**
 * Reply to a payout request; respCode "SUCCESS" means accepted.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class PayBehalfCallBackDtoCHA {

    private String respCode;
    private String tradeNo;
    private String errorMsg;
}
