/*
 * code is a string, so test acceptance with "0".equals(code), which also copes with a null code.
 */
package com.evredor.nft.bean.dto.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

/**
 * MPAY reply to a pay or payout request; code "0" means accepted.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class PayParamBackDtoFast {

    private String code;
    private String url;
    private String platformOrderNo;
    private String message;
}
