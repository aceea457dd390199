/*
 * Holds DT's reply as Jackson reads it. data is left as a plain Object to be read further by the
 * caller, and unknown fields are ignored.
 */
package com.evredor.nft.service.pay.india.dt;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

/**
 * DT reply to a pay or payout request; ret 1 means accepted, data is the reply's JSON object.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class PayDtResponse {

    /**
     * Boxed, so a reply without ret leaves it null.
     */
    private Integer ret;
    private String msg;
    private Object data;
}
