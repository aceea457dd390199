/*
 * Holds the one ball_system_config row of switches for registration, invitation, wallets, rebates
 * and recharges. Most switches are Integer flags that compare with Integer values. validType is a
 * Byte, so validType.equals(1) is false even when it holds 1. Several columns are text that
 * readers must parse: euroRate and fireConf as JSON lists, phoneAreaCode as comma-separated codes.
 * fireBegin and fireEnd have a fixed-width layout, so plain string comparison orders them like the
 * times they hold. reMax and reTime combine: reMax 3 with reTime 60 allows at most three recharges
 * in 60 minutes.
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
 * 系统配置, 只有一行
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("ball_system_config")
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BallSystemConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The database assigns this on insert. Unset columns come back null and are left out of JSON
     * output.
     */
    @TableId(value = "id", type = IdType.AUTO)
    private Long id;

    /**
     * 1 注册必须填邀请码
     */
    private Integer registerIfNeedVerificationCode;

    /**
     * 无邀请码注册时挂靠的上级用户名
     */
    private String defaultProxy;

    /**
     * 允许的手机区号, 逗号分隔, 空为不限
     */
    private String phoneAreaCode;

    /**
     * 1 未充值的上级不能邀请
     */
    private Integer switchNoRecharge;

    /**
     * 1 修改邮箱须验证码
     */
    private Integer emailRequired;

    /**
     * 1 注册须邮箱验证码
     */
    private Integer mailCodeRequired;

    /**
     * 可改支付密码
     */
    private Integer payPwdNpc;

    /**
     * 显示第三方登录
     */
    private Integer thirdShow;

    /**
     * 显示余额宝
     */
    private Integer showYeb;

    private Integer showBook;

    /**
     * 修改重要信息后的限制
     */
    private Integer editBankLimit;

    /**
     * 1 后台修改钱包也限制
     */
    private Integer editAdmin;

    /**
     * 各区号的汇率, RateConfigs 的 JSON 列表
     */
    private String euroRate;

    /**
     * USDT 汇率
     */
    private String usdtWithdrawPer;

    /**
     * Facebook app id
     */
    private String fbAppid;

    /**
     * 1 处理队列3
     */
    private Integer queueOn;

    /**
     * 1 代理只看自己下级
     */
    private Integer todoModel;

    /**
     * 1 拉新返利自动派发
     */
    private Integer fireAuto;

    /**
     * 拉新返利开始时间 yyyy-MM-dd HH:mm:ss
     */
    private String fireBegin;

    /**
     * 拉新返利结束时间 yyyy-MM-dd HH:mm:ss
     */
    private String fireEnd;

    /**
     * 拉新返利档位, FireBackItem 的 JSON 列表
     */
    private String fireConf;

    /**
     * 0 邀请码 1 激活码
     */
    private Integer activeType;

    /**
     * 激活有效天数
     */
    private Integer activationDay;

    /**
     * 1 按下级投资 0 按下级充值
     */
    private Byte validType;

    /**
     * 1 返佣只记录不派发
     */
    private Integer switchRebate;

    /**
     * 1 自动取消超时订单
     */
    private Integer orderCancelType;

    /**
     * 订单超时(分钟)
     */
    private Integer orderCancelTime;

    /**
     * 时段内最多充值次数, 0 不限
     */
    private Integer reMax;

    /**
     * 充值次数时段(分钟)
     */
    private Integer reTime;
}
