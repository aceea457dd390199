/*
 * One withdrawal method in ball_withdraw_management, with an Integer type, a status, an image URL
 * and the list of choosable types. types packs several values into one string, so readers split it
 * on whitespace: "A B" gives A and B.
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
 * 提现方式
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("ball_withdraw_management")
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BallWithdrawManagement implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The database assigns this on insert.
     */
    @TableId(value = "id", type = IdType.AUTO)
    private Long id;

    private Integer type;

    private Integer status;

    private String imgUrl;

    /**
     * 可选类型, 空白分隔
     */
    private String types;
}
