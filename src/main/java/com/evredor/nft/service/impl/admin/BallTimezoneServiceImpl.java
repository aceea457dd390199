/*
 * Finds the enabled timezone: rows with status 1 are ordered by id and the first is taken, so with
 * several enabled the lowest id wins; null when none is.
 */
package com.evredor.nft.service.impl.admin;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.evredor.nft.bean.dao.BallTimezone;
import com.evredor.nft.mapper.BallTimezoneMapper;
import com.evredor.nft.service.admin.IBallTimezoneService;

import org.springframework.stereotype.Service;

@Service
public class BallTimezoneServiceImpl extends ServiceImpl<BallTimezoneMapper, BallTimezone> implements IBallTimezoneService {

    @Override
    public BallTimezone findByStatusOn() {
        QueryWrapper<BallTimezone> query = new QueryWrapper<>();
        query.eq("status", 1);
        query.orderByAsc("id");
        query.last("limit 1");
        return getOne(query);
    }
}
