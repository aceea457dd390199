/*
 * Describes one currency entry; rate and areaCode stay text, so a rate such as 1.25 must be parsed
 * and a list such as 55,56 split by whoever reads it.
 */
package com.evredor.nft.bean.dto.req.admin;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One entry of the euroRate system setting: a currency, its rate and the comma list of area
 * codes it applies to.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class RateConfigs {
    private String name;
    private String rate;
    private String areaCode;
}
