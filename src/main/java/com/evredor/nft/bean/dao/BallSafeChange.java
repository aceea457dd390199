/*
 * Records one movement of a player's safe balance in ball_safe_change. It holds the balance
 * before, the amount and the balance after as Long values, with the player's name, tree and step
 * copied in. It does not extend BaseDAO, so it has its own auto id and createdAt and no updatedAt.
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
 * 保险柜帐变
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("ball_safe_change")
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BallSafeChange implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The database assigns this on insert.
     */
    @TableId(value = "id", type = IdType.AUTO)
    private Long id;

    private Long playerId;

    private String playerName;

    private String superTree;

    private Integer step;

    private String orderNo;

    /**
     * 变动类型
     */
    private Integer changeType;

    /**
     * 变动前
     */
    private Long initMoney;

    /**
     * 变动金额
     */
    private Long changeMoney;

    /**
     * 变动后
     */
    private Long dnedMoney;

    private String remark;

    /**
     * 创建时间(毫秒)
     */
    private Long createdAt;
}
