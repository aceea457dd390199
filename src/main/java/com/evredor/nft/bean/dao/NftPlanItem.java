/*
 * Stores a player's unlocked combined tiers as one string in item. Checking a tier means splitting
 * on commas: "3,7" gives 3 and 7.
 */
package com.evredor.nft.bean.dao;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * 玩家已解锁的组合档位
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = false)
@TableName("nft_plan_item")
public class NftPlanItem extends BaseDAO {

    private static final long serialVersionUID = 1L;

    private Long playerId;

    /**
     * 组合档位id, 逗号分隔
     */
    private String item;
}
