/*
 * Maps each row of table nft_trans to a player's NFT record: a running total in cents, a level, a
 * chain string and the responsible user's name. Lombok generates the accessors, builder and
 * constructors. When reading JSON, Jackson ignores unknown properties, and when writing it leaves
 * out null fields. Fields marked exist = false are carried in memory and JSON only.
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
 * <p>
 * 钻石帐
 * </p>
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@TableName("nft_trans")
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class NftTrans extends BaseDAO implements Serializable {
    /**
     * When MyBatis-Plus's optimistic-lock interceptor is registered, each update matches on this
     * value and increments it, so an update built from a stale copy changes zero rows.
     */
    @Version
    private Long version;
    /**
     * 用户id
     */
    private Long playerId;
    /**
     * 用户名
     */
    private String playerName;
    /**
     * nft负责人用户名
     */
    private String topName;
    /**
     * 总额（单位:分）
     */
    private Long money;
    /**
     * nft级别
     */
    private Integer step;
    /**
     * 关联链
     */
    private String superTree;
    /**
     * 变动金额
     */
    @TableField(exist = false)
    private Double changeMoney;
    /**
     * Like changeMoney and sortColumn, this field has no column, so MyBatis-Plus leaves it out of
     * generated inserts, updates and selects.
     */
    @TableField(exist = false)
    private String symbol;
    /**
     * 排序字段
     */
    @TableField(exist = false)
    private String sortColumn;
}
