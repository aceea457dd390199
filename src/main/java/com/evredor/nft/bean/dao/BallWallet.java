/*
 * A player's wallet row in ball_wallet: type, account and address, plus a status and a review
 * status with the reviewer and the review time. img is not a column and only carries the icon for
 * display. The id and timestamps come from BaseDAO, which the builder skips.
 */
package com.evredor.nft.bean.dao;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/**
 * 玩家钱包
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("ball_wallet")
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BallWallet extends BaseDAO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long playerId;

    private String username;

    /**
     * 钱包类型
     */
    private String type;

    private String account;

    /**
     * 钱包地址
     */
    private String address;

    private Integer status;

    /**
     * 审核状态
     */
    private Integer statusCheck;

    private String checker;

    /**
     * Long, like the timestamps inherited from BaseDAO.
     */
    private Long checkTime;

    /**
     * 操作人
     */
    private String operUser;

    /**
     * 钱包图标
     */
    @TableField(exist = false)
    private String img;
}
