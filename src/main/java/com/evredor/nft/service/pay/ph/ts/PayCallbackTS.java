/*
 * Holds a payment callback's fields as strings so JSON can be bound to it, with Lombok generating
 * the accessors.
 */
package com.evredor.nft.service.pay.ph.ts;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class PayCallbackTS {
    private String appID; //应用ID
    private String mchOrderNo;//商户订单号
    private String ptOrderNo; //平台订单号
    private String amount;//支付金额
    private String status;//支付状态
    private String mark;//备注
    private String sign;
    private String fee;//手续费
    private String extInfo;//扩展参数
}
