/*
 * Logs each lottery draw a player makes in ball_logger_bingo: the draw mode, what it cost and what
 * it paid out. The player's super tree, level and account type are stored on the row itself, so
 * draws can be filtered by team from this table alone.
 */
package com.evredor.nft.bean.dao;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/**
 * 抽奖记录
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("ball_logger_bingo")
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BallLoggerBingo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Generated by the database on insert.
     */
    @TableId(value = "id", type = IdType.AUTO)
    private Long id;

    private Long playerId;

    private String playerName;

    private String superTree;

    private Integer step;

    private Integer accountType;

    /**
     * 开奖模式
     */
    private Integer model;

    /**
     * 花费
     */
    private Long money;

    /**
     * 中奖金额
     */
    private Long bingoMoney;

    /**
     * 创建时间(毫秒)
     */
    private Long createdAt;
}
