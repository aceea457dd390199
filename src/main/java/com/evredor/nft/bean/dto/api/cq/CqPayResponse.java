/*
 * Parses a CQ reply and skips unknown keys; data stays an untyped map, so payUrl is read out by
 * key.
 */
package com.evredor.nft.bean.dto.api.cq;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

import java.util.Map;

/**
 * CQ reply to a pay request; status "0000" means accepted, data holds payUrl.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class CqPayResponse {

    private String status;
    private Map<String, Object> data;
}
