/*
 * Bounds one range of the safe reward setting; min and max are Long, so values past the int range
 * fit.
 */
package com.evredor.nft.bean.dto.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One range of the safe reward configuration.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SafeRewardConfigDto {
    private Long min;
    private Long max;
}
