/*
 * Binds a WAKA pay notice through Lombok accessors named after its snake_case keys, ignoring
 * unknown keys. Every field except sign and extInfo enters the signature check in
 * PlayerPayServiceImplWakai.
 */
package com.evredor.nft.service.pay.waka;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

/**
 * WAKA pay notice (PN and Wakai); keys are the provider's snake_case names. extInfo holds the
 * sender's IP.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class PayCallBackDtoWaka {

    private String mer_no;
    private String order_no;
    private String paytypecode;
    private String order_amount;
    private String order_realityamount;
    private String status;
    private String sys_no;
    private String fee;
    private String sign;
    private String extInfo;
}
