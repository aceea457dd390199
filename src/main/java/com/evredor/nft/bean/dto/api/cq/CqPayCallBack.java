/*
 * Binds a CQ pay notice from JSON and skips unknown keys; every value, the amount included, stays
 * a string as sent.
 */
package com.evredor.nft.bean.dto.api.cq;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

/**
 * CQ pay notice; ext holds the sender's IP.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class CqPayCallBack {

    private String partnerId;
    private String mchOrderNum;
    private String amount;
    private String status;
    private String sign;
    private String ext;
}
