/*
 * Holds the JSON reply to a pay request; keys other than respCode and payInfo are ignored.
 */
package com.evredor.nft.service.pay.india.we;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

/**
 * Reply to a pay request; respCode "SUCCESS" means accepted, payInfo is the pay URL.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class PayCallBackDtoCHA {

    private String respCode;
    private String payInfo;
}
