package com.evredor.nft.service.nft.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.evredor.nft.bean.dao.BallBalanceChange;
import com.evredor.nft.bean.dao.BallCommissionStrategy;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dao.BallProxyLogger;
import com.evredor.nft.bean.dao.BallSystemConfig;
import com.evredor.nft.bean.dao.NftLoggerPlanIncome;
import com.evredor.nft.bean.dao.NftPlan;
import com.evredor.nft.bean.dao.NftPlanItem;
import com.evredor.nft.bean.dao.NftPlanPlayer;
import com.evredor.nft.bean.dao.NftPlayerReport;
import com.evredor.nft.bean.dto.nft.NftPlanRateConfig;
import com.evredor.nft.bean.dto.req.admin.QueryActivePlayerRequest;
import com.evredor.nft.bean.dto.req.player.SimCurrencyDelRequest;
import com.evredor.nft.bean.dto.req.player.nft.InvestItemRequest;
import com.evredor.nft.bean.dto.resp.BaseResponse;
import com.evredor.nft.contant.ColumnsContant;
import com.evredor.nft.mapper.NftPlanPlayerMapper;
import com.evredor.nft.service.IBasePlayerService;
import com.evredor.nft.service.admin.IBallBalanceChangeService;
import com.evredor.nft.service.admin.IBallCommissionStrategyService;
import com.evredor.nft.service.admin.IBallPlayerService;
import com.evredor.nft.service.admin.IBallSystemConfigService;
import com.evredor.nft.service.nft.INftLoggerPlanIncomeService;
import com.evredor.nft.service.nft.INftLoggerPlayerActiveService;
import com.evredor.nft.service.nft.INftPlanPlayerService;
import com.evredor.nft.service.nft.INftPlanService;
import com.evredor.nft.service.nft.INftPlayerReportService;
import com.evredor.nft.service.nft.uni.NftPlanItemService;
import com.evredor.nft.utils.BigDecimalUtil;
import com.evredor.nft.utils.JsonUtil;
import com.evredor.nft.utils.ResponseMessageUtil;
import com.evredor.nft.utils.TimeUtil;

