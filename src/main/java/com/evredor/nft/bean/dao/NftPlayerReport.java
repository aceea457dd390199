/*
 * Holds one player's daily totals. @TableName names the base table, so writing to a per-tree table
 * needs the table name switched at call time, and tableName, which is not a column, records which
 * one. ymdStamp is that day's midnight in milliseconds, and the six totals are Long amounts.
 * @Version makes updates optimistic when the interceptor is registered: an update from a stale
 * copy changes no row.
 */
package com.evredor.nft.bean.dao;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.baomidou.mybatisplus.annotation.Version;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/**
 * 玩家日报: one row a player a day, kept in one table a tree (nft_player_report_{rootId}),
 * each made like nft_player_report.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("nft_player_report")
public class NftPlayerReport implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The database assigns this on insert.
     */
    @TableId(value = "id", type = IdType.AUTO)
    private Long id;

    /**
     * 乐观锁
     */
    @Version
    private Integer version;

    private Long playerId;

    private String playerName;

    private String superTree;

    /**
     * 玩家层级
     */
    private Integer step;

    /**
     * 当天0点(毫秒)
     */
    private Long ymdStamp;

    /**
     * 充值
     */
    private Long recharge;

    /**
     * 提现
     */
    private Long withdrawal;

    /**
     * 投资
     */
    private Long invest;

    /**
     * 收益
     */
    private Long income;

    /**
     * 中奖
     */
    private Long bingo;

    /**
     * 返利
     */
    private Long rebate;

    /**
     * 所在分表
     */
    @TableField(exist = false)
    private String tableName;
}
