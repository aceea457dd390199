/*
 * Holds LAY's JSON reply; returnCode is boxed, so a missing code is null, and unknown keys are
 * ignored.
 */
package com.evredor.nft.service.pay.lay;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

/**
 * LAY reply to a pay or payout request; returnCode 0 means accepted, content is the pay URL.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class PayParamBackDtoLay {

    private Integer returnCode;
    private String content;
    private String message;
}
