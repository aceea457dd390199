/*
 * Holds one player's balance and frozen amount in one currency as a row of nft_player_currency.
 * The version field lets MyBatis-Plus apply optimistic locking, so a concurrent update to the same
 * row fails instead of overwriting it. The currency, change amount and change type fields are not
 * table columns and only travel with the object.
 */
package com.evredor.nft.bean.dao;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.baomidou.mybatisplus.annotation.Version;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@TableName("nft_player_currency")
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class NftPlayerCurrency extends BaseDAO {

    /**
     * 乐观锁
     */
    @Version
    private Long version;

    /**
     * 币种id
     */
    private Long cid;

    /**
     * 玩家id
     */
    private Long playerId;

    /**
     * 父级id
     */
    private Long pid;

    /**
     * 玩家名称
     */
    private String playerName;

    /**
     * 代理树
     */
    private String superTree;

    /**
     * 余额
     */
    private Long balance;

    /**
     * 冻结余额
     */
    private Long frozen;


    /**
     * 币种
     */
    @TableField(exist = false)
    private NftCurrencyDic currency;

    /**
     * 变动金额
     */
    @TableField(exist = false)
    private Double changeMoney;

    /**
     * 变动金额类型
     */
    @TableField(exist = false)
    private Integer changeType;
}
