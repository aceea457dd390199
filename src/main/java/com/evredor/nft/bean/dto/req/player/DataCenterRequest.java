package com.evredor.nft.bean.dto.req.player;

import lombok.Data;

/**
 * Request of the player data center statistics.
 */
@Data
public class DataCenterRequest {

    /**
     * The days reported: 1 today, 2 yesterday, 3 the last seven days, else all.
     */
    private Integer time;
}
