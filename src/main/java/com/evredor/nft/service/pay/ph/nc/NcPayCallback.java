package com.evredor.nft.service.pay.ph.nc;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

/**
 * NC pay and payout notice, with the fields of HaPayCallback; ext holds the sender's IP.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class NcPayCallback {

    private String appId;
    private String merchantOrderId;
    private String orderNo;
    private String amount;
    private Integer status;
    private String sign;
    private String ext;
}
