/*
 * Models the fire rebate setting as bands, each a range of investment holding a list of
 * count-to-money tiers nested as FireBackData.
 */
package com.evredor.nft.bean.dto.model;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One band of the fire rebate configuration: investments in [min, max) whole units, with the
 * rebate tiers of that band.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class FireBackItem {
    private Long min;
    /**
     * Exclusive upper bound: with min 100 and max 500, an investment of 500 falls outside this
     * band.
     */
    private Long max;
    private List<FireBackData> data;

    /**
     * A tier: once count subordinates invested in the band, money whole units are paid.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class FireBackData {
        private Integer count;
        private Long money;
    }
}
