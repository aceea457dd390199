/*
 * Configures one payout channel in ball_pay_behalf: its type and area, the request URL, the
 * merchant number and keys, document number and type, the callback path and the IP whitelist for
 * callbacks. MyBatis-Plus maps it to the table, and Jackson omits whichever of these are null.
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
 * 代付渠道
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("ball_pay_behalf")
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BallPayBehalf extends BaseDAO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 代付渠道类型
     */
    private Integer payType2;

    /**
     * 地区id
     */
    private Long areaId;

    /**
     * 代付请求地址
     */
    private String serverUrl;

    private String merchantNo;

    private String paymentKey;

    private String privateKey;

    private String documentNo;

    private String documentType;

    /**
     * 回调路径, 接在 server-url 后
     */
    private String localCallback;

    /**
     * 回调 IP 白名单
     */
    private String whiteIp;
}
