/*
 * Holds a pay callback's fields as strings that Jackson binds from JSON, ignoring unknown keys;
 * Lombok's @Data adds accessors, equals, hashCode and toString.
 */
package com.evredor.nft.service.pay.lay;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

@JsonIgnoreProperties(ignoreUnknown = true)
@Data
public class PayCallBackDtoLay {

    private String merchant_no;
    private String order_time;
    /**
     * The amount stays a string, so nothing parses or checks it when binding.
     */
    private String order_money;
    private String product_name;
    private String order_no;
    private String platformNo;
    private String platformPayStatus;
    private String platformPayTime;
    private String remark;
    private String sign;
    private String extInfo;
}
