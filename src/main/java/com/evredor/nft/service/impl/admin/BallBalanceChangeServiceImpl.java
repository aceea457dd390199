/*
 * Reads and writes the balance-change ledger through MyBatis-Plus. A static helper turns a
 * data-center time choice into a range of epoch milliseconds. Lookups match on change type, order
 * number and player. Totals are summed in SQL and read back through the change_money column of a
 * throwaway entity.
 */
package com.evredor.nft.service.impl.admin;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.evredor.nft.bean.dao.BallBalanceChange;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dto.req.player.DataCenterRequest;
import com.evredor.nft.mapper.BallBalanceChangeMapper;
import com.evredor.nft.service.admin.IBallBalanceChangeService;
import com.evredor.nft.utils.TimeUtil;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * The players' balance changes. Type 4 is plan income.
 */
@Service
public class BallBalanceChangeServiceImpl extends ServiceImpl<BallBalanceChangeMapper, BallBalanceChange> implements IBallBalanceChangeService {

    /**
     * Puts "begin" and "end" (millis) into the query for the request's time choice: 1 today,
     * 2 yesterday, 3 the last seven days; other choices put nothing.
     */
    public static void queryCaseTime(DataCenterRequest dataCenterRequest, Map<String, Object> query) {
        // With no request or no time choice the map is left as it was, so the query has no time
        // bound.
        if (dataCenterRequest == null || dataCenterRequest.getTime() == null) {
            return;
        }
        switch (dataCenterRequest.getTime()) {
            case 1:
                // Both bounds come from TimeUtil's day boundaries as epoch milliseconds.
                query.put("begin", TimeUtil.getDayBegin().getTime());
                query.put("end", TimeUtil.getDayEnd().getTime());
                break;
            case 2:
                query.put("begin", TimeUtil.getBeginDayOfYesterday().getTime());
                query.put("end", TimeUtil.getEndDayOfYesterday().getTime());
                break;
            case 3:
                // begin is today's start minus 604800000 ms, and end is today's end, so the range
                // covers the seven previous days plus today: eight calendar days.
                query.put("begin", TimeUtil.getDayBegin().getTime() - 7 * 86400000L);
                query.put("end", TimeUtil.getDayEnd().getTime());
                break;
            default:
                break;
        }
    }

    @Override
    public BallBalanceChange findByPlayerOrderId(Integer type, String orderNo, Long playerId) {
        QueryWrapper<BallBalanceChange> query = new QueryWrapper<>();
        query.eq("balance_change_type", type);
        query.eq("order_no", orderNo);
        query.eq("player_id", playerId);
        // LIMIT 1 keeps getOne from throwing when several rows share all three keys; which of them
        // is returned is not ordered.
        query.last("LIMIT 1");
        return getOne(query);
    }

    @Override
    public boolean insert(BallBalanceChange balanceChange) {
        return save(balanceChange);
    }

    @Override
    public int insertMult(List<BallBalanceChange> balanceChanges) {
        // saveBatch reports only overall success, so the count is the list size on success and 0
        // otherwise.
        return saveBatch(balanceChanges) ? balanceChanges.size() : 0;
    }

    @Override
    public long statisPlayerToday(BallPlayer player) {
        QueryWrapper<BallBalanceChange> query = new QueryWrapper<>();
        // The sum is aliased to change_money so it maps onto the entity's changeMoney field, and
        // IFNULL turns an empty match into 0 rather than NULL.
        query.select("IFNULL(SUM(change_money), 0) AS change_money");
        query.eq("player_id", player.getId());
        query.eq("balance_change_type", 4);
        // Only a lower bound of today's start applies, so every row stamped later today is
        // included.
        query.ge("created_at", TimeUtil.getDayBegin().getTime());
        BallBalanceChange sum = getOne(query);
        // Guards against both a missing row and a null column, so the result is 0 whenever nothing
        // matched.
        return sum == null || sum.getChangeMoney() == null ? 0 : sum.getChangeMoney();
    }
}
