/*
 * Binds a payout callback's JSON to objects through Jackson, skipping unknown top-level
 * properties; the nested resource carries the trade fields as raw strings.
 */
package com.evredor.nft.service.pay.india.atp;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class AtpBehalfCallBackDto {

    private Long notifyTime;
    private String eventType;
    private String id;
    private AtpBehalfBody resource;
    private String ext;



    /**
     * Being static lets Jackson create it without an outer instance.
     */
    @Data
    public static class AtpBehalfBody {
        private String currency;
        private String bankCode;
        private String bankAccountName;
        private String serviceFee;//手续费
        private String tradeAmount;
        private String tradeNo;
        private String bankCardNo;
        private String outTradeNo;
        private String bankName;
        private String endTime;
        private String payStatus;
    }
}
