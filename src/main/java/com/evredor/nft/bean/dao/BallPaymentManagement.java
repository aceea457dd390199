/*
 * Configures one top-up payment method in ball_payment_management: channel type, order URL,
 * merchant credentials, callback settings, rate, allowed amount range, a pause switch with its
 * message, and a blacklist. inBlack lets a caller refuse a listed username before offering the
 * method.
 */
package com.evredor.nft.bean.dao;

import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.apache.commons.lang3.StringUtils;

import java.io.Serializable;

/**
 * 支付方式
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("ball_payment_management")
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BallPaymentManagement extends BaseDAO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 支付渠道类型
     */
    private Integer payType;

    /**
     * 下单地址
     */
    private String ustdServer;

    private String merchantNo;

    private String paymentKey;

    private String privateKey;

    private String publicKey;

    private String paymentCode;

    private String goodsName;

    private String returnUrl;

    /**
     * 回调路径, 接在 server-url 后
     */
    private String ustdCallback;

    /**
     * 选用的回调, 如 /pay/callback/1
     */
    private String ustdCallbackPath;

    /**
     * 回调 IP 白名单
     */
    private String whiteIp;

    /**
     * 汇率
     */
    private String rate;

    /**
     * 金额范围, 如 100-5000
     */
    private String minMax;

    /**
     * 1 暂停
     */
    private Integer unhold;

    /**
     * 暂停提示
     */
    private String unholdMessage;

    /**
     * 黑名单用户名, 空白分隔
     */
    private String blacks;

    /**
     * Whether username stands in the blank-separated blacklist.
     */
    public boolean inBlack(String username) {
        // A null, empty or whitespace-only list bans nobody, and returning early avoids splitting
        // null.
        if (StringUtils.isBlank(blacks)) {
            return false;
        }
        // Splits on runs of whitespace, so spaces, tabs and newlines all separate names; "a1
        // b2\nc3" gives a1, b2 and c3. A leading blank yields an empty first item, which matches
        // only an empty username.
        for (String item : blacks.split("\\s+")) {
            // Exact, case-sensitive match; a null username never matches, since equals on a
            // non-null item returns false.
            if (item.equals(username)) {
                return true;
            }
        }
        return false;
    }
}
