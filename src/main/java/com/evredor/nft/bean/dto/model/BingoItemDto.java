/*
 * Returned for each draw; all three values are boxed Integers, so an unset one stays null rather
 * than 0.
 */
package com.evredor.nft.bean.dto.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The outcome of one draw: prize, stake and the index of the prize shown to the player.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class BingoItemDto {
    private Integer bingoMoney;
    private Integer money;
    private Integer index;
}
