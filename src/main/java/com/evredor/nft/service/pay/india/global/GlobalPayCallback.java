/*
 * Holds a GLOBAL notice as Jackson reads it. Lombok's callSuper makes equals and toString include
 * the inherited response fields, and unknown fields are ignored.
 */
package com.evredor.nft.service.pay.india.global;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Global pay and payout notice: the fields of GlobalPayResponse with their sign. ext holds the
 * sender's IP.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class GlobalPayCallback extends GlobalPayResponse {

    private String sign;
    private String ext;
}
