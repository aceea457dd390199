/*
 * Records a player's email address that a check marked invalid, in ball_player_invalid_mail. The
 * id and the millisecond timestamps come from BaseDAO, and the Lombok builder does not set them.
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
 * 校验为无效的邮箱
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("ball_player_invalid_mail")
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BallPlayerInvalidMail extends BaseDAO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long playerId;

    private String playerName;

    /**
     * The address is stored next to res, so each row keeps what the check returned for this exact
     * address.
     */
    private String email;

    /**
     * 校验接口的响应
     */
    private String res;
}
