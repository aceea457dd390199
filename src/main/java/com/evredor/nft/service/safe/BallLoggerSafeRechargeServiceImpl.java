/*
 * Keeps safe-box deposit orders and their reports on top of MyBatis-Plus's ServiceImpl. editRe is
 * the write path that moves money: in one transaction it marks the order paid, raises the player's
 * safe box through addMoney's versioned retry loop and records the change. The searches share one
 * paging helper. The proxy reports walk paid orders in id-ordered batches of 2000 and add
 * money_sys into DTOs and maps that the caller owns. Team filters match super_tree by prefix and
 * end it with an escaped underscore, so the prefix of one id does not match a longer id starting
 * with the same digits.
 */
package com.evredor.nft.service.safe;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.evredor.nft.auth.ToBalanceNotEnoughException;
import com.evredor.nft.bean.dao.BallBalanceChange;
import com.evredor.nft.bean.dao.BallLoggerSafeRecharge;
import com.evredor.nft.bean.dao.BallPaymentManagement;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dao.BallPlayerSafe;
import com.evredor.nft.bean.dao.BallProxyLogger;
import com.evredor.nft.bean.dao.BallSafeChange;
import com.evredor.nft.bean.dao.BallSystemConfig;
import com.evredor.nft.bean.dto.req.report.ReportDataRequest;
import com.evredor.nft.bean.dto.req.report.ReportOperateRequest;
import com.evredor.nft.bean.dto.resp.BaseResponse;
import com.evredor.nft.bean.dto.resp.SearchResponse;
import com.evredor.nft.bean.dto.resp.admin.ProxyStatis2Dto;
import com.evredor.nft.bean.dto.resp.admin.ProxyStatis3Dto;
import com.evredor.nft.bean.dto.resp.admin.ProxyStatisDto;
import com.evredor.nft.contant.ColumnsContant;
import com.evredor.nft.mapper.BallLoggerSafeRechargeMapper;
import com.evredor.nft.mapper.BallPlayerSafeMapper;
import com.evredor.nft.service.IBasePlayerService;
import com.evredor.nft.service.admin.IBallPaymentManagementService;
import com.evredor.nft.service.admin.IBallSystemConfigService;
import com.evredor.nft.service.impl.admin.BallPlayerServiceImpl;
import com.evredor.nft.utils.BigDecimalUtil;
import com.evredor.nft.utils.TimeUtil;

import java.text.ParseException;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Safe-box deposit orders: status 1 waits for payment, 2 is paid, 3 timed out unpaid. editRe books
 * a paid order: the order is marked paid and the safe box of its player gets the amount, with a
 * safe change of type 1 under the order number. The statistics sum money_sys, the amount the safe
 * boxes got, of the paid orders.
 */
