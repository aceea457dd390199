/*
 * Keeps a record of each text message sent in ball_logger_sms: the area code and number, the
 * message body, the requesting IP, the provider's response and a success flag. With these, sending
 * failures and the volume per IP can be checked afterwards.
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
 * 短信发送记录
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("ball_logger_sms")
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BallLoggerSms implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(value = "id", type = IdType.AUTO)
    private Long id;

    /**
     * 手机号
     */
    private String phone;

    /**
     * 区号
     */
    private String area;

    /**
     * 短信内容
     */
    private String content;

    /**
     * Address of the client that asked for the message.
     */
    private String ip;

    /**
     * 响应内容
     */
    private String response;

    /**
     * 1 发送成功
     */
    private Integer status;

    /**
     * 创建时间(毫秒)
     */
    private Long createdAt;
}
