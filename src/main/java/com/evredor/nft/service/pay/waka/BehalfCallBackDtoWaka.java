/*
 * Binds a WAKA payout notice through Lombok accessors named after its snake_case keys, ignoring
 * unknown keys. sign and extInfo are the fields left out of the signed text that
 * PlayerPayServiceImplWakai builds.
 */
package com.evredor.nft.service.pay.waka;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

/**
 * WAKA payout notice; result "success" is paid. extInfo holds the sender's IP.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class BehalfCallBackDtoWaka {

    private String mer_no;
    private String order_no;
    private String order_amount;
    private String order_realityamount;
    private String currency;
    private String result;
    private String sys_no;
    private String fee;
    private String sign;
    private String extInfo;
}
