/*
 * Simplest of the proxy counters; builder-made instances start at zero with an empty set, and the
 * set's size gives the distinct players, so 5 orders by 2 players leave betCount 5 and a set of
 * size 2.
 */
package com.evredor.nft.bean.dto.resp.admin;

import java.util.HashSet;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Investment counts of one proxy (or of all): orders and the distinct players who placed them;
 * safeRecharge is the money of the paid safe-box deposits.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ProxyStatisDto {
    @Builder.Default
    private Integer betCount = 0;
    @Builder.Default
    private Set<Long> betPlayerSet = new HashSet<>();
    @Builder.Default
    private Long safeRecharge = 0L;
}
