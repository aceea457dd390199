/*
 * Maps each row of table nft_trans_change to one balance movement of a player's NFT record. Each
 * row holds the order number, the amount changed, the amounts before and after (all in cents), a
 * change type and a remark. The database assigns the auto-increment id on insert. The time field
 * has no column and is never stored.
 */
package com.evredor.nft.bean.dao;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/**
 * <p>
 * 钻石账帐变
 * </p>
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("nft_trans_change")
public class NftTransChange implements Serializable {
    /**
     * The fixed value keeps Java-serialized copies readable after field changes that stay
     * compatible, instead of relying on a computed default.
     */
    private static final long serialVersionUID = 1L;
    /**
     * ID
     */
    @TableId(value = "id", type = IdType.AUTO)
    private Long id;
    /**
     * 创建时间
     */
    private Long createdAt;
    /**
     * 交易流水号
     */
    private String orderNo;
    /**
     * 用户id
     */
    private Long playerId;
    /**
     * 用户名
     */
    private String playerName;
    /**
     * 关联链
     */
    private String superTree;
    /**
     * nft级别
     */
    private Integer step;
    /**
     * 帐变金额(单位:分)
     */
    private Long changeMoney;
    /**
     * 初始(单位:分)
     */
    private Long initMoney;
    /**
     * 交易后(单位:分)
     */
    private Long dnedMoney;
    /**
     * 交易类型
     */
    private Integer changeType;
    /**
     * 备注
     */
    private String remark;
    /**
     * 时间
     */
    @TableField(exist = false)
    private Integer time;
}
