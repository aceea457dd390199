/*
 * No field is validated and money stays text, so equal fromId and toId pass this class.
 */
package com.evredor.nft.bean.dto.req.player.nft;

import lombok.Data;

/**
 * Exchanges money from one currency account (fromId) to another (toId).
 */
@Data
public class ToCurrencyRequest {
    private String money;
    private Long fromId;
    private Long toId;
}