@Service
public class BallLoggerSafeRechargeServiceImpl extends ServiceImpl<BallLoggerSafeRechargeMapper, BallLoggerSafeRecharge>
        implements IBallLoggerSafeRechargeService {

    /**
     * Reads and writes the player's safe row directly in addMoney.
     */
    @Autowired
    private BallPlayerSafeMapper playerSafeMapper;
    @Autowired
    private IBallSafeChangeService safeChangeService;
    @Autowired
    private IBallPaymentManagementService paymentManagementService;
    @Autowired
    private IBasePlayerService basePlayerService;
    /**
     * Supplies orderCancelTime for refreshStatus.
     */
    @Autowired
    private IBallSystemConfigService systemConfigService;

    /**
     * Admin search: a player name that no player has gives an empty page. Newest first.
     */
    @Override
    public SearchResponse<BallLoggerSafeRecharge> search(BallLoggerSafeRecharge queryParam, Integer pageNo, Integer pageSize) {
        QueryWrapper<BallLoggerSafeRecharge> query = new QueryWrapper<>();
        if (!StringUtils.isBlank(queryParam.getPlayerName())) {
            BallPlayer player = basePlayerService.findByUsername(queryParam.getPlayerName());
            // An unknown name filters on player_id 0, and that filter is what empties the page.
            query.eq("player_id", player == null ? 0 : player.getId());
        }
        // The conditions are ANDed, so a name and an id that belong to different players also give
        // an empty page.
        if (queryParam.getPlayerId() != null) {
            query.eq("player_id", queryParam.getPlayerId());
        }
        if (!StringUtils.isBlank(queryParam.getOrderNo())) {
            query.eq("order_no", queryParam.getOrderNo());
        }
        if (queryParam.getPayId() != null) {
            query.eq("pay_id", queryParam.getPayId());
        }
        if (queryParam.getType() != null) {
            query.eq("type", queryParam.getType());
        }
        if (queryParam.getStatus() != null) {
            query.eq("status", queryParam.getStatus());
        }
        return page(query, pageNo, pageSize);
    }

    /**
     * The player's own orders, newest first, by status when the query gives one.
     */
    @Override
    public SearchResponse<BallLoggerSafeRecharge> search(BallPlayer player, BallLoggerSafeRecharge queryParam, Integer pageNo, Integer pageSize) {
        QueryWrapper<BallLoggerSafeRecharge> query = new QueryWrapper<>();
        query.eq("player_id", player.getId());
        if (queryParam.getStatus() != null) {
            query.eq("status", queryParam.getStatus());
        }
        return page(query, pageNo, pageSize);
    }

    private SearchResponse<BallLoggerSafeRecharge> page(QueryWrapper<BallLoggerSafeRecharge> query, Integer pageNo, Integer pageSize) {
        // The ordering is added here, so every search paged through this helper returns newest
        // first.
        query.orderByDesc("id");
        SearchResponse<BallLoggerSafeRecharge> response = new SearchResponse<>();
        // pageNo and pageSize go straight into Page, and the response copies MyBatis-Plus's page
        // metadata.
        IPage<BallLoggerSafeRecharge> pages = page(new Page<>(pageNo, pageSize), query);
        response.setPageNo(pages.getCurrent());
        response.setPageSize(pages.getSize());
        response.setTotalCount(pages.getTotal());
        response.setTotalPage(pages.getPages());
        response.setResults(pages.getRecords());
        return response;
    }

    @Override
    public BallLoggerSafeRecharge insert(BallLoggerSafeRecharge recharge) {
        // MyBatis-Plus sets the generated id on the saved entity, so callers read it from the
        // returned object.
        save(recharge);
        return recharge;
    }

    @Override
    public BallLoggerSafeRecharge findByOrderNo(String orderNo) {
        QueryWrapper<BallLoggerSafeRecharge> query = new QueryWrapper<>();
        query.eq("order_no", orderNo);
        // limit 1 together with getOne(query, false) returns the first match instead of failing
        // when an order number repeats.
        query.last("limit 1");
        return getOne(query, false);
    }

    @Override
    public BallLoggerSafeRecharge findById(Long id) {
        return getById(id);
    }

    @Override
    public boolean edit(BallLoggerSafeRecharge recharge) {
        // Under the default field strategy, updateById writes only the non-null fields of
        // recharge.
        return updateById(recharge);
    }

    /**
     * moneyParam holds the paid amount as the provider sent it; the safe box gets it at the
     * channel's rate.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResponse editRe(BallLoggerSafeRecharge recharge) throws ToBalanceNotEnoughException {
        // The provider's amount is scaled by PLAYER_MONEY_UNIT and truncated by longValue, which
        // drops fractions of a unit. A moneyParam that is not a number throws, and the transaction
        // rolls back.
        long moneyReal = Double.valueOf(BigDecimalUtil.mul(Double.parseDouble(recharge.getMoneyParam()),
                BigDecimalUtil.PLAYER_MONEY_UNIT)).longValue();
        // A missing channel or a blank rate keeps rate 1, so the safe box gets moneyReal
        // unchanged.
        double rate = 1;
        BallPaymentManagement payment = paymentManagementService.findById(recharge.getPayId());
        if (payment != null && !StringUtils.isBlank(payment.getRate())) {
            rate = Double.parseDouble(payment.getRate());
        }
        // For example, moneyReal 10000 at rate 0.98 gives moneySys 9800.
        long moneySys = Double.valueOf(BigDecimalUtil.mul(moneyReal, rate)).longValue();

        // Only status, the two amounts and updatedAt are set, so the rest of the order row stays
        // as it is.
        BallLoggerSafeRecharge edit = BallLoggerSafeRecharge.builder()
                .status(2)
                .moneyReal(moneyReal)
                .moneySys(moneySys)
                .build();
        edit.setId(recharge.getId());
        edit.setUpdatedAt(System.currentTimeMillis());
        updateById(edit);

        // addMoney returns the saved totals, so the starting amount is derived back from them: a
        // box holding 500 that gets 9800 is recorded as 500, then 9800, then 10300.
        BallPlayerSafe safe = addMoney(recharge, moneySys);
        // The change record is written in the same transaction, so a failure here also undoes the
        // order update and the safe-box credit.
        safeChangeService.insert(BallSafeChange.builder()
                .playerId(recharge.getPlayerId())
                .playerName(recharge.getPlayerName())
                .superTree(recharge.getSuperTree())
                .step(recharge.getStep())
                .orderNo(recharge.getOrderNo())
                .changeType(1)
                .initMoney(safe.getMoney() - moneySys)
                .changeMoney(moneySys)
                .dnedMoney(safe.getMoney())
                .createdAt(System.currentTimeMillis())
                .build());
        return BaseResponse.SUCCESS;
    }

    /**
     * The money the safe boxes got from all paid orders.
     */
    @Override
    public Long statisTotal() {
        QueryWrapper<BallLoggerSafeRecharge> query = new QueryWrapper<>();
        // IFNULL turns an empty sum into 0, and the money_sys alias lets the single result map
        // onto the entity's moneySys.
        query.select("IFNULL(SUM(money_sys), 0) AS money_sys");
        query.eq("status", 2);
        BallLoggerSafeRecharge sum = getOne(query);
        return sum == null || sum.getMoneySys() == null ? 0L : sum.getMoneySys();
    }

    /**
     * Orders still unpaid orderCancelTime minutes (the system's order timeout) after they were
     * made time out: status 3.
     */
    @Override
    public void refreshStatus() {
        long now = System.currentTimeMillis();
        UpdateWrapper<BallLoggerSafeRecharge> update = new UpdateWrapper<>();
        update.set("status", 3);
        update.set(ColumnsContant.UPDATED_AT, now);
        update.eq("status", 1);
        // With orderCancelTime 30 the cutoff is now minus 1800000 ms; only status-1 rows created
        // before the cutoff change.
        update.lt(ColumnsContant.CREATED_AT, now - systemConfigService.getSystemConfig().getOrderCancelTime() * 60000L);
        update(update);
    }

    /**
     * The paid orders of the report's time and (by userId or username) team: money_sys their sum
     * and player_id how many players paid. Each day begin that allDayBegins holds as a key gets the
     * paid money of that day (the team's too) as its value.
     */
    @Override
    public BallLoggerSafeRecharge statisTotal(ReportDataRequest reportRequest, BallSystemConfig systemConfig, Map<Long, Long> allDayBegins) {
        BallPlayer player = null;
        // userId takes precedence over username. When neither finds a player, no team filter is
        // added and the figures cover every player.
        if (reportRequest.getUserId() != null) {
            player = basePlayerService.findByUserId(reportRequest.getUserId());
        } else if (!StringUtils.isBlank(reportRequest.getUsername())) {
            player = basePlayerService.findByUsername(reportRequest.getUsername());
        }
        // Each key gets its own query over the window from the key to the key plus 86400000 ms,
        // and the sum is written back into the caller's map.
        for (Map.Entry<Long, Long> day : allDayBegins.entrySet()) {
            QueryWrapper<BallLoggerSafeRecharge> query = new QueryWrapper<>();
            query.select("IFNULL(SUM(money_sys), 0) AS money_sys");
            query.eq("status", 2);
            query.ge(ColumnsContant.CREATED_AT, day.getKey());
            query.lt(ColumnsContant.CREATED_AT, day.getKey() + 86400000L);
            if (player != null) {
                query.likeRight("super_tree", BallPlayerServiceImpl.treeOf(player));
            }
            BallLoggerSafeRecharge sum = getOne(query);
            day.setValue(sum == null || sum.getMoneySys() == null ? 0L : sum.getMoneySys());
        }
        // The returned totals come from the report's time settings, not from the day keys.
        return statisReport(reportRequest, systemConfig, player);
    }

    /**
     * As above for the proxy's team.
     */
    @Override
    public BallLoggerSafeRecharge statisTotal(ReportDataRequest reportRequest, BallSystemConfig systemConfig, BallPlayer proxyPlayer) {
        return statisReport(reportRequest, systemConfig, proxyPlayer);
    }

    private BallLoggerSafeRecharge statisReport(ReportDataRequest reportRequest, BallSystemConfig systemConfig, BallPlayer player) {
        QueryWrapper<BallLoggerSafeRecharge> query = new QueryWrapper<>();
        // There is no IFNULL here, and player_id is reused to carry the count of distinct payers.
        query.select("sum(money_sys) as money_sys,count(distinct player_id) as player_id");
        query.eq("status", 2);
        BallPlayerServiceImpl.queryByTime(query, reportRequest.getTime(), reportRequest.getBegin(), reportRequest.getEnd(), ColumnsContant.CREATED_AT, systemConfig);
        if (player != null) {
            query.likeRight("super_tree", BallPlayerServiceImpl.treeOf(player));
        }
        List<BallLoggerSafeRecharge> list = list(query);
        // An aggregate over no rows gives one all-null row, which MyBatis maps to a null element
        // by default. In that case the fallback reports 0 payers and 0 money.
        if (list != null && !list.isEmpty() && list.get(0) != null) {
            return list.get(0);
        }
        return BallLoggerSafeRecharge.builder().playerId(0L).moneySys(0L).build();
    }

    /**
     * Adds the paid money of the proxy's team (its own orders too when self is 1; level limits the
     * depth) to total and to the map's entries: with proxyLine 0 to the entry of the order's
     * player, else to the entries of the player and of every player above it.
     */
    @Override
    public void search(BallProxyLogger queryParam, List<Long> playerIds, ProxyStatisDto total, Map<Long, ProxyStatisDto> map, BallPlayer proxy, BallSystemConfig systemConfig) {
        // Keyset paging: each batch starts after the last id seen, so every row is read once
        // without OFFSET, and the loop ends on the first empty batch.
        long lastId = 0L;
        while (true) {
            QueryWrapper<BallLoggerSafeRecharge> query = createProxyQuery(queryParam, proxy);
            if (lastId != 0L) {
                query.gt("id", lastId);
            }
            query.orderByAsc("id");
            query.last("limit 2000");
            List<BallLoggerSafeRecharge> records = list(query);
            if (records.isEmpty()) {
                break;
            }
            for (BallLoggerSafeRecharge item : records) {
                lastId = item.getId();
                // The proxy's own orders count towards total even when the map has no entry for
                // the proxy.
                boolean counted = item.getPlayerId().equals(proxy.getId());
                if (queryParam.getProxyLine() == 0) {
                    ProxyStatisDto dto = map.get(item.getPlayerId());
                    if (dto != null) {
                        dto.setSafeRecharge(dto.getSafeRecharge() + item.getMoneySys());
                        counted = true;
                    }
                } else {
                    // The order's line is its super_tree followed by its own id. For example,
                    // super_tree 1_5_ and player 9 split into 1, 5 and 9, and each of these that
                    // has an entry in map gets the money.
                    for (String sitem : (item.getSuperTree() + item.getPlayerId()).split("_")) {
                        // Empty pieces, from leading or doubled underscores, are skipped because
                        // Long.parseLong would reject them.
                        if (StringUtils.isBlank(sitem)) {
                            continue;
                        }
                        ProxyStatisDto dto = map.get(Long.parseLong(sitem));
                        if (dto != null) {
                            dto.setSafeRecharge(dto.getSafeRecharge() + item.getMoneySys());
                            counted = true;
                        }
                    }
                }
                // Each order adds to total once, however many entries it reached.
                if (counted) {
                    total.setSafeRecharge(total.getSafeRecharge() + item.getMoneySys());
                }
            }
        }
    }

    private QueryWrapper<BallLoggerSafeRecharge> createProxyQuery(BallProxyLogger queryParam, BallPlayer proxy) {
        QueryWrapper<BallLoggerSafeRecharge> query = new QueryWrapper<>();
        query.select("id", "player_id", "super_tree", "money_sys");
        query.eq("status", 2);
        // LIKE reads a bare _ as any single character, so the final underscore is escaped. Without
        // it, the prefix for proxy 5 would also match the team of player 56.
        String team = proxy.getSuperTree() + proxy.getId() + "\\_";
        if (queryParam.getSelf() == 1) {
            // and() wraps the OR in parentheses so it cannot bypass the status, step and date
            // conditions.
            query.and(wrapper -> wrapper.eq("player_id", proxy.getId()).or().likeRight("super_tree", team));
        } else {
            query.likeRight("super_tree", team);
        }
        if (queryParam.getLevel() != null) {
            // step is compared against the proxy's vipRank plus level; for example, vipRank 2 and
            // level 3 keep steps up to 5.
            query.le("step", proxy.getVipRank() + queryParam.getLevel());
        }
        dateRange(query, queryParam);
        return query;
    }

    /**
     * Limits created_at to the logger's begin and end dates ("yyyy-MM-dd"), the end day included.
     */
    private void dateRange(QueryWrapper<BallLoggerSafeRecharge> query, BallProxyLogger queryParam) {
        try {
            if (!StringUtils.isEmpty(queryParam.getBegin())) {
                query.ge(ColumnsContant.CREATED_AT, TimeUtil.stringToTimeStamp(queryParam.getBegin(), "yyyy-MM-dd"));
            }
            if (!StringUtils.isEmpty(queryParam.getEnd())) {
                // The end bound adds 86400000 ms to the start of the end day, so orders made at
                // any time that day are included.
                query.lt(ColumnsContant.CREATED_AT, TimeUtil.stringToTimeStamp(queryParam.getEnd(), "yyyy-MM-dd") + 86400000L);
            }
        } catch (ParseException e) {
            // A date that cannot be parsed is only printed. Any bound not yet added is then left
            // off, and the query runs wider.
            e.printStackTrace();
        }
    }

    /**
     * Adds the paid money of the proxy's team (descendants only) to the entry of the day
     * ("yyyy-MM-dd") each order was made, where the map has one, and to total.
     */
    @Override
    public void searchProxy2(BallProxyLogger queryParam, Map<String, ProxyStatis2Dto> map, BallPlayer proxy, ProxyStatis2Dto total, BallSystemConfig systemConfig) {
        long lastId = 0L;
        while (true) {
            QueryWrapper<BallLoggerSafeRecharge> query = new QueryWrapper<>();
            // created_at is read only to find each order's day entry.
            query.select("id", "money_sys", "created_at");
            query.eq("status", 2);
            query.likeRight("super_tree", proxy.getSuperTree() + proxy.getId() + "\\_");
            dateRange(query, queryParam);
            if (lastId != 0L) {
                query.gt("id", lastId);
            }
            query.orderByAsc("id");
            query.last("limit 2000");
            List<BallLoggerSafeRecharge> records = list(query);
            if (records.isEmpty()) {
                break;
            }
            for (BallLoggerSafeRecharge item : records) {
                lastId = item.getId();
                // Orders made on days missing from the map still go into total.
                ProxyStatis2Dto dto = map.get(TimeUtil.longToStringYmd(item.getCreatedAt()));
                if (dto != null) {
                    dto.setSafeRecharge(dto.getSafeRecharge() + item.getMoneySys());
                }
                total.setSafeRecharge(total.getSafeRecharge() + item.getMoneySys());
            }
        }
    }

    /**
     * Adds to the operation report's changes one row for the safe-box deposits of its dates:
     * changeMoney their paid money, remark "safeRecharge".
     */
    @Override
    public void statisOperate(List<BallBalanceChange> changes, ReportOperateRequest reportRequest) {
        QueryWrapper<BallLoggerSafeRecharge> query = new QueryWrapper<>();
        query.select("IFNULL(SUM(money_sys), 0) AS money_sys");
        query.eq("status", 2);
        // Only begin and end reach queryByTime; the time and the config are passed as null.
        BallPlayerServiceImpl.queryByTime(query, null, reportRequest.getBegin(), reportRequest.getEnd(), ColumnsContant.CREATED_AT, null);
        BallLoggerSafeRecharge sum = getOne(query);
        changes.add(BallBalanceChange.builder()
                .changeMoney(sum == null || sum.getMoneySys() == null ? 0L : sum.getMoneySys())
                .remark("safeRecharge")
                .build());
    }

    /**
     * The paid money of the proxy line (the logger's playerName holds the proxy's super tree, its
     * playerId the proxy) over the logger's dates goes to proxy and is added to total; playerMap
     * gets, per player, how many paid orders it made.
     */
    @Override
    public void statisTotal(BallProxyLogger proxyLogger, BallSystemConfig systemConfig, ProxyStatis3Dto proxy, ProxyStatis3Dto total, Map<Long, Integer> playerMap) {
        QueryWrapper<BallLoggerSafeRecharge> query = new QueryWrapper<>();
        // count(id) is aliased to id, so row.getId() holds the number of paid orders, not a row
        // id.
        query.select("player_id, count(id) as id, sum(money_sys) as money_sys");
        query.eq("status", 2);
        query.likeRight("super_tree", proxyLogger.getPlayerName() + proxyLogger.getPlayerId() + "\\_");
        dateRange(query, proxyLogger);
        query.groupBy("player_id");
        long money = 0L;
        for (BallLoggerSafeRecharge row : list(query)) {
            money += row.getMoneySys();
            // merge adds to any count already in playerMap rather than replacing it.
            playerMap.merge(row.getPlayerId(), row.getId().intValue(), Integer::sum);
        }
        // proxy's value is replaced, while total accumulates across calls.
        proxy.setSafeRecharge(money);
        total.setSafeRecharge(total.getSafeRecharge() + money);
    }

    /**
     * The paid money of the proxy line (as above) made yesterday goes to proxy and is added to tt.
     */
    @Override
    public void statisTotalB(BallProxyLogger proxyLogger, ProxyStatis3Dto tt, ProxyStatis3Dto proxy) {
        QueryWrapper<BallLoggerSafeRecharge> query = new QueryWrapper<>();
        query.select("IFNULL(SUM(money_sys), 0) AS money_sys");
        query.eq("status", 2);
        query.likeRight("super_tree", proxyLogger.getPlayerName() + proxyLogger.getPlayerId() + "\\_");
        query.ge(ColumnsContant.CREATED_AT, TimeUtil.getBeginDayOfYesterday().getTime());
        // Both bounds are inclusive, taken from TimeUtil's start and end of yesterday.
        query.le(ColumnsContant.CREATED_AT, TimeUtil.getEndDayOfYesterday().getTime());
        BallLoggerSafeRecharge sum = getOne(query);
        long money = sum == null || sum.getMoneySys() == null ? 0L : sum.getMoneySys();
        proxy.setSafeRechargeYestoday(money);
        tt.setSafeRechargeYestoday(tt.getSafeRechargeYestoday() + money);
    }

    /**
     * Adds the money to the player's safe box (made on first use), retrying on a version clash;
     * returns the saved totals.
     */
    private BallPlayerSafe addMoney(BallLoggerSafeRecharge recharge, long money) throws ToBalanceNotEnoughException {
        do {
            BallPlayerSafe db = playerSafeMapper.selectOne(new QueryWrapper<BallPlayerSafe>()
                    .eq("player_id", recharge.getPlayerId()));
            // On the first deposit a zeroed row with version 1 is inserted, and continue returns
            // to the select to load it with its id.
            if (db == null) {
                BallPlayerSafe init = BallPlayerSafe.builder()
                        .version(1L)
                        .playerId(recharge.getPlayerId())
                        .playerName(recharge.getPlayerName())
                        .superTree(recharge.getSuperTree())
                        .step(recharge.getStep() == null ? 0 : recharge.getStep())
                        .money(0L).todayIncome(0L).totalIncome(0L).totalRecharge(0L)
                        .build();
                init.setCreatedAt(System.currentTimeMillis());
                playerSafeMapper.insert(init);
                continue;
            }
            // Only a negative amount can fail this check. It throws before any write here, and the
            // transaction rolls back.
            if (db.getMoney() + money < 0) {
                throw new ToBalanceNotEnoughException();
            }
            // edit carries the version that was read. An update that does not change exactly one
            // row sends the loop back to reread and try again.
            BallPlayerSafe edit = BallPlayerSafe.builder()
                    .version(db.getVersion())
                    .money(db.getMoney() + money)
                    .totalRecharge(db.getTotalRecharge() + money)
                    .build();
            edit.setId(db.getId());
            edit.setUpdatedAt(System.currentTimeMillis());
            if (playerSafeMapper.updateById(edit) == 1) {
                // The returned object holds only the version, money, totalRecharge, id and
                // updatedAt, and editRe reads only money from it.
                return edit;
            }
        } while (true);
    }
}
