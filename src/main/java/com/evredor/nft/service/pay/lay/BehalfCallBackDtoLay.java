/*
 * Holds a payout callback's fields as plain strings that Jackson binds from JSON, skipping unknown
 * keys; Lombok's @Data adds accessors, equals, hashCode and toString.
 */
package com.evredor.nft.service.pay.lay;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

@JsonIgnoreProperties(ignoreUnknown = true)
@Data
public class BehalfCallBackDtoLay {
    /**
     * Names mix snake_case and camelCase, and no per-field rename is declared.
     */
    private String merchant_no;
    private String orderTime;
    private String transfer_money;
    private String real_money;
    private String transfer_id;
    private String platformNo;
    private String platformProxyStatus;
    private String platformProxyedTime;
    private String remark;
    private String sign;
    private String extInfo;

}
