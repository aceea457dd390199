/*
 * Wraps a HashSet of player ids so a map can hold one per tier; builder-made instances start
 * empty, and adding an id twice keeps one.
 */
package com.evredor.nft.bean.dto.resp.player;

import java.util.HashSet;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The distinct players counted for one tier.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ProxyStatisDays {
    @Builder.Default
    private Set<Long> playerId = new HashSet<>();
}
