/*
 * Parses a ONE or HI reply and skips unknown keys; msg and message bind two separate keys, and
 * data stays an untyped map read by key.
 */
package com.evredor.nft.bean.dto.api.one;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

import java.util.Map;

/**
 * Reply to a pay or payout request (ONE and HI); data holds the pay URL.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class PayParamBackDtoOne {

    private String code;
    private String msg;
    private String message;
    private Map<String, Object> data;
}
