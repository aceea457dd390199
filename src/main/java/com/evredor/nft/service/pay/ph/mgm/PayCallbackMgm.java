/*
 * Holds a payment callback's JSON fields for Jackson binding, with Lombok generating accessors so
 * the snake_case field names serve as the JSON keys.
 */
package com.evredor.nft.service.pay.ph.mgm;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

/**
 * Unknown keys are skipped, so extra callback fields don't fail deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Data
public class PayCallbackMgm {


    private String currency;                //	货币类型
    private String order_id;                //	预支付ID
    private String payment_id;              //	系统订单号
    private String amount;                  //	金额
    /**
     * Boxed, so it stays null when the key is absent.
     */
    private Long timestamp;                   //时间戳

    private String extend;                  //	附加信息

    private String status;                  //	状态码
    private Integer status_code;            //	状态码
    private String status_detail;           //	状态详细信息
    private String signature;               //	签名
    private String extInfo;                     //系统返回的字符串

}
