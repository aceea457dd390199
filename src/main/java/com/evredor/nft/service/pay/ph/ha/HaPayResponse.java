/*
 * Holds HA's reply; code is a string while the nested data.status is an Integer, so acceptance
 * needs both the text "0" and the number 0.
 */
package com.evredor.nft.service.pay.ph.ha;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

/**
 * HA reply to a pay or payout request; code "0" and data.status 0 mean accepted.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class HaPayResponse {

    private String code;
    private String msg;
    private HaPayResponseData data;

    @Data
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class HaPayResponseData {
        private Integer status;
        private String payUrl;
        private String orderNo;
    }
}
