/*
 * Holds one investment order in nft_plan_player. money, moneyIncome and msuperAdd are Long values
 * in the smallest unit, and the times are epoch milliseconds. fixed is a Double in whole units,
 * rate is a Double percentage, and rateConf and msuperIn are percentage text, so math across them
 * needs conversion first. Fields marked exist = false are never read from or written to the table:
 * balance, moneyLeft, investTotal and plan carry computed values to callers, and treeType, begin
 * and end are query filters. minMax packs two bounds: "100-500" splits on '-' into 100 and 500.
 */
package com.evredor.nft.bean.dao;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * 玩家投资订单 (and, with periodical 1, the deposit offers players can buy)
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = false)
@TableName("nft_plan_player")
public class NftPlanPlayer extends BaseDAO {

    private static final long serialVersionUID = 1L;

    private Long planId;

    private Long playerId;

    private String playerName;

    private String superTree;

    /**
     * 总代用户名
     */
    private String topUsername;

    /**
     * 玩家层级
     */
    private Integer step;

    private Integer accountType;

    /**
     * 订单号
     */
    private String orderNo;

    /**
     * 投资金额(最小单位)
     */
    private Long money;

    /**
     * 累计收益(最小单位)
     */
    private Long moneyIncome;

    /**
     * 日利率(%)
     */
    private Double rate;

    /**
     * 每份固定收益(整单位)
     */
    private Double fixed;

    /**
     * 状态 0进行中 1已结束 2已取消 3取消中
     */
    private Integer status;

    /**
     * 收益方式 0每日 1定期
     */
    private Integer periodical;

    /**
     * 类型 0定期 1活期 2余额宝
     */
    private Integer type;

    /**
     * 天数
     */
    private Integer days;

    /**
     * 收益复投 0否 1是
     */
    private Integer autoInvest;

    /**
     * 激活有效天数
     */
    private Integer activedDays;

    /**
     * 份数
     */
    private Integer quantity;

    /**
     * 档位id
     */
    private Integer itemId;

    /**
     * 管理费(%)
     */
    private String rateConf;

    /**
     * 到期结算收益 1是
     */
    private Integer settleEnd;

    /**
     * 加速复投 1是
     */
    private Integer msuper;

    /**
     * 加速加成(%)
     */
    private String msuperIn;

    /**
     * 加速复投累加本金
     */
    private Long msuperAdd;

    /**
     * 已复投期数
     */
    private Integer msuperCurr;

    /**
     * 期数
     */
    private Integer phase;

    /**
     * 下一期开始时间(毫秒)
     */
    private Long nextPhase;

    /**
     * 下次收益时间(毫秒)
     */
    private Long investNext;

    /**
     * 到期时间(毫秒)
     */
    private Long finishTime;

    /**
     * 结算时间(毫秒)
     */
    private Long settleTime;

    /**
     * 需要激活码 1是
     */
    private Integer activationNeed;

    /**
     * 投资额度范围 "min-max"
     */
    private String minMax;

    /**
     * 币种id
     */
    private Long cid;

    /**
     * 投资后余额
     */
    @TableField(exist = false)
    private Long balance;

    /**
     * 余额宝剩余可投
     */
    @TableField(exist = false)
    private Long moneyLeft;

    /**
     * 进行中总投入
     */
    @TableField(exist = false)
    private Long investTotal;

    /**
     * Not a column: an NftPlan attached after loading. It is null on a row read straight from the
     * table.
     */
    @TableField(exist = false)
    private NftPlan plan;

    /**
     * 查询: 按下级层级查
     */
    @TableField(exist = false)
    private Integer treeType;

    /**
     * 查询: 开始日期 yyyy-MM-dd
     */
    @TableField(exist = false)
    private String begin;

    /**
     * 查询: 结束日期 yyyy-MM-dd
     */
    @TableField(exist = false)
    private String end;
}
