/*
 * Names by id the record to delete; the id carries no validation.
 */
package com.evredor.nft.bean.dto.req.player;

import lombok.Data;

@Data
public class SimCurrencyDelRequest {
    private Long id;
}
