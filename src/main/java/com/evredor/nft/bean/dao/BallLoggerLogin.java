/*
 * Logs each login in ball_logger_login: the player id, the account name entered, the client IP,
 * the User-Agent string and a creation stamp. Together these let a player's past sessions be
 * listed.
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
 * 登录记录
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("ball_logger_login")
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BallLoggerLogin implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(value = "id", type = IdType.AUTO)
    private Long id;

    private Long playerId;

    /**
     * 登录账号
     */
    private String loginName;

    private String ip;

    /**
     * 登录设备(User-Agent)
     */
    private String agentKey;

    /**
     * Login time, stored as a Long like the other createdAt fields.
     */
    private Long createdAt;
}
