/*
 * Tracks a top-up into the player's safe box in ball_logger_safe_recharge. It keeps three amounts
 * that can all differ: what was ordered, what arrived, and what is credited after rate conversion.
 * Status records pending, success or timeout. payUrl and moneyParam are left out of the table and
 * only carry request-time data, so they are empty whenever the row is loaded.
 */
package com.evredor.nft.bean.dao;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.Map;

/**
 * 保险柜充值记录
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("ball_logger_safe_recharge")
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BallLoggerSafeRecharge extends BaseDAO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long playerId;

    private String playerName;

    private String superTree;

    private Integer step;

    private String orderNo;

    /**
     * 支付方式(BallPaymentManagement) id
     */
    private Long payId;

    /**
     * 充值类型
     */
    private Integer type;

    /**
     * 1 待支付 2 成功 3 超时未支付
     */
    private Integer status;

    /**
     * 下单金额
     */
    private Long money;

    /**
     * 实际到账金额
     */
    private Long moneyReal;

    /**
     * 按汇率折算的入账金额
     */
    private Long moneySys;

    /**
     * 支付链接
     */
    @TableField(exist = false)
    private Map<String, Object> payUrl;

    /**
     * 金额原文
     */
    @TableField(exist = false)
    private String moneyParam;
}
