/*
 * Reads commission strategy rows through MyBatis-Plus and adds only a lookup of every row of one
 * type.
 */
package com.evredor.nft.service.impl.admin;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.evredor.nft.bean.dao.BallCommissionStrategy;
import com.evredor.nft.mapper.BallCommissionStrategyMapper;
import com.evredor.nft.service.admin.IBallCommissionStrategyService;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * 返佣策略 服务实现类
 */
@Service
public class BallCommissionStrategyServiceImpl extends ServiceImpl<BallCommissionStrategyMapper, BallCommissionStrategy> implements IBallCommissionStrategyService {

    /**
     * The strategies of the type, oldest first.
     */
    @Override
    public List<BallCommissionStrategy> findByType(int type) {
        QueryWrapper<BallCommissionStrategy> query = new QueryWrapper<>();
        query.eq("type", type);
        // Sorting by id keeps the list order the same between calls, since without an ordering the
        // database may return rows in any order.
        query.orderByAsc("id");
        return list(query);
    }
}
