/*
 * Records one rebate in nft_fire_back, with the receiving player's step, top, parent and tree
 * fields copied in. money is in the smallest unit, while min and max are tier bounds in whole
 * units. Convert one side before comparing an amount with a bound. ymd and startYmd are
 * fixed-width yyyy-MM-dd text, so string comparison orders them by date.
 */
package com.evredor.nft.bean.dao;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/**
 * 拉新返利记录: a rebate owed to a superior for the deposits of its subordinates
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("nft_fire_back")
public class NftFireBack implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The database assigns this on insert.
     */
    @TableId(value = "id", type = IdType.AUTO)
    private Long id;

    /**
     * 创建时间(毫秒)
     */
    private Long createdAt;

    /**
     * 获得返利的玩家
     */
    private Long playerId;

    private String playerName;

    /**
     * 玩家层级
     */
    private Integer step;

    private Integer accountType;

    /**
     * 总代用户名
     */
    private String topUsername;

    /**
     * 上级用户名
     */
    private String parentUsername;

    /**
     * 代理树
     */
    private String superTree;

    /**
     * 返利类型
     */
    private Integer type;

    /**
     * 返利金额(最小单位)
     */
    private Long money;

    /**
     * 状态 1待领取 2已领取 3已取消
     */
    private Integer status;

    /**
     * 档位下限(整单位)
     */
    private Long min;

    /**
     * 档位上限(整单位)
     */
    private Long max;

    /**
     * 日期 yyyy-MM-dd
     */
    private String ymd;

    /**
     * 起始日期 yyyy-MM-dd
     */
    private String startYmd;
}
