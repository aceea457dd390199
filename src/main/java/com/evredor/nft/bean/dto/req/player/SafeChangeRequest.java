/*
 * Both filters are optional boxed Integers, so an omitted one reads as null.
 */
package com.evredor.nft.bean.dto.req.player;

import lombok.Data;

/**
 * Filters of the player's change list; time 1 today, 2 yesterday, 3 seven days.
 */
@Data
public class SafeChangeRequest {
    private Integer changeType;
    private Integer time;
}
