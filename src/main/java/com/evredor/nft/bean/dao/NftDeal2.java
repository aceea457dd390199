/*
 * Maps one deal record in nft_deal2. Its fields match NftDeal in name and type, so a record can be
 * made from an item by copying each property, id included. Because of IdType.INPUT, the id is
 * never generated: it must be set before insert, or the insert sends null for the key. Prices and
 * attributes stay text, and createTime is in milliseconds.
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
 * 成交记录(由道具复制)
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("nft_deal2")
public class NftDeal2 implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 来源物品id, 由调用方给出
     */
    @TableId(value = "id", type = IdType.INPUT)
    private String id;

    /**
     * 名称
     */
    private String title;

    /**
     * 创建时间(毫秒)
     */
    private Long createTime;

    /**
     * 图片
     */
    private String image;

    /**
     * 价格
     */
    private String money;

    /**
     * 图标模板
     */
    private String icons;

    /**
     * 磨损度
     */
    private String duality;

    /**
     * 种类
     */
    private String type;

    /**
     * 类型
     */
    private String style;

    /**
     * 品质
     */
    private String quality;

    /**
     * 外观
     */
    private String exterior;

    /**
     * 说明
     */
    private String desp;

    /**
     * 转出地址
     */
    private String nftFrom;

    /**
     * 转入地址
     */
    private String nftTo;

    /**
     * 状态
     */
    private Integer status;
}
