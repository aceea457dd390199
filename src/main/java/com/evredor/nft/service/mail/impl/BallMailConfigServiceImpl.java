/*
 * Reads and updates the one mail-settings row, and Spring cache annotations manage its cached
 * copy. init always queries and overwrites the cached entry. getApiConfig serves the cache and
 * queries only on a miss. edit updates the row and then drops the entry, so the next read reloads
 * it. The annotations take effect only on calls that go through the Spring proxy, not on calls
 * from inside this class.
 */
package com.evredor.nft.service.mail.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.evredor.nft.bean.dao.BallMailConfig;
import com.evredor.nft.mapper.BallMailConfigMapper;
import com.evredor.nft.service.mail.IBallMailConfigService;

import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.CachePut;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;

/**
 * The single mail settings row, read through the "ball_mail_config" cache entry 'one'.
 */
@Service
public class BallMailConfigServiceImpl extends ServiceImpl<BallMailConfigMapper, BallMailConfig> implements IBallMailConfigService {

    /**
     * A null result, such as from an empty table, is not cached, so later getApiConfig calls keep
     * going to the database until a row exists.
     */
    @Override
    @CachePut(value = "ball_mail_config", key = "'one'", unless = "#result==null")
    public BallMailConfig init() {
        // Takes the row with the lowest id. limit 1 keeps getOne from meeting more than one row if
        // the table ever holds several.
        return getOne(new QueryWrapper<BallMailConfig>().orderByAsc("id").last("limit 1"));
    }

    @Override
    @Cacheable(value = "ball_mail_config", key = "'one'", unless = "#result==null")
    public BallMailConfig getApiConfig() {
        return getOne(new QueryWrapper<BallMailConfig>().orderByAsc("id").last("limit 1"));
    }

    @Override
    @CacheEvict(value = "ball_mail_config", key = "'one'")
    public Boolean edit(BallMailConfig mailConfig) {
        // The cache entry is removed after a normal return, even when updateById returns false. If
        // the update throws, the cached copy stays.
        return updateById(mailConfig);
    }
}
