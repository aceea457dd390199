/*
 * commission stays text, so a value of "1.5" becomes 0.015 of the base only after it is parsed and
 * divided by 100.
 */
package com.evredor.nft.bean.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One rebate level of a commission strategy, read from the strategy's rules JSON. Level 0 pays
 * the investor, level n the n-th superior; commission is a percentage.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CommissionRules {
    private Integer level;
    private String commission;
}
