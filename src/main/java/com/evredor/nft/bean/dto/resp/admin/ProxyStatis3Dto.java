/*
 * Accumulates one proxy line's counts; @Builder.Default starts builder-made instances at zero with
 * empty maps, so sums and puts need no null checks.
 */
package com.evredor.nft.bean.dto.resp.admin;

import com.evredor.nft.bean.dto.resp.player.ProxyStatisDays;

import java.util.HashMap;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Investment counts of one proxy line (or the total): orders, distinct players, and the players
 * per tier id over the range (daysMap) and for yesterday (daysMap2); the money of the paid
 * safe-box deposits over the range (safeRecharge) and for yesterday (safeRechargeYestoday).
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ProxyStatis3Dto {
    @Builder.Default
    private Integer betCount = 0;
    /**
     * A plain count rather than a set, so unlike betPlayerSet in ProxyStatis2Dto it does not
     * itself drop repeated players.
     */
    @Builder.Default
    private Integer betPlayer = 0;
    @Builder.Default
    private Map<Integer, ProxyStatisDays> daysMap = new HashMap<>();
    /**
     * Shaped like daysMap but kept apart, so a player can appear in both the range and yesterday
     * counts of one tier.
     */
    @Builder.Default
    private Map<Integer, ProxyStatisDays> daysMap2 = new HashMap<>();
    @Builder.Default
    private Long safeRecharge = 0L;
    @Builder.Default
    private Long safeRechargeYestoday = 0L;
}
