/*
 * Captures one ledger entry for a change to a player's balance as a row of ball_balance_change. It
 * keeps the balance before and after alongside the amount, the change type, the linked order
 * number and the currency id, so each entry can be checked on its own. The player's account type,
 * parent and super tree are stored on the row too, and all amounts are Long values.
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
 * 帐变记录, 金额单位为最小单位
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("ball_balance_change")
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BallBalanceChange implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Left null when inserting: with IdType.AUTO the database's auto-increment assigns the key.
     */
    @TableId(value = "id", type = IdType.AUTO)
    private Long id;

    /**
     * 玩家id
     */
    private Long playerId;

    /**
     * 玩家用户名
     */
    private String username;

    /**
     * 账号类型
     */
    private Integer accountType;

    /**
     * 上级id
     */
    private Long parentId;

    /**
     * 上级链
     */
    private String superTree;

    /**
     * 变动前余额
     */
    private Long initMoney;

    /**
     * 变动金额
     */
    private Long changeMoney;

    /**
     * 变动后余额
     */
    private Long dnedMoney;

    /**
     * 帐变类型
     */
    private Integer balanceChangeType;

    /**
     * 关联订单号
     */
    private String orderNo;

    /**
     * 币种id
     */
    private Long cid;

    /**
     * 备注
     */
    private String remark;

    /**
     * 创建时间(毫秒)
     */
    private Long createdAt;
}
