/*
 * code is an Integer, so an unset result reads null, which is neither 1 nor 0.
 */
package com.evredor.nft.bean.dto.api;

import lombok.Data;

/**
 * Result of a check: code 1 passes, 0 fails, msg holds the raw reply or error text.
 */
@Data
public class PayParamBackDto {

    private Integer code;
    private String msg;
}
