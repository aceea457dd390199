/*
 * Keeps daily income statistics for players in report tables that are split by proxy, and reads
 * them back as totals, daily chart series and per-level summaries. Each table is named
 * nft_player_report_ plus an id that getTableName takes from the player's superTree path, and
 * table reads and mstatis both resolve that name first. Writes go through mstatis: it tries an
 * insert, creating the table on a "doesn't exist" error, and otherwise runs a version-carrying
 * update loop that adds the new amounts to the stored row. Reads probe the table with tableExists
 * and answer zeros when the probe throws, and several results are cached per player id.
 */
package com.evredor.nft.service.nft.impl;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dao.NftPlanPlayer;
import com.evredor.nft.bean.dao.NftPlayerReport;
import com.evredor.nft.bean.dto.req.player.DataCenterRequest;
import com.evredor.nft.bean.dto.resp.BaseResponse;
import com.evredor.nft.config.SomeConfig;
import com.evredor.nft.mapper.NftPlayerReportMapper;
import com.evredor.nft.service.IBasePlayerService;
import com.evredor.nft.service.admin.IBallBalanceChangeService;
import com.evredor.nft.service.admin.IBallLoggerBackService;
import com.evredor.nft.service.admin.IBallPlayerService;
import com.evredor.nft.service.impl.admin.BallBalanceChangeServiceImpl;
import com.evredor.nft.service.nft.INftLoggerPlanIncomeService;
import com.evredor.nft.service.nft.INftPlanPlayerService;
import com.evredor.nft.service.nft.INftPlayerReportService;
import com.evredor.nft.utils.RedisUtil;
import com.evredor.nft.utils.TimeUtil;
import com.evredor.nft.utils.UUIDUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;

@Service
public class NftPlayerReportServiceImpl implements INftPlayerReportService {

    private Logger apiLog = LoggerFactory.getLogger("TASK_LOG");
    @Autowired
    IBallPlayerService ballPlayerService;
    @Resource
    NftPlayerReportMapper mapper;
    @Autowired
    RedisUtil redisUtil;
    @Autowired
    SomeConfig someConfig;
    @Autowired
    private IBasePlayerService basePlayerService;
    @Resource
    IBallLoggerBackService loggerBackService;
    @Resource
    INftPlanPlayerService nftPlanPlayerService;

    @Resource
    IBallBalanceChangeService balanceChangeService;

    /**
     * Prefix of the per-proxy report tables, with a player id as the suffix, as built by
     * getTableName, initTable and createTable.
     */
    private static final String BALL_TABLE_NAME = "nft_player_report_";

    @Resource
    private INftLoggerPlanIncomeService loggerPlanIncomeService;

    /**
     * Inserts into betStatis.getTableName(), so callers must set the table name first. When the
     * exception message contains "doesn't exist", the table is created and the insert is retried
     * by recursion. Any other failure returns 0, which mstatis takes as its cue to merge into the
     * existing row instead.
     */
    @Override
    public int minsert(NftPlayerReport betStatis) {
        try {
            int insert = mapper.minsert(betStatis);
            return insert;
        } catch (Exception e) {
            String message = e.getMessage();
            if (message.contains("doesn't exist")) {
                mapper.createTable(betStatis.getTableName());
                return minsert(betStatis);
            }
            return 0;
        }

    }

    /**
     * Exceptions are printed and reported as 0 rows updated. mstatis calls mapper.mupdate
     * directly, so this catch does not cover that path.
     */
    @Override
    public int mupdate(NftPlayerReport betStatis) {
        try {
            int update = mapper.mupdate(betStatis);
            return update;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }

    }

