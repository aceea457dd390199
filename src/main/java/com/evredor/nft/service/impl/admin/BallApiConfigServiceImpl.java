/*
 * Keeps the single API-settings row behind one cache entry, taking the row with the lowest id as
 * that row. init always reads the database and overwrites the entry. getApiConfig reads through
 * the entry and queries the database only on a miss. edit writes by id and then evicts the entry,
 * so the next read reloads it.
 */
package com.evredor.nft.service.impl.admin;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.evredor.nft.bean.dao.BallApiConfig;
import com.evredor.nft.mapper.BallApiConfigMapper;
import com.evredor.nft.service.admin.IBallApiConfigService;

import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.CachePut;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;

/**
 * The single api settings row (sms text, Telegram notice, rank text), read through the
 * "ball_api_config" cache entry 'one'.
 */
@Service
public class BallApiConfigServiceImpl extends ServiceImpl<BallApiConfigMapper, BallApiConfig> implements IBallApiConfigService {

    @Override
    @CachePut(value = "ball_api_config", key = "'one'", unless = "#result==null")
    public BallApiConfig init() {
        // An empty table gives null, which is not cached, so a later read tries the database
        // again.
        return getOne(new QueryWrapper<BallApiConfig>().orderByAsc("id").last("limit 1"));
    }

    @Override
    @Cacheable(value = "ball_api_config", key = "'one'", unless = "#result==null")
    public BallApiConfig getApiConfig() {
        return getOne(new QueryWrapper<BallApiConfig>().orderByAsc("id").last("limit 1"));
    }

    @Override
    @CacheEvict(value = "ball_api_config", key = "'one'")
    public Boolean edit(BallApiConfig apiConfig) {
        // Only the non-null fields are written, so callers send the row's id plus the fields to
        // change; the update time is stamped on every edit.
        apiConfig.setUpdatedAt(System.currentTimeMillis());
        // The eviction runs after this returns, even when no row was changed, as long as nothing
        // throws.
        return updateById(apiConfig);
    }
}
