package com.evredor.nft.service.pay.india.atp;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

/**
 * ATP pay notice, in the same envelope as AtpBehalfCallBackDto; ext holds the sender's IP.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class AtpPayCallBackDto {

    private Long notifyTime;
    private String eventType;
    private String id;
    private AtpPayBody resource;
    private String ext;

    /**
     * Amounts and fee stay strings as sent.
     */
    @Data
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class AtpPayBody {
        private String currency;
        private String serviceFee;
        private String tradeAmount;
        private String tradeNo;
        private String outTradeNo;
        private String endTime;
        private String payStatus;
    }
}
