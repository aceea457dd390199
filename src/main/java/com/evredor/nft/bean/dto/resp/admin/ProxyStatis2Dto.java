/*
 * Accumulates one day's team counts; @Builder.Default starts builder-made instances at zero with
 * empty collections, so callers can add to them without null checks.
 */
package com.evredor.nft.bean.dto.resp.admin;

import com.evredor.nft.bean.dto.resp.player.ProxyStatisDays;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Investment counts of a proxy's team for one day (or the total): orders, distinct players,
 * players counted for yesterday, newper2 and the players per tier id in daysMap; safeRecharge is
 * the money of the paid safe-box deposits.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ProxyStatis2Dto {
    @Builder.Default
    private Integer betCount = 0;
    /**
     * A set, so one player with three orders adds 3 to betCount but only 1 to the player count.
     */
    @Builder.Default
    private Set<Long> betPlayerSet = new HashSet<>();
    @Builder.Default
    private Set<Long> betPlayerYestodaySet = new HashSet<>();
    @Builder.Default
    private Integer newper2 = 0;
    /**
     * Keyed by tier id; each ProxyStatisDays holds its own set, so a player counts once per tier.
     */
    @Builder.Default
    private Map<Integer, ProxyStatisDays> daysMap = new HashMap<>();
    @Builder.Default
    private Long safeRecharge = 0L;
}
