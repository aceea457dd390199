/*
 * Holds WAKA's pay reply as Jackson reads it; keys other than status and order_data are ignored.
 */
package com.evredor.nft.service.pay.waka;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

/**
 * WAKA reply to a pay request; status "success" means accepted, order_data is the pay URL.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class PayParamBackDtoWaka {

    private String status;
    private String order_data;
}
