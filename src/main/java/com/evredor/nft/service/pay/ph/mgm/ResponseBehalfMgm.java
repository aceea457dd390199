/*
 * Holds an MGM payout reply as Jackson reads it; keys other than state and msg are ignored.
 */
package com.evredor.nft.service.pay.ph.mgm;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

/**
 * MGM reply to a payout request; state "ok" means accepted.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseBehalfMgm {

    private String state;
    private String msg;
}
