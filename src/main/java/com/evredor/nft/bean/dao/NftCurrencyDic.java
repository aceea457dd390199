/*
 * One currency in nft_currency_dic. rate is numeric text, so it must be parsed, for example into a
 * BigDecimal, before any math. equals and hashCode ignore the inherited id.
 */
package com.evredor.nft.bean.dao;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * 币种字典
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = false)
@TableName("nft_currency_dic")
public class NftCurrencyDic extends BaseDAO {

    private static final long serialVersionUID = 1L;

    /**
     * 币种名称
     */
    private String name;

    /**
     * 兑换汇率(对 USDT), 数字文本
     */
    private String rate;

    /**
     * 状态
     */
    private Integer status;
}
