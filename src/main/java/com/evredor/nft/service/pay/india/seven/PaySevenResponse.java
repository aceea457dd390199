/*
 * Holds SEVEN's reply; data is typed Object, so Jackson leaves it as a generic map, list or value,
 * not a fixed class.
 */
package com.evredor.nft.service.pay.india.seven;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

/**
 * SEVEN reply to a pay or payout request; code 200 means accepted, data is the reply's JSON
 * object.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class PaySevenResponse {

    private Integer code;
    private String message;
    private Object data;
}