import java.io.IOException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class NftPlanPlayerServiceImpl extends ServiceImpl<NftPlanPlayerMapper, NftPlanPlayer> implements INftPlanPlayerService {

    @Autowired
    INftPlanService nftPlanService;

    @Autowired
    IBasePlayerService basePlayerService;

    @Autowired
    private IBallBalanceChangeService ballBalanceChangeService;

    @Resource
    INftPlayerReportService nftPlayerReportService;

    @Resource
    IBallCommissionStrategyService commissionStrategyService;

    @Resource
    IBallSystemConfigService systemConfigService;

    @Resource
    INftLoggerPlanIncomeService nftLoggerPlanIncomeService;

    @Resource
    INftLoggerPlayerActiveService nftLoggerPlayerActiveService;

    @Resource
    IBallPlayerService ballPlayerService;

    @Resource
    NftPlanItemService nftPlanItemService;

    @Override
    public BaseResponse itemHasQuantity(BallPlayer currentPlayer, InvestItemRequest investRequest) {
        NftPlan plan = nftPlanService.findById(investRequest.getPlanId());
        List<NftPlanRateConfig> nftPlanRateConfig = null;
        try {
            nftPlanRateConfig = JsonUtil.fromJsonToList(plan.getRateConfig(), NftPlanRateConfig.class);
        } catch (IOException e) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "planDisabled"));
        }
        Map<Integer, NftPlanRateConfig> plansMap = new HashMap<>();
        NftPlanRateConfig planConfig = null;
        // With no item id in the request, planConfig stays null and the call fails with "error".
        // The loop does not stop at a match, so plansMap ends up holding every config.
        if (investRequest.getId() != null) {
            for(NftPlanRateConfig item : nftPlanRateConfig) {
                if(investRequest.getId().equals(item.getId())) {
                    planConfig = item;
                }
                plansMap.put(item.getId(), item);
            }
        }
        if (planConfig == null) {
            return BaseResponse.failedWithMsg("error");
        }
        // The quota is only computed when the config sets maxInvest and hasLimit applies to this
        // player. Otherwise plain SUCCESS is returned with no data.
        if (planConfig.getMaxInvest() != null && hasLimit(planConfig, currentPlayer.getUsername())){
            Map<Integer, Integer> investedMap = new HashMap<>();
            int invests = statisPlayerInvestting(currentPlayer, planConfig, investedMap, null, null);
            Map<String, Object> data = new HashMap<>();
            data.put("total", planConfig.getMaxInvest());
            // A player past the cap is reported as 0 left, never negative. For example, maxInvest
            // 5 with 7 counted gives -2, shown as 0.
            int count = planConfig.getMaxInvest() - invests;
            data.put("current", count < 0 ? 0: count);
            //已购买过关联商品时，按活跃天数决定是否可以再买
            if (!StringUtils.isBlank(planConfig.getIds())){
                // If the player already holds an item from the related ids, the quota above is
                // replaced. One purchase is allowed once the active days since that item's
                // creation reach activeDay; otherwise none.
                NftPlanItem one = nftPlanItemService.findOne(currentPlayer.getId(), planConfig.getIds());
                if (one != null) {
                    int actived = nftLoggerPlayerActiveService.totalActived(currentPlayer, one.getCreatedAt());
                    boolean canBuy = actived >= planConfig.getActiveDay();
                    if (canBuy){
                        data.put("current", 1);
                        data.put("total", 1);
                    }else{
                        data.put("current", 0);
                    }
                }
            }
            return BaseResponse.successWithData(data);
        }
        return BaseResponse.SUCCESS;
    }

    @Override
    public BaseResponse betPre(BallPlayer currentPlayer, InvestItemRequest investRequest) {
        Map<String, Object> data = new HashMap<>();
        // Both flags start at 1, meaning the rule passed. Each is set to 0 only when a limited
        // player falls short.
        data.put("inDays", 1);
        data.put("groups", 1);
        NftPlan plan = nftPlanService.findById(investRequest.getPlanId());
        List<NftPlanRateConfig> nftPlanRateConfig = null;
        try {
            nftPlanRateConfig = JsonUtil.fromJsonToList(plan.getRateConfig(), NftPlanRateConfig.class);
        } catch (IOException e) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "planDisabled"));
        }
        NftPlanRateConfig planConfig = null;
        if(investRequest.getId() != null) {
            for(NftPlanRateConfig item : nftPlanRateConfig) {
                if(investRequest.getId().equals(item.getId())) {
                    planConfig = item;
                    break;
                }
            }
        }
        if(planConfig == null) {
            return BaseResponse.failedWithMsg("error");
        }
        BallSystemConfig systemConfig = systemConfigService.getSystemConfig();
        boolean hasLimit = hasLimit(planConfig, currentPlayer.getUsername());
        if(hasLimit){
            // The inDays rule is skipped when it is null or zero. Otherwise it fails when the
            // config asks for more days than queryPlayerInDays reports.
            if(planConfig.getInDays() != null && planConfig.getInDays() > 0) {
                int days = queryPlayerInDays(currentPlayer);
                if (planConfig.getInDays() > days) {
                    data.put("inDays", 0);
                }
            }
            // The subPlayer rule is also skipped when null or zero. It is compared with the count
            // returned by statisSubsRecharge for this player.
            if(planConfig.getSubPlayer() != null && planConfig.getSubPlayer() > 0) {
                int subs = ballPlayerService.statisSubsRecharge(currentPlayer, systemConfig);
                if (planConfig.getSubPlayer() > subs) {
                    data.put("groups", 0);
                }
            }
        }
        return BaseResponse.successWithData(data);
    }

    @Override
    public BaseResponse itemsHasQuantity(BallPlayer currentPlayer, SimCurrencyDelRequest investRequest) {
        NftPlan plan = nftPlanService.findById(investRequest.getId());
        List<NftPlanRateConfig> nftPlanRateConfig = null;
        try {
            nftPlanRateConfig = JsonUtil.fromJsonToList(plan.getRateConfig(), NftPlanRateConfig.class);
        } catch (IOException e) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "planDisabled"));
        }
        Map<String, Map<String, Integer>> mapData = new HashMap<>();
        for(NftPlanRateConfig item : nftPlanRateConfig) {
            // The key joins days, rate and fixed with no separator. For example, days 30, rate
            // "1.5" and fixed "0" give "301.50". Player orders are matched to configs through the
            // same key.
            String key = "" + item.getDays() + item.getRate() + item.getFixed();
            Map<String, Integer> tm = new HashMap<>();
            tm.put("total", item.getMaxInvest());
            tm.put("current", 0);
            tm.put("id", item.getId());
            // Configs that build the same key overwrite each other, so the last one wins along
            // with its id and total.
            mapData.put(key, tm);
        }
        QueryWrapper queryWrapper = new QueryWrapper();
        queryWrapper.eq("player_id", currentPlayer.getId());
        // Only orders with status 0 are counted. Orders whose key matches no config are ignored.
        queryWrapper.eq("status", 0);
        List<NftPlanPlayer> plans = this.list(queryWrapper);
        for(NftPlanPlayer item : plans){
            String key = "" + item.getDays() + item.getRate() + item.getFixed();
            Map<String, Integer> stringIntegerMap = mapData.get(key);
            if (stringIntegerMap != null) {
                stringIntegerMap.put("current", stringIntegerMap.get("current") + 1);
            }
        }
        // Only the values are returned, so callers tell entries apart by the "id" field, not by
        // the key.
        return BaseResponse.successWithData(mapData.values());
    }

    private QueryWrapper<NftPlanPlayer> createQuery4(QueryActivePlayerRequest queryParam, BallPlayer player, BallSystemConfig systemConfig) {
        QueryWrapper<NftPlanPlayer> query = new QueryWrapper<>();
        // Only these columns are loaded. Every other field on the returned rows stays unset.
        query.select("id,player_id,money,created_at,days");
        query.in("status", 0,1,3);
        String timeQuery = ColumnsContant.CREATED_AT;
        // The B start date takes precedence. The R start date is used only when B is empty, so at
        // most one lower bound is applied.
        if (!StringUtils.isEmpty(queryParam.getBbegin())) {
            try {
                // A date that fails to parse is only printed. The bound is dropped and the query
                // widens instead of failing.
                query.gt(timeQuery, TimeUtil.stringToTimeStamp(queryParam.getBbegin(), "yyyy-MM-dd"));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else if (!StringUtils.isEmpty(queryParam.getRbegin())) {
            try {
                query.gt(timeQuery, TimeUtil.stringToTimeStamp(queryParam.getRbegin(), "yyyy-MM-dd"));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        if(!StringUtils.isEmpty(queryParam.getBend())) {
            try {
                // Adding one day in milliseconds makes the end date inclusive. For example, an end
                // day yields "created_at < next day's midnight".
                query.lt(timeQuery, TimeUtil.stringToTimeStamp(queryParam.getBend(), "yyyy-MM-dd") + 86400000L);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else if (!StringUtils.isEmpty(queryParam.getRend())) {
            try {
                query.lt(timeQuery, TimeUtil.stringToTimeStamp(queryParam.getRend(), "yyyy-MM-dd") + 86400000L);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // The escaped underscore makes LIKE treat it literally, so the prefix matches only
        // descendants in the tree. The player's own orders are not included.
        query.likeRight("super_tree", player.getSuperTree() + player.getId() + "\\_");
        return query;
    }

    private void incomeRepaired2(NftPlanPlayer planPlayer, long incomel, NftPlanRateConfig planRateConfig, BallSystemConfig systemConfig) {
        NftPlanPlayer edit = NftPlanPlayer.builder().build();
        // Income accumulates on the order first. If this edit fails, no log, report, commission or
        // player credit follows.
        edit.setMoneyIncome(incomel + planPlayer.getMoneyIncome());
        edit.setId(planPlayer.getId());
        Boolean isSucc = this.edit(edit);
        if (isSucc) {
            BallPlayer currentPlayer = basePlayerService.findById(planPlayer.getPlayerId());
            // orderMoney here includes interest already accrued. incomeRepaired1 logs the
            // principal only.
            NftLoggerPlanIncome loggerPlanIncome = NftLoggerPlanIncome.builder().playerId(currentPlayer.getId()).playerName(currentPlayer.getUsername())
                    .parentId(currentPlayer.getSuperiorId()).superTree(currentPlayer.getSuperTree()).money(incomel)
                    .orderMoney(planPlayer.getMoney() + planPlayer.getMoneyIncome()).orderNo(planPlayer.getOrderNo()).createdAt(System.currentTimeMillis())
                    .planId(planPlayer.getPlanId()).orderId(planPlayer.getId())
                    .rate(planRateConfig.getRate().toString())
                    .fixed(BigDecimalUtil.objToInt(planRateConfig.getFixed()) + "")
                    .build();
            nftLoggerPlanIncomeService.insert(loggerPlanIncome);

            NftPlayerReport playerReport = NftPlayerReport.builder().playerId(currentPlayer.getId()).playerName(currentPlayer.getUsername())
                    .version(1).ymdStamp(TimeUtil.getDayBegin().getTime()).recharge(0l)
                    .income(incomel).bingo(0l).withdrawal(0l).rebate(0l).superTree(currentPlayer.getSuperTree())
                    .step(currentPlayer.getVipRank()).invest(0l)
                    .build();
            // The report, income log and commission run once, before the player update. The retry
            // loop below does not repeat them.
            nftPlayerReportService.mstatis(currentPlayer, playerReport);
            List<BallCommissionStrategy> commissionStrategies = commissionStrategyService.findByType(2);
            this.investBack(currentPlayer, incomel, commissionStrategies, planPlayer, systemConfig);
            // This is an optimistic-lock retry that credits frozenBet, not balance, and writes no
            // balance-change record. On a version conflict the player is re-read without cache and
            // the update retried, with no retry limit.
            while (true){
                BallPlayer editPlayer = BallPlayer.builder().frozenBet(currentPlayer.getFrozenBet() + incomel)
                        .lastInvestTime(System.currentTimeMillis()).build();
                editPlayer.setVersion(currentPlayer.getVersion());
                editPlayer.setId(currentPlayer.getId());
                boolean b = basePlayerService.editAndClearCache(editPlayer, currentPlayer);
                if(b){
                    break;
                }
                currentPlayer = basePlayerService.findByIdNoCache(currentPlayer.getId());
            }
        }
    }

    /**
     * 利息结算
     * @param planPlayer
     * @param incomel
     */
    private void incomeRepaired1(NftPlanPlayer planPlayer, long incomel, NftPlanRateConfig planRateConfig, BallSystemConfig systemConfig) {
        // If this edit fails, the player is not credited and nothing is logged.
        NftPlanPlayer edit = NftPlanPlayer.builder().moneyIncome(incomel + planPlayer.getMoneyIncome()).build();
        edit.setId(planPlayer.getId());
        Boolean isSucc = this.edit(edit);
        // The strategies are fetched even when the order update failed.
        List<BallCommissionStrategy> commissionStrategies = commissionStrategyService.findByType(2);
        if (isSucc) {
            BallPlayer currentPlayer = basePlayerService.findById(planPlayer.getPlayerId());
            // This credits balance, retrying on version conflict with an uncached re-read and no
            // limit. All records are written inside the success branch, so each is written exactly
            // once however many retries occur.
            while (true){
                BallPlayer editCurrency = BallPlayer.builder().balance(currentPlayer.getBalance() + incomel)
                        .version(currentPlayer.getVersion()).lastInvestTime(System.currentTimeMillis()).build();
                editCurrency.setId(currentPlayer.getId());
                boolean b = basePlayerService.editAndClearCache(editCurrency, currentPlayer);
                if(b){
                    // initMoney is the balance before the credit and dnedMoney the balance after
                    // it. For example, balance 1000 with income 50 logs 1000, 1050 and a change of
                    // 50.
                    BallBalanceChange balanceChange = BallBalanceChange.builder().playerId(currentPlayer.getId())
                            .accountType(currentPlayer.getAccountType()).username(currentPlayer.getUsername())
                            .parentId(currentPlayer.getSuperiorId()).superTree(currentPlayer.getSuperTree())
                            .balanceChangeType(4)
                            .createdAt(System.currentTimeMillis()).dnedMoney(editCurrency.getBalance())
                            .initMoney(currentPlayer.getBalance()).changeMoney(incomel).orderNo(planPlayer.getOrderNo())
                            .build();
                    ballBalanceChangeService.insert(balanceChange);

                    NftLoggerPlanIncome loggerPlanIncome = NftLoggerPlanIncome.builder().playerId(currentPlayer.getId()).playerName(currentPlayer.getUsername())
                            .parentId(currentPlayer.getSuperiorId()).superTree(currentPlayer.getSuperTree()).money(incomel)
                            .orderMoney(planPlayer.getMoney()).orderNo(planPlayer.getOrderNo()).createdAt(System.currentTimeMillis())
                            .planId(planPlayer.getPlanId()).orderId(planPlayer.getId())
                            .rate(planRateConfig.getRate().toString())
                            .fixed(BigDecimalUtil.objToInt(planRateConfig.getFixed()) + "")
                            .build();
                    nftLoggerPlanIncomeService.insert(loggerPlanIncome);

                    NftPlayerReport playerReport = NftPlayerReport.builder().playerId(currentPlayer.getId()).playerName(currentPlayer.getUsername())
                            .version(1).ymdStamp(TimeUtil.getDayBegin().getTime()).recharge(0l)
                            .income(incomel).bingo(0l).withdrawal(0l).rebate(0l).superTree(currentPlayer.getSuperTree())
                            .step(currentPlayer.getVipRank()).invest(0l)
                            .build();
                    nftPlayerReportService.mstatis(currentPlayer, playerReport);

                    this.investBack(currentPlayer, incomel, commissionStrategies, planPlayer, systemConfig);
                    break;
                }
                currentPlayer = basePlayerService.findByIdNoCache(currentPlayer.getId());
            }
        }
    }

    private QueryWrapper<NftPlanPlayer> createQuery(BallProxyLogger queryParam, BallPlayer proxyUser, BallSystemConfig systemConfig) {
        QueryWrapper<NftPlanPlayer> query = new QueryWrapper<>();

        // A null level puts no depth limit on the descendants matched.
        if (queryParam.getLevel() == null) {
            // With self 1 the proxy's own orders are included alongside its descendants' orders;
            // any other value gives descendants only.
            if (queryParam.getSelf() == 1) {
                query.and(wrapper -> wrapper.eq("player_id", proxyUser.getId()).or()
                        .likeRight("super_tree", proxyUser.getSuperTree() + proxyUser.getId() + "\\_")
                );
            } else {
                query.likeRight("super_tree", proxyUser.getSuperTree() + proxyUser.getId() + "\\_");
            }
        } else {
            if (queryParam.getSelf() == 1) {
                query.and(wrapper -> wrapper.eq("player_id", proxyUser.getId()).or()
                        .likeRight("super_tree", proxyUser.getSuperTree() + proxyUser.getId() + "\\_")
                );
                // Depth is bounded by step relative to the proxy's own rank. For example, vipRank
                // 2 and level 3 keep steps up to 5.
                query.le("step", proxyUser.getVipRank() + queryParam.getLevel());
            } else {
                query.likeRight("super_tree", proxyUser.getSuperTree() + proxyUser.getId() + "\\_");
                query.le("step", proxyUser.getVipRank() + queryParam.getLevel());
            }
        }
        String timeQuery = ColumnsContant.CREATED_AT;
        if (!StringUtils.isEmpty(queryParam.getBegin())) {
            try {
                // The begin bound is strict, so a record stamped exactly at midnight of the begin
                // day is excluded.
                query.gt(timeQuery, TimeUtil.stringToTimeStamp(queryParam.getBegin(), "yyyy-MM-dd"));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if(!StringUtils.isEmpty(queryParam.getEnd())) {
            try {
                // The end date is inclusive through the whole day, because the bound is the next
                // day's midnight.
                query.lt(timeQuery, TimeUtil.stringToTimeStamp(queryParam.getEnd(), "yyyy-MM-dd") + 86400000L);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return query;
    }
}
