/*
 * Finds and saves the record of which tier combination a player has unlocked, keyed by player id
 * and the item string.
 */
package com.evredor.nft.service.nft.uni;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.evredor.nft.bean.dao.NftPlanItem;
import com.evredor.nft.mapper.NftPlanItemMapper;

import org.springframework.stereotype.Service;

/**
 * 玩家已解锁的组合档位
 */
@Service
public class NftPlanItemService extends ServiceImpl<NftPlanItemMapper, NftPlanItem> {

    /**
     * The player's unlock record of the tier combination ids ("1,2,3"); null when none.
     */
    public NftPlanItem findOne(Long playerId, String ids) {
        QueryWrapper<NftPlanItem> query = new QueryWrapper<>();
        query.eq("player_id", playerId);
        // item must equal the string exactly, so "1,2,3", "3,2,1" and versions with spaces are
        // different records.
        query.eq("item", ids);
        // limit 1 with getOne(false) yields a single row even when duplicates exist.
        query.last("limit 1");
        return getOne(query, false);
    }

    /**
     * Saves the unlock record with its creation time; the id is set on the object.
     */
    public NftPlanItem insert(NftPlanItem nftPlanItem) {
        nftPlanItem.setCreatedAt(System.currentTimeMillis());
        save(nftPlanItem);
        return nftPlanItem;
    }
}
