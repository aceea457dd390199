/*
 * Maps a row of ball_admin, one back-office login, to a Lombok bean with getters, setters, a
 * builder and both constructors. MyBatis-Plus binds it to the table, while Jackson ignores unknown
 * JSON keys on input and drops null fields on output, so partly filled beans serialize compactly.
 */
package com.evredor.nft.bean.dao;

import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/**
 * 后台管理员
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("ball_admin")
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BallAdmin extends BaseDAO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 登录名
     */
    private String username;

    /**
     * 绑定的玩家用户名, 非空时只看该玩家的下级
     */
    private String playerName;

    /**
     * 角色(BallGroup) id, 1 看全部
     */
    private Long roleId;

    /**
     * Telegram 用户名
     */
    private String tgName;
}