    /**
     * Records one batch of amounts for a player's day. A result above 0 from the insert means a
     * new row was written and nothing more is done. Otherwise the amounts are merged into the
     * stored row.
     */
    @Override
    public void mstatis(BallPlayer player, NftPlayerReport betStatis) {
        String tableName = getTableName(player);
        betStatis.setTableName(tableName);
        int minsert = minsert(betStatis);
        if (minsert > 0)
            return;

        // The player's createdAt is overwritten with the report's ymdStamp, so findByPlayerId
        // looks up the row for that day. The caller's player object is changed by this.
        player.setCreatedAt(betStatis.getYmdStamp());
        // retry the versioned update until exactly one row is changed
        while (true) {
            // Each pass reloads the row so the sums and the version come from the latest stored
            // state. The stored version is sent with the new values, and any update count other
            // than 1 repeats the read and merge.
            NftPlayerReport db = findByPlayerId(player);
            NftPlayerReport edit = NftPlayerReport.builder().build();
            edit.setId(db.getId());
            edit.setVersion(db.getVersion());
            // Each amount is the stored value plus the batch value. For example, a stored income
            // of 500 and a batch income of 120 give 620.
            edit.setIncome(db.getIncome() + betStatis.getIncome());
            edit.setBingo(db.getBingo() + betStatis.getBingo());
            edit.setRebate(db.getRebate() + betStatis.getRebate());
            edit.setRecharge(db.getRecharge() + betStatis.getRecharge());
            edit.setWithdrawal(db.getWithdrawal() + betStatis.getWithdrawal());
            edit.setTableName(betStatis.getTableName());
            edit.setInvest(db.getInvest() + betStatis.getInvest());
            int mupdate = mapper.mupdate(edit);
            if (mupdate == 1)
                break;
        }
    }

