/*
 * Holds WAKA's payout reply as Jackson reads it; keys other than status and status_mes are
 * ignored.
 */
package com.evredor.nft.service.pay.waka;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

/**
 * WAKA reply to a payout request; status "success" means accepted.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class BehalfParamBackDtoWaka {

    private String status;
    private String status_mes;
}
