/*
 * Describes a bank a player can pick, stored as a ball_bank row keyed by an auto-increment id and
 * grouped by area id, with its display name, alias and code.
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
 * 银行
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("ball_bank")
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BallBank implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The database assigns this on insert, so new beans are built without it.
     */
    @TableId(value = "id", type = IdType.AUTO)
    private Long id;

    /**
     * 地区id
     */
    private Long areaId;

    /**
     * 银行名称
     */
    private String bankName;

    /**
     * 银行中文/别名
     */
    private String bankCname;

    /**
     * 银行代码
     */
    private String bankCode;
}
