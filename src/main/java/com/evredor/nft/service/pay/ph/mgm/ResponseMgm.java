/*
 * Holds an MGM pay reply as Jackson reads it; extra keys are ignored, and data keeps the string
 * entries as they were sent.
 */
package com.evredor.nft.service.pay.ph.mgm;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

import java.util.Map;

/**
 * MGM reply to a pay request; state "ok" means accepted, data holds redirect_url.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseMgm {

    private String state;
    private Map<String, String> data;
}
