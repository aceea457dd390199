/*
 * Pages one level of subordinates; a null level fails validation with levelIsNull, and paging
 * defaults to 1 and 10.
 */
package com.evredor.nft.bean.dto.nft;

import javax.validation.constraints.NotNull;
import lombok.Data;

/**
 * Page of subordinates at one level (1, 2 or 3).
 */
@Data
public class SubPlayerActiveRequest {
    @NotNull(message = "levelIsNull")
    private Integer level;
    private Integer pageNo = 1;
    private Integer pageSize = 10;
}
