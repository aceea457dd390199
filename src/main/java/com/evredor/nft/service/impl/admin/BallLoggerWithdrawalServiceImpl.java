/*
 * Looks up and updates withdrawal log rows, and issues daily sequential order numbers from a Redis
 * counter.
 */
package com.evredor.nft.service.impl.admin;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.evredor.nft.bean.dao.BallLoggerWithdrawal;
import com.evredor.nft.mapper.BallLoggerWithdrawalMapper;
import com.evredor.nft.service.admin.IBallLoggerWithdrawalService;
import com.evredor.nft.utils.RedisUtil;
import com.evredor.nft.utils.TimeUtil;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * (BallLoggerWithdrawal)表服务实现类
 *
 */
@Service
public class BallLoggerWithdrawalServiceImpl extends ServiceImpl<BallLoggerWithdrawalMapper, BallLoggerWithdrawal>
        implements IBallLoggerWithdrawalService {

    private static final String DAY_ORDER_KEY = "day_order_no:";

    @Autowired
    private RedisUtil redisUtil;

    @Override
    public BallLoggerWithdrawal findByOrderNo(String orderNo) {
        QueryWrapper<BallLoggerWithdrawal> query = new QueryWrapper<>();
        query.eq("order_no", orderNo);
        query.last("limit 1");
        return getOne(query, false);
    }

    @Override
    public boolean edit(BallLoggerWithdrawal withdrawal) {
        return updateById(withdrawal);
    }

    @Override
    public String getDayOrderNo() {
        String day = TimeUtil.dateFormat(new Date(), "yyyyMMdd");
        String key = DAY_ORDER_KEY + day;
        // The counter key holds the day, so counting starts again at 1 each day.
        long count = redisUtil.incr(key, 1L);
        // Only the first increment of a day sets the expiry of two days, so the key outlives its
        // own day and is removed afterwards.
        if (count == 1) {
            redisUtil.expire(key, 2 * 24 * 3600L);
        }
        // The count is zero-padded to six digits: the third call of a day gives the day string
        // followed by 000003, and counts past 999999 add a seventh digit.
        return day + String.format("%06d", count);
    }
}
