/*
 * Tracks one withdrawal in ball_logger_withdrawal through its payout: the amount and rate, the
 * payout channel with its third-party order number and time, who handled it, and why it failed.
 * The rate is kept as text, so it must be parsed before any arithmetic.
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
 * 提现记录
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("ball_logger_withdrawal")
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BallLoggerWithdrawal implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Database auto-increment key.
     */
    @TableId(value = "id", type = IdType.AUTO)
    private Long id;

    private Long playerId;

    /**
     * Internal order number, separate from the third-party behalfNo.
     */
    private String orderNo;

    /**
     * 4 成功 5 代付中 6 失败 8 已退回
     */
    private Integer status;

    /**
     * 提现金额
     */
    private Long usdtMoney;

    /**
     * 汇率
     */
    private String usdtRate;

    /**
     * 代付(BallPayBehalf) id
     */
    private Long behalfId;

    /**
     * 三方代付单号
     */
    private String behalfNo;

    /**
     * 代付时间(毫秒)
     */
    private Long behalfTime;

    /**
     * 处理人
     */
    private String oker;

    /**
     * 失败原因
     */
    private String remarkFail;

    /**
     * 创建时间(毫秒)
     */
    private Long createdAt;

    /**
     * 修改时间(毫秒)
     */
    private Long updatedAt;
}
