/*
 * Reads and edits the version settings, which live in the row with the lowest id. getVersionConfig
 * returns that row, or null on an empty table.
 */
package com.evredor.nft.service.impl.admin;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.evredor.nft.bean.dao.BallVersionConfig;
import com.evredor.nft.mapper.BallVersionConfigMapper;
import com.evredor.nft.service.admin.IBallVersionConfigService;

import org.springframework.stereotype.Service;

@Service
public class BallVersionConfigServiceImpl extends ServiceImpl<BallVersionConfigMapper, BallVersionConfig> implements IBallVersionConfigService {

    @Override
    public BallVersionConfig getVersionConfig() {
        QueryWrapper<BallVersionConfig> query = new QueryWrapper<>();
        query.orderByAsc("id");
        query.last("limit 1");
        return getOne(query);
    }

    /**
     * Updates the row whose id the caller set on versionConfig and answers whether the update
     * succeeded.
     */
    @Override
    public Boolean edit(BallVersionConfig versionConfig) {
        return updateById(versionConfig);
    }
}
