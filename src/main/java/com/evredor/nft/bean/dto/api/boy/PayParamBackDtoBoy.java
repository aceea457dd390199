/*
 * Parses the BOY reply while ignoring keys the class lacks, so only code, msg and data are read.
 */
package com.evredor.nft.bean.dto.api.boy;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

/**
 * BOY reply to a pay or payout request; code "200" means accepted, data holds the pay URL.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class PayParamBackDtoBoy {

    private String code;
    private String msg;
    private String data;
}
