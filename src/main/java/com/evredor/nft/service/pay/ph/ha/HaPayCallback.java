/*
 * Holds an HA notice parsed from JSON; status is an Integer, so a missing status is null and needs
 * equals or a null check before comparing.
 */
package com.evredor.nft.service.pay.ph.ha;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

/**
 * HA pay and payout notice; status 1 is success. ext holds the sender's IP.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class HaPayCallback {

    private String appId;
    private String merchantOrderId;
    private String orderNo;
    private String amount;
    private Integer status;
    private String sign;
    private String ext;
}
