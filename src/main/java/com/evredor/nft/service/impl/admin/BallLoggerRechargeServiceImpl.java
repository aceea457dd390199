/*
 * Stores recharge log rows, looks them up by order number and updates them by id.
 */
package com.evredor.nft.service.impl.admin;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.evredor.nft.bean.dao.BallLoggerRecharge;
import com.evredor.nft.mapper.BallLoggerRechargeMapper;
import com.evredor.nft.service.admin.IBallLoggerRechargeService;

import org.springframework.stereotype.Service;

/**
 * (BallLoggerRecharge)表服务实现类
 *
 */
@Service
public class BallLoggerRechargeServiceImpl extends ServiceImpl<BallLoggerRechargeMapper, BallLoggerRecharge>
        implements IBallLoggerRechargeService {

    @Override
    public BallLoggerRecharge insert(BallLoggerRecharge recharge) {
        // The same object is returned whatever save reports.
        save(recharge);
        return recharge;
    }

    @Override
    public BallLoggerRecharge findByOrderNo(String orderNo) {
        QueryWrapper<BallLoggerRecharge> query = new QueryWrapper<>();
        query.eq("order_no", orderNo);
        // With limit 1 and getOne(false), the first row for the order number is returned, or null
        // when there is none.
        query.last("limit 1");
        return getOne(query, false);
    }

    @Override
    public boolean edit(BallLoggerRecharge recharge) {
        // Returns whether updateById reported a changed row.
        return updateById(recharge);
    }
}
