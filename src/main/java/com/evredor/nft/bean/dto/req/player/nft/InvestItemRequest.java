/*
 * Only planId is required, with key planIdIsNull; when id is null no tier is chosen.
 */
package com.evredor.nft.bean.dto.req.player.nft;

import javax.validation.constraints.NotNull;
import lombok.Data;

/**
 * A plan and, optionally, the id of one of its tiers.
 */
@Data
public class InvestItemRequest {
    @NotNull(message = "planIdIsNull")
    private Long planId;
    private Integer id;
}
