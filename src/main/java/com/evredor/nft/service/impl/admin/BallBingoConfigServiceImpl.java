/*
 * Keeps the one bingo configuration row, the one with the lowest id, and draws prizes from it.
 * findOne reads through a cache, and edit upserts the row and clears that cache so later reads see
 * the new odds. getLotteryPool parses the chosen model's JSON into a BingoConfigMainDto and picks
 * the prize at a random index of its data list.
 */
package com.evredor.nft.service.impl.admin;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.evredor.nft.bean.dao.BallBingoConfig;
import com.evredor.nft.bean.dto.model.BingoConfigMainDto;
import com.evredor.nft.bean.dto.model.BingoItemDto;
import com.evredor.nft.bean.dto.resp.BaseResponse;
import com.evredor.nft.mapper.BallBingoConfigMapper;
import com.evredor.nft.service.admin.IBallBingoConfigService;
import com.evredor.nft.utils.JsonUtil;
import com.evredor.nft.utils.TimeUtil;

import java.io.IOException;

import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;

/**
 * The one bingo configuration. Its prize lists fill the wheel, whose position TimeUtil.getRandomPer
 * draws.
 */
@Service
public class BallBingoConfigServiceImpl extends ServiceImpl<BallBingoConfigMapper, BallBingoConfig> implements IBallBingoConfigService {

    /**
     * Cached under ball_bingo_config, which the start and every save clear.
     */
    @Override
    @Cacheable(value = "ball_bingo_config", key = "'one'", unless = "#result == null")
    public BallBingoConfig findOne() {
        QueryWrapper<BallBingoConfig> query = new QueryWrapper<>();
        query.orderByAsc("id");
        query.last("limit 1");
        // Passing false makes getOne return the first match instead of throwing on several, and
        // the limit leaves only one anyway.
        return getOne(query, false);
    }

    @Override
    @CacheEvict(value = "ball_bingo_config", allEntries = true)
    public BaseResponse edit(BallBingoConfig bingoConfig) {
        QueryWrapper<BallBingoConfig> query = new QueryWrapper<>();
        query.orderByAsc("id");
        query.last("limit 1");
        BallBingoConfig db = getOne(query, false);
        bingoConfig.setUpdatedAt(System.currentTimeMillis());
        boolean b;
        if (db == null) {
            // With no row stored yet, the incoming object becomes the row; any id it carried is
            // dropped so the database assigns one.
            bingoConfig.setId(null);
            bingoConfig.setCreatedAt(System.currentTimeMillis());
            b = save(bingoConfig);
        } else {
            // Otherwise the incoming fields overwrite the existing row under that row's id,
            // whatever id the caller sent.
            bingoConfig.setId(db.getId());
            b = updateById(bingoConfig);
        }
        // The cache is cleared whether or not the save succeeded, as long as no exception is
        // thrown.
        return b ? BaseResponse.SUCCESS : BaseResponse.failedWithMsg("edit error");
    }

    /**
     * The prize at a random wheel position of the model's list: oddsConfig0 for model 0, the entry
     * of oddsConfig1 whose bet is money for model 1.
     */
    @Override
    public BingoItemDto getLotteryPool(Integer model, Integer money) {
        BallBingoConfig one = findOne();
        BingoConfigMainDto main = null;
        try {
            // A null model, model 0 and any value other than 1 all use the normal list.
            if (model != null && model == 1) {
                for (BingoConfigMainDto item : JsonUtil.fromJsonToList(one.getOddsConfig1(), BingoConfigMainDto.class)) {
                    // money must match the bet of one entry; if several entries match, the last
                    // one is used.
                    if (item.getBet().equals(money)) {
                        main = item;
                    }
                }
            } else {
                // Model 0's settings are a single JSON object, while model 1's are a JSON array
                // with one entry per bet amount.
                main = JsonUtil.fromJson(one.getOddsConfig0(), BingoConfigMainDto.class);
            }
        } catch (IOException e) {
            // Malformed odds JSON becomes an unchecked exception, so callers see a failure rather
            // than an empty prize.
            throw new IllegalStateException("bingo odds config", e);
        }
        // The random value is used directly as a list index, so the data list needs an entry for
        // every value getRandomPer can return.
        int index = TimeUtil.getRandomPer();
        // money echoes the chosen entry's configured bet, not the argument; for model 1 the two
        // are equal.
        return BingoItemDto.builder()
                .bingoMoney(main.getData().get(index).getBingoMoney())
                .money(main.getBet())
                .index(index)
                .build();
    }
}
