/*
 * Carries the activation code a player submits, with no validation of it.
 */
package com.evredor.nft.bean.dto.req.player;

import lombok.Data;

@Data
public class ActivationDayRequest {
    private String activeCode;
}