    /**
     * Looks up the row for the player's id and createdAt in the player's table. Any mapper
     * exception is printed and yields null.
     */
    @Override
    public NftPlayerReport findByPlayerId(BallPlayer player) {
        String tableName = getTableName(player);

        try {
            NftPlayerReport byPlayerId = mapper.findByPlayerId(tableName, player.getId(), player.getCreatedAt());
            return byPlayerId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Creates one report table per proxy returned by findProxys. A failure for one proxy is
     * swallowed, so the remaining proxies are still attempted.
     */
    @Override
    public void initTable() {
        List<BallPlayer> proxys = ballPlayerService.findProxys();
        for (BallPlayer item : proxys) {
            try {
                mapper.createTable(BALL_TABLE_NAME + item.getId());
            } catch (Exception e) {
            }
        }
    }

    /**
     * Creates the table for the given id and ignores any exception.
     */
    @Override
    public void createTable(Long id) {
        try {
            mapper.createTable(BALL_TABLE_NAME + id);
        } catch (Exception e) {
        }
    }

    /**
     * BallBalanceChangeServiceImpl.queryCaseTime adds its entries from the request, and the player
     * id is added under "pid" before the player's table is queried. An exception yields an empty
     * list.
     */
    @Override
    public List<NftPlayerReport> statisPlayerCenter(BallPlayer currPlayer, DataCenterRequest dataCenterRequest) {
        Map<String, Object> query = new HashMap<>();
        BallBalanceChangeServiceImpl.queryCaseTime(dataCenterRequest, query);
        query.put("pid", currPlayer.getId());
        String tableName = getTableName(currPlayer);
        try {
            List<NftPlayerReport> ballBetStatis = mapper.statisByPlayer(tableName, query);
            return ballBetStatis;
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }


    /**
     * Builds a daily income chart. Rows of the requested page are indexed by ymdStamp, then a
     * window of days ending at the getDayBegin timestamp is walked oldest first. A day with no
     * matching row gets 0.
     */
    @Override
    public BaseResponse searchByPage(BallPlayer currentPlayer, Integer pageNo, Integer pageSize) {
        try {
            String tableName = getTableName(currentPlayer);
            Page<NftPlayerReport> page = new Page<>(pageNo, pageSize);
            IPage<NftPlayerReport> pages = mapper.pages(page, tableName, currentPlayer.getId(), null);
            List<NftPlayerReport> records = pages.getRecords();
            Map<Long, NftPlayerReport> lmap = new HashMap<>();
            for (NftPlayerReport item : records) {
                lmap.put(item.getYmdStamp(), item);

            }
            List<Long> times = new ArrayList<>();
            List<Long> values = new ArrayList<>();
            Long now = TimeUtil.getDayBegin().getTime();
            // Example with pageSize 7: i runs from 6 to 0, stepping back 86400000 ms per day,
            // which gives the six previous days and today. Today's timestamp is dropped by the
            // check below, so 6 points are returned. A lookup hits only when ymdStamp equals that
            // exact timestamp. The window is always computed back from today, whatever pageNo is.
            for (int i = pageSize - 1; i >= 0; i--) {
                Long time = now - i * 86400000L;
                if (time != TimeUtil.getDayBegin().getTime()){
                    times.add(time);
                    NftPlayerReport nftPlayerReport = lmap.get(time);
                    if (nftPlayerReport == null) {
                        values.add(0L);
                    } else {
                        values.add(nftPlayerReport.getIncome());
                    }
                }

            }
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("times", times);
            dataMap.put("values", values);
            return BaseResponse.successWithData(dataMap);
        } catch (Exception e) {
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("times", new ArrayList<>());
            dataMap.put("values", new ArrayList<>());
            return BaseResponse.successWithData(dataMap);
        }
    }

    /**
     * Returns the shared SUCCESS response with no data.
     */
    @Override
    public BaseResponse statisByFriends(BallPlayer currentPlayer) {
        return BaseResponse.SUCCESS;
    }

    /**
     * Returns a one-element list holding the currency label and the rank rows from statisByRank,
     * which is queried with superTree + id + "_" and the player id. A query failure leaves rank as
     * an empty list.
     */
    @Override
    public BaseResponse rankByFriends(BallPlayer currentPlayer) {
        String tableName = getTableName(currentPlayer);
        List<Map<String, Object>> data = new ArrayList<>();
        Map<String, Object> map = new HashMap<>();
        map.put("currency", "USDT");
        try {
            List<NftPlayerReport> rankList = mapper.statisByRank(tableName, currentPlayer.getSuperTree()+currentPlayer.getId()+"_", currentPlayer.getId());
            map.put("rank", rankList);
        } catch (Exception e) {
            map.put("rank", new ArrayList<>());
        }
        data.add(map);
        return BaseResponse.successWithData(data);
    }

    @Override
    public BaseResponse statisByFriendsTotal(BallPlayer currentPlayer) {
        String tableName = getTableName(currentPlayer);
        Map<String, Object> data = new HashMap<>();
        data.put("friendsCount", currentPlayer.getGroupSize3());
        // tableExists is used only as a probe: its result is not read, and only an exception
        // changes the flow. In that case the response omits friendsBalance.
        try {
            mapper.tableExists(tableName);
        } catch (Exception e) {
            data.put("friendsToday", 0);
            data.put("friends", 0);
            return BaseResponse.successWithData(data);
        }
        // The Java literal ends in \_%, shaped as a SQL LIKE pattern in which the escaped
        // underscore matches itself and % matches the rest. For example, superTree "_3_" with id 9
        // gives _3_9\_%, which matches _3_9_14_ but not _3_91_.
        String superTree = currentPlayer.getSuperTree() + currentPlayer.getId() + "\\_%";
        NftPlayerReport nftPlayerReport = mapper.statisSumByPlayer(tableName, null, null, superTree);

        // friends is the summed income of the matching rows, or 0 when the sum row is null.
        // friendsToday repeats the query with the getDayBegin timestamp as the time argument.
        data.put("friends", nftPlayerReport == null ? 0 : nftPlayerReport.getIncome());

        nftPlayerReport = mapper.statisSumByPlayer(tableName, null, TimeUtil.getDayBegin().getTime(), superTree);
        data.put("friendsToday", nftPlayerReport == null ? 0 : nftPlayerReport.getIncome());
        // friendsBalance adds the group's balance and frozenBet from statisGroup.
        BallPlayer group = ballPlayerService.statisGroup(currentPlayer);
        data.put("friendsBalance", group.getBalance() + group.getFrozenBet());
        return BaseResponse.successWithData(data);
    }

    /**
     * Returns the same count and balance as statisByFriendsTotal without reading any report table.
     */
    @Override
    public BaseResponse statisByFriendsTotal2(BallPlayer currentPlayer) {
        Map<String, Object> data = new HashMap<>();
        data.put("friendsCount", currentPlayer.getGroupSize3());
        BallPlayer group = ballPlayerService.statisGroup(currentPlayer);
        data.put("friendsBalance", group.getBalance() + group.getFrozenBet());
        return BaseResponse.successWithData(data);
    }

    /**
     * Results are cached per player id in player_rsub3, so repeat calls skip the queries below.
     * The method returns three maps, one per level, each paired with the getSubUsersStep3 entry
     * keyed 1, 2 or 3.
     */
    @Cacheable(value = "player_rsub3", key = "#currentPlayer.id")
    @Override
    public BaseResponse statisByFriendsTotalRank(BallPlayer currentPlayer) {
        String tableName = getTableName(currentPlayer);
        List<Map<String, Object>> data = new ArrayList<>();
        Map<Integer, BallPlayer> subUsersStep3 = ballPlayerService.getSubUsersStep3(currentPlayer);
        try {
            mapper.tableExists(tableName);
        } catch (Exception e) {
            Map<String, Object> m1 = new HashMap<String, Object>();
            // When the probe fails, each level reports the id field of its getSubUsersStep3 entry
            // as friendsCount, with zero totals and no todayInvest key.
            m1.put("friendsCount", subUsersStep3.get(1).getId());
            m1.put("total", 0);
            m1.put("today", 0);
            data.add(m1);
            Map<String, Object> m2 = new HashMap<String, Object>();
            m2.put("friendsCount", subUsersStep3.get(2).getId());
            m2.put("total", 0);
            m2.put("today", 0);
            data.add(m2);
            Map<String, Object> m3 = new HashMap<String, Object>();
            m3.put("friendsCount", subUsersStep3.get(3).getId());
            m3.put("total", 0);
            m3.put("today", 0);
            data.add(m3);
            return BaseResponse.successWithData(data);
        }

        //第一代
        NftPlayerReport step1 = mapper.statisByStep(tableName, currentPlayer.getSuperTree() + currentPlayer.getId() + "\\_%", currentPlayer.getVipRank() + 1, null);
        // For each level, statisByStep is called with the descendant pattern and the player's
        // vipRank plus the level offset. It runs once with no time for the total and once with the
        // getDayBegin timestamp for today, and a null result or null income becomes 0.
        NftPlayerReport step11 = mapper.statisByStep(tableName, currentPlayer.getSuperTree() + currentPlayer.getId() + "\\_%", currentPlayer.getVipRank() + 1, TimeUtil.getDayBegin().getTime());
        // statisTree takes the pattern without the trailing %. todayInvest carries the id field of
        // its result, or 0 when the result is null.
        NftPlanPlayer today1 = nftPlanPlayerService.statisTree(currentPlayer.getSuperTree() + currentPlayer.getId() + "\\_", currentPlayer.getVipRank() + 1, TimeUtil.getDayBegin().getTime());

        Map<String, Object> m1 = new HashMap<String, Object>();
        m1.put("friendsCount", subUsersStep3.get(1).getId());
        m1.put("total", (step1 != null && step1.getIncome() != null) ? step1.getIncome() : 0);
        m1.put("today", (step11 != null && step11.getIncome() != null) ? step11.getIncome() : 0);
        m1.put("todayInvest", today1 == null ? 0 : today1.getId());

        data.add(m1);
        //第2代
        NftPlayerReport step2 = mapper.statisByStep(tableName, currentPlayer.getSuperTree() + currentPlayer.getId() + "\\_%", currentPlayer.getVipRank() + 2, null);
        // The second level repeats the same three queries with vipRank + 2.
        NftPlayerReport step22 = mapper.statisByStep(tableName, currentPlayer.getSuperTree() + currentPlayer.getId() + "\\_%", currentPlayer.getVipRank() + 2, TimeUtil.getDayBegin().getTime());
        NftPlanPlayer today2 = nftPlanPlayerService.statisTree(currentPlayer.getSuperTree() + currentPlayer.getId() + "\\_", currentPlayer.getVipRank() + 2, TimeUtil.getDayBegin().getTime());

        Map<String, Object> m2 = new HashMap<String, Object>();
        m2.put("friendsCount", subUsersStep3.get(2).getId());
        m2.put("total", (step2 != null && step2.getIncome() != null) ? step2.getIncome() : 0);
        m2.put("today", (step22 != null && step22.getIncome() != null) ? step22.getIncome() : 0);
        m2.put("todayInvest", today2 == null ? 0 : today2.getId());
        data.add(m2);
        //第3代
        NftPlayerReport step3 = mapper.statisByStep(tableName, currentPlayer.getSuperTree() + currentPlayer.getId() + "\\_%", currentPlayer.getVipRank() + 3, null);
        // The third level repeats the same three queries with vipRank + 3.
        NftPlayerReport step33 = mapper.statisByStep(tableName, currentPlayer.getSuperTree() + currentPlayer.getId() + "\\_%", currentPlayer.getVipRank() + 3, TimeUtil.getDayBegin().getTime());
        NftPlanPlayer today3 = nftPlanPlayerService.statisTree(currentPlayer.getSuperTree() + currentPlayer.getId() + "\\_", currentPlayer.getVipRank() + 3, TimeUtil.getDayBegin().getTime());
        Map<String, Object> m3 = new HashMap<String, Object>();
        m3.put("friendsCount", subUsersStep3.get(3).getId());
        m3.put("total", (step3 != null && step3.getIncome() != null) ? step3.getIncome() : 0);
        m3.put("today", (step33 != null && step33.getIncome() != null) ? step33.getIncome() : 0);
        m3.put("todayInvest", today3 == null ? 0 : today3.getId());
        data.add(m3);
        return BaseResponse.successWithData(data);
    }

    /**
     * Picks the table suffix from the superTree path. A path of "_" or "0" uses the player's own
     * id; any other path uses the second element after splitting on "_". For example, "_12_34_"
     * splits into "", "12", "34", giving nft_player_report_12.
     */
    private String getTableName(BallPlayer currentPlayer) {
        String tableSuffix = null;

        if ("_".equals(currentPlayer.getSuperTree()) || "0".equals(currentPlayer.getSuperTree())) {
            tableSuffix = currentPlayer.getId().toString();
        } else {

            String[] split = currentPlayer.getSuperTree().split("_");
            tableSuffix = split[1];

        }
        tableSuffix = BALL_TABLE_NAME + tableSuffix;
        return tableSuffix;
    }

    /**
     * Cached per player id in statisplayerself. total adds the plan income from
     * statisPlayerSelfAll to the loggerBack all-time figure, and today adds the balance-change and
     * loggerBack figures for today. No report table is read.
     */
    @Cacheable(value = "statisplayerself", key = "#currPlayer.id", unless = "#result == null")
    @Override
    public BaseResponse statisPlayerSelf(BallPlayer currPlayer) {
        Map<String, Object> data = new HashMap<>();
        NftPlanPlayer nftPlanPlayer = nftPlanPlayerService.statisPlayerSelfAll(currPlayer);
        long total = nftPlanPlayer.getMoneyIncome();
        total += loggerBackService.statisPlayerAll(currPlayer);
        long today = balanceChangeService.statisPlayerToday(currPlayer);
        today +=  loggerBackService.statisPlayerToday(currPlayer);
        data.put("total", total);
        data.put("today", today);
        return BaseResponse.successWithData(data);
    }

    /**
     * Cached per player id in statisplayerself2 unless the result is null. Sums the income of the
     * player's own rows for all time and from the getDayBegin timestamp. A failed probe or a null
     * sum gives 0.
     */
    @Cacheable(value = "statisplayerself2",key = "#currPlayer.id",unless = "#result == null")
    @Override
    public BaseResponse statisPlayerSelf2(BallPlayer currPlayer) {
        String tableName = getTableName(currPlayer);
        Map<String, Object> data = new HashMap<>();
        try {
            mapper.tableExists(tableName);
        } catch (Exception e) {
            data.put("total", 0);
            data.put("today", 0);
            return BaseResponse.successWithData(data);
        }
        NftPlayerReport nftPlayerReport = mapper.statisSumByPlayer(tableName, currPlayer.getId(), null, null);
        data.put("total", nftPlayerReport != null && nftPlayerReport.getIncome() != null ? nftPlayerReport.getIncome() : 0);
        nftPlayerReport = mapper.statisSumByPlayer(tableName, currPlayer.getId(), TimeUtil.getDayBegin().getTime(), null);
        data.put("today", nftPlayerReport != null && nftPlayerReport.getIncome() != null ? nftPlayerReport.getIncome() : 0);
        return BaseResponse.successWithData(data);
    }

    /**
     * Works like statisPlayerSelf2, but total and todayAll add income, bingo and rebate through
     * UUIDUtil.getIntValue, while today keeps income alone. This method is not cached.
     */
    @Override
    public BaseResponse statisPlayerSelf3(BallPlayer currentPlayer) {
        String tableName = getTableName(currentPlayer);
        Map<String, Object> data = new HashMap<>();
        try {
            mapper.tableExists(tableName);
        } catch (Exception e) {
            data.put("total", 0);
            data.put("todayAll", 0);
            data.put("today", 0);
            return BaseResponse.successWithData(data);
        }
        NftPlayerReport nftPlayerReport = mapper.statisSumByPlayer(tableName, currentPlayer.getId(), null, null);
        if (nftPlayerReport == null) {
            data.put("total", 0);
        } else {
            data.put("total", UUIDUtil.getIntValue(nftPlayerReport.getIncome()) + UUIDUtil.getIntValue(nftPlayerReport.getBingo()) + UUIDUtil.getIntValue(nftPlayerReport.getRebate()));
        }
        nftPlayerReport = mapper.statisSumByPlayer(tableName, currentPlayer.getId(), TimeUtil.getDayBegin().getTime(), null);
        if (nftPlayerReport == null) {
            data.put("today", 0);
            data.put("todayAll", 0);
        } else {
            data.put("todayAll", UUIDUtil.getIntValue(nftPlayerReport.getIncome()) + UUIDUtil.getIntValue(nftPlayerReport.getBingo()) + UUIDUtil.getIntValue(nftPlayerReport.getRebate()));
            data.put("today", UUIDUtil.getIntValue(nftPlayerReport.getIncome()));
        }
        return BaseResponse.successWithData(data);
    }

    /**
     * Builds the same chart as searchByPage, but rows are selected by the descendant pattern
     * instead of a player id. Today's point is kept, so pageSize 7 yields 7 points.
     */
    @Override
    public BaseResponse searchByPageGroup(BallPlayer currentPlayer, Integer pageNo, Integer pageSize) {
        try {
            String tableName = getTableName(currentPlayer);
            Page<NftPlayerReport> page = new Page<>(pageNo, pageSize);
            IPage<NftPlayerReport> pages = mapper.pages(page, tableName, null, currentPlayer.getSuperTree() + currentPlayer.getId() + "\\_%");
            List<NftPlayerReport> records = pages.getRecords();
            Map<Long, NftPlayerReport> lmap = new HashMap<>();
            for (NftPlayerReport item : records) {
                lmap.put(item.getYmdStamp(), item);
            }
            List<Long> times = new ArrayList<>();
            List<Long> values = new ArrayList<>();
            Long now = TimeUtil.getDayBegin().getTime();
            for (int i = pageSize - 1; i >= 0; i--) {
                Long time = now - i * 86400000L;
                times.add(time);
                NftPlayerReport nftPlayerReport = lmap.get(time);

                if (nftPlayerReport == null) {
                    values.add(0L);
                } else {
                    values.add(nftPlayerReport.getIncome());
                }
            }
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("times", times);
            dataMap.put("values", values);
            return BaseResponse.successWithData(dataMap);
        } catch (Exception e) {
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("times", new ArrayList<>());
            dataMap.put("values", new ArrayList<>());
            return BaseResponse.successWithData(dataMap);
        }
    }

}
