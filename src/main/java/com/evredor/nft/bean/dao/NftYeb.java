/*
 * A player's account settings in nft_yeb: an investment cap in the smallest unit, an agreement
 * flag, and the current tier id. pid is an Integer, unlike the Long player id.
 */
package com.evredor.nft.bean.dao;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * 余额宝账户
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = false)
@TableName("nft_yeb")
public class NftYeb extends BaseDAO {

    private static final long serialVersionUID = 1L;

    private Long playerId;

    /**
     * 可投资上限(最小单位)
     */
    private Long max;

    /**
     * 是否同意协议 0否 1是
     */
    private Integer agree;

    /**
     * 当前档位id
     */
    private Integer pid;
}
