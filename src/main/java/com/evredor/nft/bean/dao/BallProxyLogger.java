/*
 * Maps ball_proxy_logger but mostly serves as a filter for proxy statistics queries. Only id,
 * playerId, playerName and inOut are columns. begin, end, level, proxyLine and self are
 * request-only and never reach SQL. Null fields are left out of JSON replies.
 */
package com.evredor.nft.bean.dao;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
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
 * 代理统计的查询条件
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("ball_proxy_logger")
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BallProxyLogger implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * With AUTO the database assigns the id on insert, and MyBatis-Plus writes it back into this
     * field.
     */
    @TableId(value = "id", type = IdType.AUTO)
    private Long id;

    private Long playerId;

    private String playerName;

    /**
     * 开始日期 yyyy-MM-dd
     */
    @TableField(exist = false)
    private String begin;

    /**
     * 结束日期 yyyy-MM-dd
     */
    @TableField(exist = false)
    private String end;

    private Integer inOut;

    /**
     * 下线层级
     */
    @TableField(exist = false)
    private Integer level;

    @TableField(exist = false)
    private Integer proxyLine;

    @TableField(exist = false)
    private Integer self;
}
