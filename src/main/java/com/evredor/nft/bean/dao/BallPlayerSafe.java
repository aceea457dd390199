/*
 * Holds a player's safe row in ball_player_safe: the balance and the income and recharge totals,
 * all as Long amounts. @Version makes updates optimistic when MyBatis-Plus's optimistic-lock
 * interceptor is registered: an update by id matches only while the stored version still equals
 * the loaded one, then raises it, so an update from a stale copy changes no row. changeMoney and
 * sortColumn are not columns and never reach SQL; they only carry admin request input.
 */
package com.evredor.nft.bean.dao;

import com.baomidou.mybatisplus.annotation.TableField;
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
 * 玩家保险柜, 每玩家一行
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("ball_player_safe")
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BallPlayerSafe extends BaseDAO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 乐观锁
     */
    @Version
    private Long version;

    /**
     * Equals and hashCode use this class's own fields only, not the inherited id.
     */
    private Long playerId;

    private String playerName;

    private String superTree;

    /**
     * 玩家层级
     */
    private Integer step;

    /**
     * 总代用户名
     */
    private String topName;

    /**
     * 保险柜余额
     */
    private Long money;

    /**
     * 今日收益
     */
    private Long todayIncome;

    /**
     * 累计收益
     */
    private Long totalIncome;

    /**
     * 累计充值
     */
    private Long totalRecharge;

    /**
     * 后台上下分金额
     */
    @TableField(exist = false)
    private Double changeMoney;

    /**
     * 排序字段, + 开头为降序
     */
    @TableField(exist = false)
    private String sortColumn;
}
