/*
 * Holds the single ball_api_config row of runtime settings: the SMS template, the Telegram bot
 * token and chat for admin notices, and the rank text. As a MyBatis-Plus bean it reads and writes
 * that one row, and Jackson skips unknown keys and null fields.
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
 * 接口配置, 只有一行
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("ball_api_config")
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BallApiConfig extends BaseDAO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 短信模板, {0} 处放验证码
     */
    private String smsMessage;

    /**
     * 管理通知用的 Telegram bot token
     */
    private String tg2Token;

    /**
     * 管理通知用的 Telegram chat id
     */
    private String tg2Chat;

    /**
     * 排行榜配置文本
     */
    private String reverseRank;
}
