/*
 * Holds the single trans-configuration row. findOne caches it under key 'one' in the
 * nft_trans_config cache and creates a default row on first use. edit writes changes and evicts
 * that cache entry so the next read reloads it from the table.
 */
package com.evredor.nft.service.trans;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.evredor.nft.bean.dao.NftTransConfig;
import com.evredor.nft.bean.dto.resp.BaseResponse;
import com.evredor.nft.mapper.NftTransConfigMapper;
import com.evredor.nft.utils.RedisUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 配置服务类
 * </p>
 *
 */
@Service
public class NftTransConfigService extends ServiceImpl<NftTransConfigMapper, NftTransConfig> {

    @Autowired
    RedisUtil redisUtil;

    //初始化配置
    public NftTransConfig init() {
        NftTransConfig build
            = NftTransConfig.builder()
            .fromSub("1").build();
        save(build);
        return build;
    }

    //从配置表中获取，先走缓存
    @Cacheable(value = "nft_trans_config", key = "'one'", unless = "#result==null")
    public NftTransConfig findOne() {
        // getOne on an empty wrapper expects at most one config row. When none exists, init
        // inserts a default with fromSub "1" and the row is read again, so a non-null result gets
        // cached.
        NftTransConfig one = getOne(new QueryWrapper<>());
        if(one==null) {
            init();
            one=getOne(new QueryWrapper<>());
        }
        return one;
    }

    @CacheEvict(value = "nft_trans_config", key = "'one'")
    public BaseResponse edit(NftTransConfig config) {
        // Exceptions are caught here, so the method always returns normally and the cache entry is
        // always evicted. SUCCESS is returned whatever updateById reports.
        try {
            config.setUpdatedAt(System.currentTimeMillis());
            this.updateById(config);
            return BaseResponse.SUCCESS;
        } catch (Exception e) {
            e.printStackTrace();
            return BaseResponse.failedWithMsg("format error");
        }
    }

}
