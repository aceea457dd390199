/*
 * Pairs a stake, bet, with the list of prizes of that stake; each list entry is a BingoConfigDto
 * holding one prize.
 */
package com.evredor.nft.bean.dto.model;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A bingo odds configuration (oddsConfig0, or one entry of oddsConfig1): the stake and its prizes.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class BingoConfigMainDto {
    private Integer bet;
    private List<BingoConfigDto> data;
}
