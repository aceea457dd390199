/*
 * Holds an ATP pay notice as Jackson reads it: an outer object whose resource carries the order
 * fields. Unknown fields are ignored at both levels.
 */
package com.evredor.nft.service.pay.india.atp;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

/**
 * ATP pay notice, in the same envelope as AtpBehalfCallBackDto; ext holds the sender's IP.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class AtpPayCallBackDto {

    private AtpPayBody resource;
    private String ext;

    /**
     * Amounts stay strings as sent.
     */
    @Data
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class AtpPayBody {
        private String tradeAmount;
        private String tradeNo;
        private String outTradeNo;
        /**
         * The ATP service compares this with "SUCCESS"; any other value, or a null, means no
         * credit.
         */
        private String payStatus;
    }
}
