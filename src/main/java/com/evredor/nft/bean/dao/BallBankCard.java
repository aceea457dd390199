/*
 * Stores one payout account of a player in ball_bank_card. The same columns serve both bank cards
 * and wallets, told apart by areaType, so readers must check areaType before treating province or
 * city as an address. Holder name, number, bank name and bank code travel with the phone number.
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
 * 玩家银行卡
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("ball_bank_card")
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BallBankCard implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Database-generated key; leave it null when inserting.
     */
    @TableId(value = "id", type = IdType.AUTO)
    private Long id;

    /**
     * 持卡人姓名
     */
    private String cardName;

    /**
     * 卡号/钱包号
     */
    private String cardNumber;

    /**
     * 银行名称
     */
    private String bankName;

    /**
     * 银行编码(IFSC 等)
     */
    private String backEncoding;

    /**
     * 地区类型, -1 为钱包
     */
    private Integer areaType;

    /**
     * 省
     */
    private String province;

    /**
     * 城市, 钱包时为钱包名
     */
    private String city;

    /**
     * 手机号
     */
    private String phone;
}
