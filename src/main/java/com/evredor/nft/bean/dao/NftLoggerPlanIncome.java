/*
 * One income entry of an investment order in nft_logger_plan_income, linked to the order by
 * orderId and orderNo and to the plan by planId. money and orderMoney are Long values in the
 * smallest unit. rate and fixed are text, so they must be parsed before any arithmetic.
 */
package com.evredor.nft.bean.dao;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/**
 * 投资每日收益记录
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("nft_logger_plan_income")
public class NftLoggerPlanIncome implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The database assigns this on insert.
     */
    @TableId(value = "id", type = IdType.AUTO)
    private Long id;

    /**
     * 收益时间(毫秒)
     */
    private Long createdAt;

    private Long playerId;

    private String playerName;

    /**
     * 上级id
     */
    private Long parentId;

    private String superTree;

    /**
     * 收益金额(最小单位)
     */
    private Long money;

    /**
     * 本金(最小单位)
     */
    private Long orderMoney;

    /**
     * 订单号
     */
    private String orderNo;

    private Long planId;

    /**
     * 投资订单id (nft_plan_player.id)
     */
    private Long orderId;

    /**
     * 日利率
     */
    private String rate;

    /**
     * 固定收益
     */
    private String fixed;
}
