package com.evredor.nft.service.nft.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.evredor.nft.bean.dao.BallBalanceChange;
import com.evredor.nft.bean.dao.BallCommissionStrategy;
import com.evredor.nft.bean.dao.BallLoggerBack;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dao.BallSystemConfig;
import com.evredor.nft.bean.dao.NftPlan;
import com.evredor.nft.bean.dao.NftPlanPlayer;
import com.evredor.nft.bean.dao.NftPlayerReport;
import com.evredor.nft.bean.dto.CommissionRules;
import com.evredor.nft.bean.dto.nft.NftPlanRateConfig;
import com.evredor.nft.bean.dto.req.player.MyFriendsSelf;
import com.evredor.nft.bean.dto.resp.BaseResponse;
import com.evredor.nft.bean.dto.resp.SearchResponse;
import com.evredor.nft.mapper.NftPlanPlayerMapper;
import com.evredor.nft.service.IBasePlayerService;
import com.evredor.nft.service.admin.IBallBalanceChangeService;
import com.evredor.nft.service.nft.INftPlanPlayerService;
import com.evredor.nft.service.nft.INftPlanService;
import com.evredor.nft.service.nft.INftPlayerReportService;
import com.evredor.nft.utils.BigDecimalUtil;
import com.evredor.nft.utils.JsonUtil;
import com.evredor.nft.utils.RedisUtil;
import com.evredor.nft.utils.TimeUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class NftPlanPlayerServiceImpl extends ServiceImpl<NftPlanPlayerMapper, NftPlanPlayer>
        implements INftPlanPlayerService {

    private Logger apiLog = LoggerFactory.getLogger("API_LOG");
    public static String[] ORDER_TYPE = new String[]{
            "ND", "NL", "NY"
 };


    @Autowired
    INftPlanService nftPlanService;

    @Autowired
    IBasePlayerService basePlayerService;

    @Autowired
    private IBallBalanceChangeService ballBalanceChangeService;

    @Resource
    INftPlayerReportService nftPlayerReportService;



    /**
     * Pays each commission rule in order: a level 0 rule pays the investor, and every other rule
     * climbs one superior and pays that ancestor. A rule with a rate of 0 or less is skipped
     * without climbing, so the next rule pays the ancestor this one would have reached. The walk
     * stops at the first missing or zero superior id.
     */
    private List<BallLoggerBack> investBack2(BallPlayer player, long income, List<CommissionRules> commissionRules,
                                             BallCommissionStrategy ballCommissionStrategy, List<BallBalanceChange> multBalanceChanges, NftPlanPlayer planPlayer, BallSystemConfig systemConfig) {
        // A snapshot of the investor, kept because player is reassigned while climbing and every
        // record must still name the original source.
        BallPlayer fromPlayer = BallPlayer.builder().username(player.getUsername())
                .vipRank(player.getVipRank())
                .build();
        List<BallLoggerBack> backList = new ArrayList<>();
        for (CommissionRules comm : commissionRules) {
            Double perDouble = TimeUtil.isDouble(comm.getCommission());
            if (perDouble <= 0) {
                continue;
            }
            if (comm.getLevel() == 0) {
                //自己
                bingoTo(fromPlayer,player, ballCommissionStrategy, player, perDouble, backList, multBalanceChanges, income, planPlayer, systemConfig);
            } else {

                if (player.getSuperiorId() == null || player.getSuperiorId() == 0L) {
                    break;
                }

                BallPlayer parentPlayer = basePlayerService.findById(player.getSuperiorId());
                if (parentPlayer == null) {
                    break;
                }
                //找上级 算分
                bingoTo(fromPlayer,player, ballCommissionStrategy, parentPlayer, perDouble, backList, multBalanceChanges, income, planPlayer, systemConfig);
                // The next non-zero level pays the parent of the ancestor just paid.
                player = parentPlayer;
            }

        }
        return backList;
    }

    /**
     * Pays one ancestor a percentage of income. It credits the balance at once, or only logs the
     * rebate for later payout, depending on the strategy and the system switch. It also adds the
     * amount to the daily player report.
     */
    private void bingoTo(BallPlayer fromPlayer,BallPlayer currPlayer, BallCommissionStrategy comm, BallPlayer player, Double perDouble,  List<BallLoggerBack> backList, List<BallBalanceChange> multBalanceChanges, long income, NftPlanPlayer planPlayer, BallSystemConfig systemConfig) {

        // The commission is a percentage, truncated toward zero. Example: commission 5 with income
        // 1234 gives 0.05 * 1234 = 61.7, so 61 is paid.
        Double per = BigDecimalUtil.div(perDouble.doubleValue(), 100D);
        Double mul = BigDecimalUtil.mul(income, per);
        long money = mul.longValue();
        // A zero amount writes no balance change, no rebate log and no report row.
        if (money == 0) {
            return;
        }


        // Automatic payout with the rebate switch off credits the balance now and logs status 2.
        // The other two branches only log status 3 and leave the balance unchanged.
        if (comm.getAutomaticDistribution() == 1 && systemConfig.getSwitchRebate() == 0) {

            // optimistic-lock retry until the balance update succeeds
            while (true) {


                // A null balance or activity counts as 0. The balance and cumulative activity both
                // grow by the same amount.
                long nowBalance = player.getBalance() == null ? 0L : player.getBalance();
                long balanceFinal = nowBalance + money;
                BallPlayer editPlayer = BallPlayer.builder().balance(balanceFinal)
                        .cumulativeActivity((player.getCumulativeActivity() == null ? 0L : player.getCumulativeActivity()) + money).version(player.getVersion())
                        .build();
                editPlayer.setId(player.getId());

                // The update carries the read version. On a conflict the player is reloaded
                // without cache and the sum is recomputed from the fresh balance, so a concurrent
                // change is never overwritten.
                boolean b = basePlayerService.editAndClearCache(editPlayer, player);
                if (b) {
                    multBalanceChanges.add(
                            BallBalanceChange.builder()
                                    .playerId(player.getId())
                                    .accountType(player.getAccountType())
                                    .username(player.getUsername())
                                    .parentId(player.getSuperiorId())
                                    .superTree(player.getSuperTree())
                                    .balanceChangeType(5)
                                    .createdAt(System.currentTimeMillis())
                                    .dnedMoney(editPlayer.getBalance())
                                    .initMoney(player.getBalance())
                                    .changeMoney(money)
                                    .orderNo(planPlayer.getOrderNo())
                                    .build()
                    );

                    BallLoggerBack save = BallLoggerBack.builder()
                            .ymd(TimeUtil.longToStringYmd(System.currentTimeMillis()))
                            .createdAt(System.currentTimeMillis())
                            .startTime(planPlayer.getCreatedAt())
                            .startYmd(TimeUtil.longToStringYmd(planPlayer.getCreatedAt()))
                            .money(money)
                            .type(2)
                            .gameId(TimeUtil.getDayBegin().getTime())
                            .orderNo(planPlayer.getOrderNo())
                            .status(2)
                            .accountType(player.getAccountType())
                            .playerId(player.getId())
                            .playerName(player.getUsername())
                            .superTree(player.getSuperTree())
                            .step(player.getVipRank())
                            .fromName(fromPlayer.getUsername())
                            .fromStep(fromPlayer.getVipRank()-player.getVipRank())
                            .build();

                    String superTree = player.getSuperTree();
                    // superTree lists ancestor ids joined by "_" with a leading "_". In "_12_34_",
                    // split[1] is 12 (top) and split[2] is 34, which becomes the first user. With
                    // one ancestor both names come from split[1].
                    if (!superTree.equals("0") && !superTree.equals("_")) {
                        String[] split = superTree.split("_");

                        try {
                            BallPlayer superPlayer = basePlayerService.findById(Long.parseLong(split[1]));
                            save.setTopUsername(superPlayer.getUsername());
                            if (split.length == 2) {
                                save.setFirstUsername(superPlayer.getUsername());
                            } else if (split.length > 2) {
                                BallPlayer firstPlayer = basePlayerService.findById(Long.parseLong(split[2]));
                                save.setFirstUsername(firstPlayer.getUsername());

                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    backList.add(save);
                    break;
                } else {

                    player = basePlayerService.findByIdNoCache(player.getId());
                }

            }


        } else if (comm.getAutomaticDistribution() == 1 && systemConfig.getSwitchRebate() == 1) {

            BallLoggerBack save = BallLoggerBack.builder()
                    .ymd(TimeUtil.longToStringYmd(System.currentTimeMillis()))
                    .createdAt(System.currentTimeMillis())
                    .startTime(planPlayer.getCreatedAt())
                    .startYmd(TimeUtil.longToStringYmd(planPlayer.getCreatedAt()))
                    .money(money)
                    .gameId(TimeUtil.getDayBegin().getTime())
                    .orderNo(String.valueOf(planPlayer.getOrderNo()))
                    .type(2)
                    .status(3)
                    .accountType(player.getAccountType())
                    .playerId(player.getId())
                    .playerName(player.getUsername())
                    .superTree(player.getSuperTree())
                    .step(player.getVipRank())
                    .fromName(fromPlayer.getUsername())
                    .fromStep(fromPlayer.getVipRank()-player.getVipRank())
                    .build();

            String superTree = player.getSuperTree();
            if (!superTree.equals("0") && !superTree.equals("_")) {
                String[] split = superTree.split("_");

                try {
                    BallPlayer superPlayer = basePlayerService.findById(Long.parseLong(split[1]));
                    save.setTopUsername(superPlayer.getUsername());
                    if (split.length == 2) {
                        save.setFirstUsername(superPlayer.getUsername());
                    } else if (split.length > 2) {
                        BallPlayer firstPlayer = basePlayerService.findById(Long.parseLong(split[2]));
                        save.setFirstUsername(firstPlayer.getUsername());

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            backList.add(save);
        } else {//手动分配

            BallLoggerBack save = BallLoggerBack.builder()
                    .ymd(TimeUtil.longToStringYmd(System.currentTimeMillis()))
                    .createdAt(System.currentTimeMillis())
                    .startTime(planPlayer.getCreatedAt())
                    .startYmd(TimeUtil.longToStringYmd(planPlayer.getCreatedAt()))
                    .money(money)
                    .type(2)
                    .gameId(TimeUtil.getDayBegin().getTime())
                    .orderNo(planPlayer.getOrderNo())
                    .status(3)
                    .accountType(player.getAccountType())
                    .playerId(player.getId())
                    .playerName(player.getUsername())
                    .superTree(player.getSuperTree())
                    .step(player.getVipRank())
                    .fromName(fromPlayer.getUsername())
                    .fromStep(fromPlayer.getVipRank()-player.getVipRank())
                    .build();

            String superTree = player.getSuperTree();
            if (!superTree.equals("0") && !superTree.equals("_")) {
                String[] split = superTree.split("_");

                try {
                    BallPlayer superPlayer = basePlayerService.findById(Long.parseLong(split[1]));
                    save.setTopUsername(superPlayer.getUsername());
                    if (split.length == 2) {
                        save.setFirstUsername(superPlayer.getUsername());
                    } else if (split.length > 2) {
                        BallPlayer firstPlayer = basePlayerService.findById(Long.parseLong(split[2]));
                        save.setFirstUsername(firstPlayer.getUsername());

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            backList.add(save);

        }

        // Report rows use the paid ancestor's id and rank but the plan order's superTree. Version
        // 1 and zero counters are passed along with the rebate amount to mstatis.
        NftPlayerReport playerReport =  NftPlayerReport.builder().playerId(player.getId())
                .playerName(player.getUsername()).version(1)
                .ymdStamp(TimeUtil.getDayBegin().getTime())
                .recharge(0L).income(0L).bingo(0L).withdrawal(0L)
                .rebate(money).superTree(planPlayer.getSuperTree()).step(player.getVipRank()).invest(0L)
                .build();
        nftPlayerReportService.mstatis(player,playerReport);
    }

    /**
     * Settles fixed-term orders of type 1 or 2 that are still open (status 0), past finish_time
     * and with positive income.
     */
    @Override
    public void planTimeout(long curr) {
        QueryWrapper queryWrapper = new QueryWrapper();
        queryWrapper.eq("status", 0);
        queryWrapper.in("type",1,2);
        queryWrapper.lt("finish_time", curr);
        queryWrapper.gt("money_income",0);
        List<NftPlanPlayer> list = list(queryWrapper);

        for (NftPlanPlayer item : list) {
            inverstFinish(item);
        }
    }

    /**
     * Marks the order settled first. The balance is touched only when that status update reports
     * success.
     */
    private void inverstFinish(NftPlanPlayer planPlayer) {

        NftPlanPlayer edit = NftPlanPlayer.builder()
                .status(1)
                .settleTime(System.currentTimeMillis())
                .build();
        edit.setId(planPlayer.getId());

        Boolean isSucc = edit(edit);
        BallPlayer currentPlayer = basePlayerService.findById(planPlayer.getPlayerId());
        if (isSucc) {

            apiLog.info("{}投资到期", planPlayer.getId());

            // Optimistic-lock retry like bingoTo: on a version conflict, reload without cache and
            // recompute.
            while (true) {


                long balanceFinal = currentPlayer.getBalance() + planPlayer.getMoney();

                long changeMoney = planPlayer.getMoney();

                // Income is paid out with the principal only for auto-invest, settle-at-end or
                // msuper orders. Otherwise only the principal returns.
                if (planPlayer.getAutoInvest() == 1 || (planPlayer.getSettleEnd() != null && planPlayer.getSettleEnd() == 1) || planPlayer.getMsuper() == 1) {
                    balanceFinal += planPlayer.getMoneyIncome();
                    changeMoney += planPlayer.getMoneyIncome();
                }

                // Frozen funds drop by exactly what is released, clamped at 0. Example: principal
                // 1000, income 50, frozen 1200 gives balance +1050 and frozen 150.
                long frozen = currentPlayer.getFrozenBet() - planPlayer.getMoney();
                if (planPlayer.getAutoInvest() == 1 || (planPlayer.getSettleEnd() != null && planPlayer.getSettleEnd() == 1) || planPlayer.getMsuper() == 1) {
                    frozen = frozen - planPlayer.getMoneyIncome();
                }
                BallPlayer editCurrency = BallPlayer.builder()
                        .balance(balanceFinal)
                        .frozenBet(frozen < 0 ? 0 : frozen)
                        .version(currentPlayer.getVersion())

                        .build();
                editCurrency.setId(currentPlayer.getId());

                boolean b = basePlayerService.editAndClearCache(editCurrency, currentPlayer);
                if (b) {
                    BallBalanceChange balanceChange = BallBalanceChange.builder().playerId(currentPlayer.getId())
                            .accountType(currentPlayer.getAccountType())
                            .username(currentPlayer.getUsername())
                            .parentId(currentPlayer.getSuperiorId())
                            .superTree(currentPlayer.getSuperTree())
                            .balanceChangeType(9)
                            .createdAt(System.currentTimeMillis())
                            .dnedMoney(editCurrency.getBalance())
                            .initMoney(currentPlayer.getBalance())
                            .changeMoney(changeMoney)
                            .orderNo(planPlayer.getOrderNo())
                            .build();

                    ballBalanceChangeService.insert(balanceChange);

                    return;
                } else {
                    currentPlayer = basePlayerService.findByIdNoCache(currentPlayer.getId());
                }
            }
        }
    }


    /**
     * Settles open periodical orders (type 0) past finish_time.
     */
    @Override
    public void planPeriodicalTimeout(long curr) {


        List<NftPlan> allReal = nftPlanService.findAllReal();
        Map<Long, Map<Integer, NftPlanRateConfig>> planMap = new HashMap<>();
        for (NftPlan item : allReal) {
            try {
                List<NftPlanRateConfig> nftPlanRateConfigs = JsonUtil.fromJsonToList(item.getRateConfig(), NftPlanRateConfig.class);

                Map<Integer, NftPlanRateConfig> configMap = new HashMap<>();
                for (NftPlanRateConfig itemc : nftPlanRateConfigs) {
                    configMap.put(itemc.getDays(), itemc);
                }
                planMap.put(item.getId(), configMap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        QueryWrapper queryWrapper = new QueryWrapper();
        queryWrapper.eq("status", 0);
        queryWrapper.eq("type", 0);
        queryWrapper.lt("finish_time", curr);
        List<NftPlanPlayer> list = list(queryWrapper);

        int i = 0;
        for (NftPlanPlayer item : list) {
            // Orders younger than days full days are skipped even after finish_time. For example,
            // 7 days is 604,800,000 ms from createdAt.
            long time = item.getDays() * 86400000L;
            if (System.currentTimeMillis() - item.getCreatedAt() < time) {
                continue;
            }
            // A failure in one order is printed and does not stop the rest.
            try {
                settleDay(item, true);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Writes only the status column. Other fields of the argument are ignored.
     */
    @Override
    public Boolean status(NftPlanPlayer ballPlayer) {
        NftPlanPlayer edit = NftPlanPlayer.builder()
                .status(ballPlayer.getStatus())
                .build();
        edit.setId(ballPlayer.getId());
        return updateById(edit);
    }

    @Autowired
    private RedisUtil redisUtil;

    /**
     * Returns true when the key is already taken, so the caller should back off. It returns false
     * only to the one caller whose incr reached 1. The key expires 3 seconds after the last incr.
     */
    @Override
    public boolean syncLock(String key) {

        Object o1 = redisUtil.get(key);
        if (o1 != null) {
            return true;
        }
        // incr covers the race where two callers both saw no key: only the first gets 1.
        long incr = redisUtil.incr(key, 1L);
        redisUtil.expire(key, 3L);
        if (incr > 1) {
            return true;
        }
        return false;
    }


    /**
     * Orders with periodical 0 are never removed, yet true is still returned.
     */
    @Override
    public Boolean delete(Long id) {

        NftPlanPlayer byId = getById(id);

        if (byId.getPeriodical() == 0) {
            return true;
        }
        Boolean delete = removeById(id);

        return delete;
    }

    @Override
    public List<NftPlanPlayer> findAllDeposit(Integer type) {

        QueryWrapper queryWrapper = new QueryWrapper();
        queryWrapper.eq("status", 1);
        queryWrapper.eq("type", type);

       return list(queryWrapper);
    }

    /**
     * Sums principal and income per status. Locked money counts only status 0, and with no orders
     * all three totals are 0.
     */
    @Override
    public BaseResponse myStatis(BallPlayer currentPlayer) {

        QueryWrapper queryWrapper = new QueryWrapper();
        queryWrapper.select("sum(money) money,sum(money_income) money_income,status");

        queryWrapper.groupBy("status");
        queryWrapper.eq("player_id", currentPlayer.getId());

        List<NftPlanPlayer> list = list(queryWrapper);
        Map<String,Object> dataMap = new HashMap<>();

       Long totalMoney = 0L;
       Long totalMoneyIncome = 0L;
       Long totalMoneyLock = 0L;
        for (NftPlanPlayer item : list) {
            if(item.getStatus() == 0){
                totalMoneyLock+= item.getMoney();

            }
            totalMoney+= item.getMoney();
            totalMoneyIncome+= item.getMoneyIncome();
        }

        dataMap.put("totalMoney",totalMoney);
        dataMap.put("totalMoneyIncome",totalMoneyIncome);
        dataMap.put("totalMoneyLock",totalMoneyLock);
        return BaseResponse.successWithData(dataMap);
    }

    /**
     * Lists the player's own orders with positive income, newest first.
     */
    @Override
    public BaseResponse playerSelf(MyFriendsSelf myFriendsSelf, BallPlayer currentPlayer, Integer pageNo, Integer pageSize) {

        SearchResponse<NftPlanPlayer> response = new SearchResponse<>();
        Page<NftPlanPlayer> page = new Page(pageNo, pageSize);
        QueryWrapper<NftPlanPlayer> query = new QueryWrapper();
        query.eq("player_id", currentPlayer.getId());
        query.gt("money_income", 0);
        query.orderByDesc("id");


        IPage<NftPlanPlayer> pages = page(page, query);

        response.setPageNo(pages.getCurrent());
        response.setPageSize(pages.getSize());
        response.setTotalCount(pages.getTotal());
        response.setTotalPage(pages.getPages());
        response.setResults(pages.getRecords());
        return BaseResponse.successWithData(response);
    }

    /**
     * Lists the orders of every descendant of the player, filtered by cid and limited to positive
     * income.
     */
    @Override
    public BaseResponse playerFriends(MyFriendsSelf myFriendsSelf, BallPlayer currentPlayer, Integer pageNo, Integer pageSize) {

        SearchResponse<NftPlanPlayer> response = new SearchResponse<>();
        Page<NftPlanPlayer> page = new Page(pageNo, pageSize);
        QueryWrapper<NftPlanPlayer> query = new QueryWrapper();
        query.eq("cid", myFriendsSelf.getCid());
            // "_" is a LIKE wildcard, so the separator after the id is escaped. This keeps id 9
            // from matching id 90. Example: superTree "_5_" and id 9 match trees starting "_5_9_".
            query.likeRight("super_tree",currentPlayer.getSuperTree()+currentPlayer.getId()+"\\_");
        query.gt("money_income", 0);
        query.orderByDesc("id");


        IPage<NftPlanPlayer> pages = page(page, query);

        response.setPageNo(pages.getCurrent());
        response.setPageSize(pages.getSize());
        response.setTotalCount(pages.getTotal());
        response.setTotalPage(pages.getPages());
        response.setResults(pages.getRecords());
        return BaseResponse.successWithData(response);
    }

    /**
     * type indexes ORDER_TYPE and must be 0, 1 or 2. The number is the prefix, then the timestamp,
     * then a random suffix.
     */
    @Override
    public String createOrderno(int type) {

        return ORDER_TYPE[type] + TimeUtil.dateFormat(new Date(), "YYMMddHHmmss")+ TimeUtil.getRandomNum(1,99999);
    }

    /**
     * Walks matching orders in pages of 1000 until a page comes back empty. Each order is settled
     * separately, so one failure does not stop the rest.
     */
    @Override
    public void everyMinsIncome(long curr) {
        int pageNo = 1;

        while(true){
            SearchResponse<NftPlanPlayer> search = search(NftPlanPlayer.builder().status(0).type(-1).investNext(curr).build(), pageNo++, 1000);
            List<NftPlanPlayer> results = search.getResults();
            if (results == null || results.isEmpty() || results.get(0) == null) {
                return;
            }
            for (NftPlanPlayer item : results) {

                try {
                    settleDay(item, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

    }


    /**
     * synchronized only serialises calls within this service instance. Only type 2 orders in
     * status 3 can be cancelled.
     */
    @Override
    public synchronized BaseResponse cancelOrder(Long id) {

        NftPlanPlayer planPlayer = getById(id);
        if(planPlayer.getType()!=2){
            return BaseResponse.failedWithMsg("not yeb order");
        }
        if(planPlayer.getStatus()!=3){
            return BaseResponse.failedWithMsg("order status error");
        }
        NftPlanPlayer edit = NftPlanPlayer.builder()
                .status(1)
                .settleTime(System.currentTimeMillis())
                .build();
        edit.setId(planPlayer.getId());

        Boolean isSucc = edit(edit);
        BallPlayer currentPlayer = basePlayerService.findById(planPlayer.getPlayerId());
        if (isSucc) {
            while (true) {



                // Only the principal returns to the balance. Frozen still drops by the income too
                // for auto-invest, settle-at-end or msuper orders, clamped at 0.
                long frozen = currentPlayer.getFrozenBet() - planPlayer.getMoney();
                if (planPlayer.getAutoInvest() == 1 || (planPlayer.getSettleEnd() != null && planPlayer.getSettleEnd() == 1) || planPlayer.getMsuper() == 1) {
                    frozen = frozen - planPlayer.getMoneyIncome();
                }
                BallPlayer editCurrency = BallPlayer.builder()
                        .balance(currentPlayer.getBalance() + planPlayer.getMoney())
                        .frozenBet(frozen < 0 ? 0 : frozen)

                        .version(currentPlayer.getVersion())

                        .build();
                editCurrency.setId(currentPlayer.getId());

                boolean b = basePlayerService.editAndClearCache(editCurrency, currentPlayer);
                if (b) {
                    BallBalanceChange balanceChange = BallBalanceChange.builder().playerId(currentPlayer.getId())
                            .accountType(currentPlayer.getAccountType())
                            .username(currentPlayer.getUsername())
                            .parentId(currentPlayer.getSuperiorId())
                            .superTree(currentPlayer.getSuperTree())
                            .balanceChangeType(9)
                            .createdAt(System.currentTimeMillis())
                            .dnedMoney(editCurrency.getBalance())
                            .initMoney(currentPlayer.getBalance())
                            .changeMoney(planPlayer.getMoney())
                            .orderNo(planPlayer.getOrderNo())
                            .build();

                    ballBalanceChangeService.insert(balanceChange);

                    break;
                } else {
                    currentPlayer = basePlayerService.findByIdNoCache(currentPlayer.getId());
                }
            }
        }


        return BaseResponse.SUCCESS;

    }


}
