/*
 * Logs one commission credited to a player in ball_logger_back, linking the receiving player and
 * the source player, the investment order it came from and the day it counts for. For both the day
 * and the investment the row carries a millisecond stamp and a yyyy-MM-dd text, so the two must be
 * set together to agree. Status separates paid rows from pending ones.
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
 * 返佣记录
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("ball_logger_back")
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BallLoggerBack implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Database-assigned auto-increment key.
     */
    @TableId(value = "id", type = IdType.AUTO)
    private Long id;

    /**
     * The row's own player, distinct from the source player named in fromName.
     */
    private Long playerId;

    private String playerName;

    private String superTree;

    /**
     * 玩家层级
     */
    private Integer step;

    private Integer accountType;

    /**
     * 总代用户名
     */
    private String topUsername;

    /**
     * 一级代理用户名
     */
    private String firstUsername;

    /**
     * 来源玩家用户名
     */
    private String fromName;

    /**
     * 来源玩家相对层级
     */
    private Integer fromStep;

    /**
     * 返佣金额
     */
    private Long money;

    private Integer type;

    /**
     * 2 已派发 3 待派发
     */
    private Integer status;

    /**
     * 投资订单号
     */
    private String orderNo;

    /**
     * 当日开始时间(毫秒)
     */
    private Long gameId;

    /**
     * 日期 yyyy-MM-dd
     */
    private String ymd;

    /**
     * 投资时间(毫秒)
     */
    private Long startTime;

    /**
     * 投资日期 yyyy-MM-dd
     */
    private String startYmd;

    /**
     * 创建时间(毫秒)
     */
    private Long createdAt;
}
