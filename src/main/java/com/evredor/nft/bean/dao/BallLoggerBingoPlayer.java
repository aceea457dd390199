/*
 * Keeps a running draw count and win total for a player and draw mode in ball_logger_bingo_player.
 * Several draws may update the same row, so when the MyBatis-Plus optimistic-lock interceptor is
 * configured, the version field makes an update with an outdated version affect no row. Callers
 * must then reload the row and retry.
 */
package com.evredor.nft.bean.dao;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.baomidou.mybatisplus.annotation.Version;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/**
 * 玩家抽奖汇总
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("ball_logger_bingo_player")
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BallLoggerBingoPlayer implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Auto-increment key set by the database.
     */
    @TableId(value = "id", type = IdType.AUTO)
    private Long id;

    /**
     * 乐观锁
     */
    @Version
    private Long version;

    private Long playerId;

    private String playerName;

    private String superTree;

    private Integer step;

    /**
     * 开奖模式
     */
    private Integer model;

    /**
     * 抽奖次数
     */
    private Integer bingoCount1;

    /**
     * 中奖金额
     */
    private Long bingoMoney1;
}
