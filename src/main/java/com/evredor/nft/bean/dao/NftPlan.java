/*
 * A persisted investment plan row from the nft_plan table, carrying extra fields that are filled
 * in and serialized but never stored. Jackson also sees getMoneyTotal as a computed moneyTotal
 * property, which divides the current amount by the curr percentage.
 */
package com.evredor.nft.bean.dao;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.evredor.nft.bean.dto.nft.NftPlanRateConfig;
import com.evredor.nft.utils.BigDecimalUtil;

import java.util.List;

import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.apache.commons.lang3.StringUtils;

@TableName("nft_plan")
@Data
@Builder
@JsonInclude(JsonInclude.Include.NON_NULL)
@NoArgsConstructor
public class NftPlan extends BaseDAO {
    /**
     * 方案名称
     */
    private String name;
    /**
     * 图片URL
     */
    private String imgUrl;
    /**
     * 收益类型
     */
    private Integer incomeType;
    /**
     * 方案类型
     */
    private Integer type;
    /**
     * 方案状态
     */
    private Integer status;
    /**
     * 方案描述
     */
    private String description;
    /**
     * 挖矿配置
     */
    private String rateConfig;
    /**
     * 规模量
     */
    private Long moneyInit;
    /**
     * 投资范围
     */
    private String moneyRange;
    /**
     * 当前规模量
     */
    private Long moneyCurrent;
    /**
     * 已收益累计金额
     */
    private Long moneyIncome;
    /**
     * 下级数量达标要求
     */
    private Integer inviteRequire;
    /**
     * ib must be non-blank, or getMoneyTotal returns 0.
     */
    private String ib;
    private String eup;
    /**
     * 按百分比解析的数值
     */
    private String curr;
    private String emx;
    /**
     * 赔率配置
     */
    @TableField(exist = false)
    private List<NftPlanRateConfig> odds;
    /**
     * 收益开始时间
     */
    @TableField(exist = false)
    public Long profitTimeStart;
    /**
     * 收益时间
     */
    @TableField(exist = false)
    public Long profitTime;
    /**
     * 交易订单取消剩余时长
     */
    @TableField(exist = false)
    public Integer orderCancelTime;
    /**
     * 协议
     */
    @TableField(exist = false)
    public Integer agree;
    /**
     * 剩余量
     */
    @TableField(exist = false)
    public Long moneyLeft;

    /**
     * 当前规模量除以 curr 百分比；ib 为空时返回 0
     */
    public Long getMoneyTotal() {
        // A blank ib or curr, or a null moneyCurrent, gives 0; otherwise curr must hold a
        // number, or this throws.
        if (StringUtils.isBlank(this.getIb()) || StringUtils.isBlank(curr) || moneyCurrent == null) {
            return 0L;
        }
        // curr is read as a percentage, so "25" becomes 0.25.
        Double init = BigDecimalUtil.div(Double.valueOf(curr), 100d);
        // Scales the current amount up by that fraction: moneyCurrent 1000 with curr "25" gives
        // 1000 / 0.25 = 4000.
        Double div = BigDecimalUtil.div(moneyCurrent.longValue(), init);
        // longValue drops any fractional part, so 4000.9 gives 4000.
        return div.longValue();
    }

    public NftPlan(String name, String imgUrl, Integer incomeType, Integer type, Integer status, String description, String rateConfig, Long moneyInit, String moneyRange, Long moneyCurrent, Long moneyIncome, Integer inviteRequire, String ib, String eup, String curr, String emx, List<NftPlanRateConfig> odds, Long profitTimeStart, Long profitTime, Integer orderCancelTime, Integer agree, Long moneyLeft) {
        this.name = name;
        this.imgUrl = imgUrl;
        this.incomeType = incomeType;
        this.type = type;
        this.status = status;
        this.description = description;
        this.rateConfig = rateConfig;
        this.moneyInit = moneyInit;
        this.moneyRange = moneyRange;
        this.moneyCurrent = moneyCurrent;
        this.moneyIncome = moneyIncome;
        this.inviteRequire = inviteRequire;
        this.ib = ib;
        this.eup = eup;
        this.curr = curr;
        this.emx = emx;
        this.odds = odds;
        this.profitTimeStart = profitTimeStart;
        this.profitTime = profitTime;
        this.orderCancelTime = orderCancelTime;
        this.agree = agree;
        this.moneyLeft = moneyLeft;
    }
}
