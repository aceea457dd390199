/*
 * Serves the one system settings row through Spring's cache under the key 'config'.
 * getSystemConfig answers the cached copy when present and queries only on a miss. init always
 * queries and overwrites the cached entry, so it is the call that refreshes the settings after
 * they change.
 */
package com.evredor.nft.service.impl.admin;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.evredor.nft.bean.dao.BallSystemConfig;
import com.evredor.nft.mapper.BallSystemConfigMapper;
import com.evredor.nft.service.admin.IBallSystemConfigService;

import org.springframework.cache.annotation.CachePut;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;

/**
 * The single system settings row, cached under "ball_sys_config::config".
 */
@Service
public class BallSystemConfigServiceImpl extends ServiceImpl<BallSystemConfigMapper, BallSystemConfig> implements IBallSystemConfigService {

    public static final String CACHE_NAME = "ball_sys_config";

    @Override
    @CachePut(value = CACHE_NAME, key = "'config'", unless = "#result == null")
    public BallSystemConfig init() {
        return findRow();
    }

    /**
     * A null result, meaning no row, is never cached, so the next call queries the table again.
     */
    @Override
    @Cacheable(value = CACHE_NAME, key = "'config'", unless = "#result == null")
    public BallSystemConfig getSystemConfig() {
        return findRow();
    }

    private BallSystemConfig findRow() {
        QueryWrapper<BallSystemConfig> query = new QueryWrapper<>();
        // Ordering by id before LIMIT 1 picks the oldest row when more than one exists.
        query.orderByAsc("id");
        query.last("LIMIT 1");
        return getOne(query);
    }
}
