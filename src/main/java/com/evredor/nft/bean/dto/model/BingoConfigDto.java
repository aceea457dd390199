/*
 * Holds a single prize amount; a list of these forms the data of BingoConfigMainDto.
 */
package com.evredor.nft.bean.dto.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One prize of a bingo odds configuration.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class BingoConfigDto {
    private Integer bingoMoney;
}
