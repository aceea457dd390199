/*
 * Tracks one top-up order in ball_logger_recharge from placement to result. It holds the player
 * and their hierarchy, the payment method id, the ordered amount and the amount actually received,
 * with status moving from pending to success or failure. payUrl and moneyParam are not columns:
 * they only carry the payment link and the raw callback amount through a request, are never saved,
 * and are empty on load.
 */
package com.evredor.nft.bean.dao;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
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
 * 充值记录
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("ball_logger_recharge")
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BallLoggerRecharge implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Database auto-increment key.
     */
    @TableId(value = "id", type = IdType.AUTO)
    private Long id;

    private Long playerId;

    private String playerName;

    /**
     * 上级链
     */
    private String superTree;

    /**
     * 层级
     */
    private Integer step;

    /**
     * 总代用户名, 上级链的第一个
     */
    private String topName;

    /**
     * 订单号
     */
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
     * 1 待支付 2 成功 3 失败
     */
    private Integer status;

    /**
     * 实际到账金额
     */
    private Long moneyReal;

    /**
     * 下单金额
     */
    private Long money;

    private Long createdAt;

    private Long updatedAt;

    /**
     * 支付链接
     */
    @TableField(exist = false)
    private Map<String, Object> payUrl;

    /**
     * 回调金额原文
     */
    @TableField(exist = false)
    private String moneyParam;
}
