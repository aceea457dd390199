/*
 * Holds the ESO envelope as Jackson reads it. The notice fields come as a string map keyed by
 * name, so they keep the exact text that was sent, and unknown fields are ignored.
 */
package com.evredor.nft.service.pay.india.eso;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

import java.util.Map;

/**
 * ESO envelope, used for replies (TS) and for the posted notices; code 0 means success.
 * ext holds the sender's IP on a notice.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class EsoResponse {

    private Integer code;
    private String msg;
    private Map<String, String> data;
    private String ext;
}
