/*
 * Keeps a commission payout strategy in ball_commission_strategy: a type, a flag for automatic
 * payout and the rules as a JSON text column. The rules must therefore be parsed after loading and
 * serialized back to text before saving.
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
 * 返佣策略
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("ball_commission_strategy")
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BallCommissionStrategy implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Auto-increment key that the database fills in on insert.
     */
    @TableId(value = "id", type = IdType.AUTO)
    private Long id;

    /**
     * 策略类型
     */
    private Integer type;

    /**
     * 1 自动派发
     */
    private Integer automaticDistribution;

    /**
     * 返佣规则, CommissionRules 的 JSON 列表
     */
    private String rules;
}
