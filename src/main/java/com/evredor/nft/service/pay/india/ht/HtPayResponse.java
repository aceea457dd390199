/*
 * Holds HT's JSON reply with its nested data object; keys these classes lack are ignored at both
 * levels.
 */
package com.evredor.nft.service.pay.india.ht;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

/**
 * HT reply to a pay or payout request; code 0 means accepted.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class HtPayResponse {

    /**
     * Boxed, so a reply without code leaves it null rather than 0.
     */
    private Integer code;
    private String msg;
    private HtPayResponseData data;

    @Data
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class HtPayResponseData {
        private String payUrl;
        private String orderNo;
    }
}
