/*
 * Pages the player's own investments; pageNo and pageSize stay 1 and 10 when the client omits
 * them.
 */
package com.evredor.nft.bean.dto.nft;

import lombok.Data;

/**
 * Filters of the player's own investment list; status, type and time are optional.
 */
@Data
public class InvestMyRequest {
    private Integer status;
    private Integer type;
    private Integer time;
    private Integer pageNo = 1;
    private Integer pageSize = 10;
}
