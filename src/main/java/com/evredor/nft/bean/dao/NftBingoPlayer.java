/*
 * Maps rows of the nft_bingo_player table through MyBatis-Plus to a player's id, name, money, type
 * and counters.
 */
package com.evredor.nft.bean.dao;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * Because callSuper is false, equals compares only these six fields and ignores the ones inherited
 * from BaseDAO.
 */
@Data
@Builder
@TableName("nft_bingo_player")
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = false)
@ToString
public class NftBingoPlayer extends BaseDAO {

    private Long playerId;

    private String playerName;

    private Integer money;

    private Integer type;

    private Integer bingoCount;

    private Integer bindex;

}
