/*
 * All values arrive as strings, so oriAmount and amount must be parsed before they are compared or
 * used as numbers.
 */
package com.evredor.nft.bean.dto.api;

import lombok.Data;

/**
 * Pay notice posted as form fields; ext holds the sender's IP, set by the controller.
 */
@Data
public class PayNoticeDtoCHA {

    private String tradeResult;
    private String mchId;
    private String mchOrderNo;
    private String oriAmount;
    private String amount;
    private String orderDate;
    private String orderNo;
    private String merRetMsg;
    private String sign;
    private String ext;
}
