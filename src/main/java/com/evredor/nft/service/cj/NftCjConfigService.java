/*
 * Stores and serves a single NftCj configuration row through MyBatis-Plus, keeping it in the
 * Spring cache "cj_config" under the fixed key 'one'. getConfig creates the row with defaults the
 * first time it finds the table empty, and edit writes changes and evicts that cache entry so the
 * next getConfig call reloads the row from the database.
 */
package com.evredor.nft.service.cj;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.evredor.nft.bean.dao.NftCjConfig;
import com.evredor.nft.bean.dto.resp.BaseResponse;
import com.evredor.nft.config.SomeConfig;
import com.evredor.nft.mapper.NftCjConfigMapper;
import com.evredor.nft.service.safe.IBallLoggerSafeRechargeService;
import com.evredor.nft.utils.RedisUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;

@Service
public class NftCjConfigService extends ServiceImpl<NftCjConfigMapper, NftCjConfig> {

    @Autowired
    RedisUtil redisUtil;

    @Autowired
    IBallLoggerSafeRechargeService loggerSafeRechargeService;
    @Autowired
    SomeConfig someConfig;

    /**
     * The cache key is a constant, so every caller shares one cached row whatever playerId it
     * passes; a null result is never cached, so an empty table is checked again on the next call.
     */
    @Cacheable(value = "cj_config", key = "'one'", unless = "#result == null")
    public NftCjConfig getConfig(Long playerId) {
        // An empty QueryWrapper has no conditions, so this reads whichever single row the table
        // holds.
        NftCjConfig one = getOne(new QueryWrapper<>());
        if (one == null) {
            NftCjConfig config = NftCjConfig.builder()
                    .recharge(1000)
                    .activeDays(30)
                    .build();
            config.setCreatedAt(System.currentTimeMillis());
            save(config);
            // Reads the row back after saving so the returned object carries whatever the database
            // filled in; on first use it holds recharge 1000 and activeDays 30.
            one = getOne(new QueryWrapper<>());
        }
        return one;
    }

    /**
     * Evicting the 'one' entry forces the next getConfig to reload from the database; the
     * updateById result is not checked, so SUCCESS is always returned.
     */
    @CacheEvict(value = "cj_config", key = "'one'")
    public BaseResponse edit(NftCjConfig config) {
        config.setUpdatedAt(System.currentTimeMillis());
        updateById(config);
        return BaseResponse.SUCCESS;
    }


}
