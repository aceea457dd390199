/*
 * Manages investment plans stored as NftPlan rows through MyBatis-Plus, where each plan keeps its
 * tiers as a JSON list of NftPlanRateConfig in the rateConfig column. Admin writes (insert, edit,
 * delete, status) number the tiers by position and clear the Redis keys behind findAll's
 * per-player cache. findAll and findOneYu rebuild a per-player view by filtering and annotating
 * tiers, then write the result back into the returned entity only. Batch methods rewrite stored
 * figures for every plan with random increments or decrements. A ten-entry ranking is kept in
 * Redis until day end.
 */
package com.evredor.nft.service.nft.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dao.BallSystemConfig;
import com.evredor.nft.bean.dao.NftPlan;
import com.evredor.nft.bean.dao.NftPlanApply;
import com.evredor.nft.bean.dao.NftPlanItem;
import com.evredor.nft.bean.dao.NftPlanPlayer;
import com.evredor.nft.bean.dao.NftYeb;
import com.evredor.nft.bean.dto.nft.NftPlanRateConfig;
import com.evredor.nft.bean.dto.resp.BaseResponse;
import com.evredor.nft.bean.dto.resp.SearchResponse;
import com.evredor.nft.bean.dto.resp.player.PlanPlayerRank;
import com.evredor.nft.contant.CommonContant;
import com.evredor.nft.mapper.NftPlanMapper;
import com.evredor.nft.service.admin.IBallApiConfigService;
import com.evredor.nft.service.admin.IBallPlayerService;
import com.evredor.nft.service.admin.IBallSystemConfigService;
import com.evredor.nft.service.nft.INftLoggerPlayerActiveService;
import com.evredor.nft.service.nft.INftPlanPlayerService;
import com.evredor.nft.service.nft.INftPlanService;
import com.evredor.nft.service.nft.uni.NftPlanApplyService;
import com.evredor.nft.service.nft.uni.NftPlanItemService;
import com.evredor.nft.service.yeb.NftYebService;
import com.evredor.nft.utils.BigDecimalUtil;
import com.evredor.nft.utils.JsonUtil;
import com.evredor.nft.utils.RedisUtil;
import com.evredor.nft.utils.TimeUtil;
import com.evredor.nft.utils.UUIDUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 服务实现类
 * </p>
 *
 */
@Service
public class NftPlanServiceImpl extends ServiceImpl<NftPlanMapper, NftPlan> implements INftPlanService {
    @Resource
    IBallSystemConfigService systemConfigService;
    @Resource
    INftPlanPlayerService nftPlanPlayerService;
    @Resource
    private RedisUtil redisUtil;
    @Resource
    private IBallApiConfigService apiConfigService;
    @Resource
    NftPlanItemService nftPlanItemService;
    @Resource
    private INftLoggerPlayerActiveService nftLoggerPlayerActiveService;
    @Resource
    private NftPlanApplyService nftPlanApplyService;
    @Resource
    private IBallPlayerService ballPlayerService;
    @Resource
    NftYebService yebService;

    /**
     * Filters only on status when it is non-null, then copies MyBatis-Plus page metadata into the
     * response; e.g. 25 matching rows with pageSize 10 give totalPage 3.
     */
    @Override
    public SearchResponse<NftPlan> search(NftPlan queryParam, Integer pageNo, Integer pageSize) {
        SearchResponse<NftPlan> response = new SearchResponse<>();
        // MyBatis-Plus page numbers start at 1.
        Page<NftPlan> page = new Page<>(pageNo, pageSize);
        QueryWrapper<NftPlan> query = new QueryWrapper<>();
        if (queryParam.getStatus() != null) {
            query.eq("status", queryParam.getStatus());
        }
        IPage<NftPlan> pages = this.page(page, query);


        response.setPageNo(pages.getCurrent());
        response.setPageSize(pages.getSize());
        response.setTotalCount(pages.getTotal());
        response.setTotalPage(pages.getPages());
        response.setResults(pages.getRecords());
        return response;
    }

    @Override
    public NftPlan insert(NftPlan nftPlan) {
        // New plans start active (status 1) regardless of the submitted status.
        nftPlan.setStatus(1);
        nftPlan.setCreatedAt(System.currentTimeMillis());
        int id = 0;
        // Tier ids are positional: the first tier gets 0, the next 1, and so on. edit compares
        // tiers by this same position, and combo ids in findAll refer to these numbers.
        for (NftPlanRateConfig item : nftPlan.getOdds()) {
            item.setId(id++);
        }
        // If serialization fails, the exception is swallowed and rateConfig keeps whatever value
        // the object already had.
        try {
            nftPlan.setRateConfig(JsonUtil.toJson(nftPlan.getOdds()));
        } catch (JsonProcessingException e) {

        }
        // moneyCurrent starts at moneyInit; inverstRange grows it later.
        nftPlan.setMoneyCurrent(nftPlan.getMoneyInit());

        boolean save = this.save(nftPlan);
        // The cache is cleared only on a successful save, so every player's cached findAll list is
        // rebuilt on the next call.
        if (save)
            clearCache();
        return nftPlan;
    }

    @Override
    public Boolean delete(Long id) {
        // Removes only the plan row; clearCache runs only when a row was deleted.
        boolean b = this.removeById(id);
        if (b) {
            clearCache();
        }
        return b;
    }

    @Override
    public Boolean edit(NftPlan nftPlan) {
        try {
            // Tiers are renumbered only when odds is supplied; otherwise the stored rateConfig is
            // not replaced.
            if (nftPlan.getOdds() != null) {
                int id = 0;
                for (NftPlanRateConfig item : nftPlan.getOdds()) {
                    item.setId((id++));
                }
                nftPlan.setRateConfig(JsonUtil.toJson(nftPlan.getOdds()));
            }

        } catch (JsonProcessingException e) {

        }
        //仅比较激活条件，变更时同步到已有订单
        NftPlan byId = findById(nftPlan.getId());
        // Reads the stored row before updateById so it can compare old and new tiers. Any failure
        // here is caught and the plan update still runs, for example when odds is null or there
        // are more new tiers than stored ones. Tiers processed before the failure stay synced.
        try {
            List<NftPlanRateConfig> nftPlanRateConfigs = JsonUtil.fromJsonToList(byId.getRateConfig(), NftPlanRateConfig.class);
            int i = 0;
            for (NftPlanRateConfig item : nftPlan.getOdds()) {
                NftPlanRateConfig dbItem = nftPlanRateConfigs.get(i++);
                // Tiers are matched by position. Only a tier whose days value is unchanged is
                // synced, because the update selects order rows by plan_id and days. E.g. stored
                // days 7 with activationNeed 3 and new days 7 with activationNeed 5 set
                // activation_need 5 on that plan's 7-day rows.
                if (item.getDays().equals(dbItem.getDays())) {
                    if (!item.getActivationNeed().equals(dbItem.getActivationNeed()) ) {
                        UpdateWrapper updateWrapper = new UpdateWrapper();
                        updateWrapper.eq("plan_id", nftPlan.getId());
                        updateWrapper.eq("days", item.getDays());
                        updateWrapper.set("activation_need", item.getActivationNeed());
                        nftPlanPlayerService.update(updateWrapper);
                    }
                }
            }
        } catch (IOException e) {

        } catch (Exception e) {

        }
        // With MyBatis-Plus's default update strategy, null fields of nftPlan are left unchanged
        // in the row.
        boolean b = this.updateById(nftPlan);
        if (b) {
            clearCache();
        }
        return b;
    }

    @Override
    public Boolean status(NftPlan nftPlan) {
        // Toggles from the status the caller sends, not the stored one: 0 becomes 1, and any other
        // value becomes 0. The fresh entity carries only id and status, so no other column is
        // written.
        NftPlan edit = NftPlan.builder().status(nftPlan.getStatus() == 0 ? 1 : 0).build();
        edit.setId(nftPlan.getId());
        boolean b = this.updateById(edit);
        if (b) {
            clearCache();
        }
        return b;
    }

    private void clearCache() {
        // The pattern matches every player's findAll entry, since cache name nft_plan and key
        // 'all'+id give keys such as nft_plan::all42 under Spring's usual Redis key prefix.
        redisUtil.delKeys("nft_plan::all*");

    }

    /**
     * Returns false only when username appears in the whitespace-separated whites list; a blank
     * list returns true. True means the purchase checks in findAll apply. E.g. whites "u1 u2" with
     * username u2 returns false.
     */
    private boolean hasLimit(NftPlanRateConfig rateConfig, String username) {
        if (!StringUtils.isBlank(rateConfig.getWhites())) {
            String[] split = rateConfig.getWhites().split("\\s");
            for (String item : split) {
                if (item.equals(username))
                    return false;
            }
        }
        return true;
    }

    /**
     * Counts distinct calendar dates on which the player held type-1 orders, so overlapping orders
     * count a date once through the set of formatted dates.
     */
    private int queryPlayerInDays(BallPlayer currentUser) {
        QueryWrapper queryWrapper = new QueryWrapper();
        queryWrapper.eq("player_id", currentUser.getId());
        queryWrapper.eq("type", 1);
        List<NftPlanPlayer> list = nftPlanPlayerService.list(queryWrapper);
        Set<String> days = new HashSet<>();
        if (!list.isEmpty()) {
            for (NftPlanPlayer item : list) {
                int day = item.getDays();
                long time = 0;
                // A finished non-periodical order with income (status 1 or 2) walks back from
                // finishTime. An active order (status 0) walks back from now. Each step is one
                // day, for at most days steps, and the walk stops at createdAt. E.g. an active
                // 30-day order created 2.5 days ago adds now, now-1d and now-2d, which is 3
                // entries. Other orders add nothing.
                if (item.getMoneyIncome() > 0 && item.getPeriodical() == 0 && (item.getStatus() == 1 || item.getStatus() == 2)) {
                    time = item.getFinishTime();
                    while (time > item.getCreatedAt() && day > 0) {
                        days.add(TimeUtil.longToStringYmd(time));
                        time = time - 86400000L;
                        day--;
                    }
                } else if (item.getStatus() == 0) {
                    time = System.currentTimeMillis();
                    while (time > item.getCreatedAt() && day > 0) {
                        days.add(TimeUtil.longToStringYmd(time));
                        time = time - 86400000L;
                        day--;
                    }
                }
            }
        }
        return days.size();
    }

    /**
     * ids is a comma-separated list of tier ids forming a combo. full stays true only if each
     * listed tier's investment count has reached its maxInvest. E.g. "0,1" with maxInvest 2 each
     * and counts {0:2, 1:1} is not full and returns null. The current tier is read from
     * finalPlanConfig and the others from plansMap, which holds only shown tiers.
     */
    private NftPlanItem checkIds(String finalPlanIds, NftPlanRateConfig finalPlanConfig, Map<Integer, Integer> investedMap, Map<Integer, NftPlanRateConfig> plansMap, BallPlayer currentUser) {
        String[] split = finalPlanIds.split(",");
        boolean full = true;

        for (String item : split) {
            if (item.equals(finalPlanConfig.getId().toString())) {
                Integer invested = investedMap.get(finalPlanConfig.getId());
                if (invested == null || invested < finalPlanConfig.getMaxInvest()) {
                    full = false;
                }
            } else {
                int itemID = Integer.parseInt(item);
                Integer integer = investedMap.get(itemID);
                if (integer == null || integer < plansMap.get(itemID).getMaxInvest()) {
                    full = false;
                }
            }
        }
        if (full) {
            // Persisting the combo makes the unlock permanent: findAll looks this record up
            // through findOne before re-checking counts.
            NftPlanItem save = NftPlanItem.builder().item(finalPlanIds).playerId(currentUser.getId()).build();
            nftPlanItemService.insert(save);
            // Reloaded by id so findAll gets the stored row, whose createdAt it passes to
            // totalActived.
            return nftPlanItemService.getById(save.getId());
        }
        return null;

    }

    /**
     * Cached per player until clearCache runs. Lists active type-1 plans and, for each one,
     * reduces its tiers to the ones this player may see. Subordinate tiers and plain tiers are
     * shown directly, while combo tiers yield at most one best candidate. Each visible tier is
     * annotated with current count, apply state and buy flag, then the list is sorted by sort
     * descending. The result replaces rateConfig on the returned entities only and is not saved.
     */
    @Cacheable(value = "nft_plan", key = "'all'+#currentPlayer.id", unless = "#result == null")
    @Override
    public List<NftPlan> findAll(BallPlayer currentPlayer) {
        QueryWrapper query = new QueryWrapper();
        query.eq("status", 1);
        query.eq("type", 1);
        List<NftPlan> list = this.list(query);
        BallSystemConfig systemConfig = systemConfigService.getSystemConfig();

        // Held-days and subordinate counts are computed once per call and shared by every plan.
        int days = queryPlayerInDays(currentPlayer);
        int subs = ballPlayerService.statisSubsRecharge(currentPlayer, systemConfig);

        Map<String, NftPlanItem> planItemMap = new HashMap<>();

        // Created outside the plan loop, so whatever statisPlayerInvestting accumulates into it
        // carries across plans; it feeds totalBan.
        AtomicLong sumMoney = new AtomicLong(0);

        for (NftPlan item : list) {

            try {
                List<NftPlanRateConfig> toH5 = new ArrayList<>();
                List<NftPlanRateConfig> nftPlanRateConfigs = JsonUtil.fromJsonToList(item.getRateConfig(), NftPlanRateConfig.class);
                NftPlanRateConfig show = null;
                //计算已投资总价值，如果超出ban的价值，则显示配置中ban最合适
                //计算玩家在投资总价值
                long totalBan = 0;
                // plansMap excludes hidden tiers (show 0), and checkIds resolves combo members
                // from it.
                Map<Integer, NftPlanRateConfig> plansMap = new HashMap<>();
                for (NftPlanRateConfig config : nftPlanRateConfigs) {

                    if (config.getShow() == 0) continue;
                    plansMap.put(config.getId(), config);
                }
                //档位id,投资人数
                Map<Integer, Integer> investMap = new HashMap<>();

                // show is still null here. investMap, keyed by tier id per the comment above it,
                // is read afterwards by checkIds, just1 tiers and the current values.
                nftPlanPlayerService.statisPlayerInvestting(currentPlayer, show, investMap, sumMoney, plansMap);

                for (NftPlanRateConfig config : nftPlanRateConfigs) {
                    if (config.getShow() == 0) continue;
                    // A tier with begin, end, total and sub all set is treated as a subordinate
                    // tier. It is shown unless both counts are zero or total, the figure
                    // inverstRange2 lowers, is not positive.
                    if (!StringUtils.isBlank(config.getEnd()) && !StringUtils.isBlank(config.getBegin()) && config.getTotal() != null && config.getSub() != null
                    ) {
                        //下级
                        if ((config.getBeginCount() == 0 && config.getEndCount() == 0) || config.getTotal() <= 0) continue;
                        toH5.add(config);
                        continue;
                    }
                    // Combo tiers are never added here; at most one of them reaches toH5 through
                    // show.
                    if (!StringUtils.isBlank(config.getIds())) {
                        //自定义组合档位，组合内档位均投满后才显示
                        //判断是否已经到达条件
                        NftPlanItem one = planItemMap.get(config.getIds());
                        // planItemMap memoises the lookup by ids string for the whole call, so
                        // tiers sharing a combo hit storage once.
                        if (one == null) {
                            one = nftPlanItemService.findOne(currentPlayer.getId(), config.getIds());
                            if (one == null) {
                                one = checkIds(config.getIds(), config, investMap, plansMap, currentPlayer);
                                if (one == null) {
                                    // A placeholder with playerId 0 marks "not unlocked" and also
                                    // caches that negative result.
                                    one = NftPlanItem.builder().playerId(0L).build();
                                }
                            }
                            planItemMap.put(config.getIds(), one);
                        }
                        if (one != null) {
                            if (one.getPlayerId() != 0) {
                                if (totalBan == 0) {
                                    // Computed lazily once per plan as accumulated invested money
                                    // plus the current balance.
                                    totalBan = sumMoney.get() + currentPlayer.getBalance();
                                }
                                // ban is scaled by PLAYER_MONEY_UNIT. The highest reached ban
                                // wins. A tier without ban is taken only if nothing is chosen yet,
                                // and any reached ban later replaces it. E.g. tiers ban null, 100
                                // and 300 with a total worth 200 units end with ban 100.
                                if (config.getBan() != null && totalBan >= config.getBan() * BigDecimalUtil.PLAYER_MONEY_UNIT) {
                                    if (show == null) {
                                        show = config;
                                    } else {
                                        if (show.getBan() == null || config.getBan() > show.getBan()) {
                                            show = config;
                                        }
                                    }
                                } else if (config.getBan() == null) {
                                    if (show == null) {
                                        show = config;
                                    }
                                }

                            }

                        }
                        continue;
                    }
                    if (config.getJust1() != null && config.getJust1() == 1) {
                        //投资了就需要下级，如果下级交够，则不显示
                        Integer invested = investMap.get(config.getId());
                        // A just1 tier disappears once its count reaches maxInvest.
                        if (invested != null && invested >= config.getMaxInvest()) continue;
                    }
                    toH5.add(config);

                }
                // The combo candidate is offered only after enough active days since the combo
                // record's createdAt, and then for one more purchase only. maxInvest becomes
                // count+1, e.g. count 2 with maxInvest 5 shows current 2 and maxInvest 3. A
                // candidate whose count has reached maxInvest is dropped.
                if (show != null) {
                    int actived = nftLoggerPlayerActiveService.totalActived(currentPlayer, planItemMap.get(show.getIds()).getCreatedAt());
                    boolean canBuy = actived >= show.getActiveDay();
                    Integer invests = investMap.get(show.getId());
                    if (canBuy) {
                        if (invests == null) {
                            show.setCurrent(0);
                            show.setMaxInvest(1);
                            toH5.add(show);
                        } else {
                            show.setCurrent(invests);
                            if (invests < show.getMaxInvest()) {
                                show.setMaxInvest(invests + 1);
                                toH5.add(show);
                            }
                        }
                    }
                }

                // Applications are keyed by tier id.
                Map<Integer, NftPlanApply> applies = nftPlanApplyService.findByPlayer(currentPlayer.getId(), item.getId());

                for (NftPlanRateConfig config : toH5) {

                    // show already has current set, so only the other tiers take their count from
                    // investMap, defaulting to 0.
                    if (config.getCurrent() == null) {
                        Integer invested = investMap.get(config.getId());
                        config.setCurrent(invested == null ? 0 : invested);
                    }

                    NftPlanApply nftPlanApply = applies.get(config.getId());
                    //是否已申请，申请且通过则按钮为已申请
                    if (nftPlanApply != null && nftPlanApply.getStatus() == 1) {
                        config.setApply(0);
                    } else if (nftPlanApply != null && nftPlanApply.getStatus() == 0) {
                        config.setApply(2);
                    }
                    boolean hasLimit = hasLimit(config, currentPlayer.getUsername());
                    // Whitelisted users skip every check below, so buy is never set for them here.
                    if (hasLimit) {
                        boolean buy = true;
                        //检测在档天数
                        if (config.getInDays() != null) {
                            // Thresholds apply only when positive. E.g. inDays 10 with 7 held
                            // days, or subPlayer 5 with 3 qualifying subordinates, blocks buying.
                            if (config.getInDays() > 0 && config.getInDays() > days)
                                buy = false;
                        }
                        if (config.getSubPlayer() != null) {
                            if (config.getSubPlayer() > 0 && config.getSubPlayer() > subs)
                                buy = false;
                        }
                        if (config.getMaxInvest() <= config.getCurrent())
                            buy = false;
                        if (buy) {
                            config.setBuy(1);

                        }
                    }


                }
                // Sorts by sort in descending order; Collections.sort is stable, so ties keep
                // their earlier order.
                Collections.sort(toH5, (arg0, arg1) -> {
                    if (arg1.getSort() > arg0.getSort()) {
                        return 1;
                    } else if (arg1.getSort() < arg0.getSort()) {
                        return -1;
                    }
                    return 0;
                });
                // If parsing failed earlier for this plan, this line is not reached and the plan
                // keeps its stored rateConfig unfiltered.
                item.setRateConfig(JsonUtil.toJson(toH5));
            } catch (IOException e) {

            }

        }
        return list;
    }

    @Override
    public List<NftPlan> findAllReal() {
        // Returns every plan with stored rateConfig, bypassing the cache and the per-player
        // filtering.
        return this.list();
    }

    @Override
    public NftPlan findById(Long planId) {

        return this.getById(planId);
    }


    @Override
    public NftPlan findOne() {
        QueryWrapper query = new QueryWrapper();
        query.eq("status", 1);
        query.eq("type", 0);
        query.last("limit 1");
        // With false, getOne does not throw when several rows match; the limit also keeps it to
        // one.
        NftPlan one = this.getOne(query, false);
        return one;
    }

    @Override
    public NftPlan findOne(int type) {
        QueryWrapper query = new QueryWrapper();
        query.eq("status", 1);
        query.eq("type", type);
        query.last("limit 1");
        // Returns null when no active plan of that type exists; limit 1 keeps getOne from seeing
        // several rows.
        NftPlan one = this.getOne(query);
        return one;
    }

    @Override
    public void inverstRange() {
        List<NftPlan> list = this.list();
        for (NftPlan item : list) {
            NftPlan edit = NftPlan.builder().build();
            edit.setId(item.getId());
            try {
                double mul = BigDecimalUtil.mul(item.getMoneyCurrent(), Double.valueOf(item.getMoneyRange()));
                Double div = BigDecimalUtil.div(mul, 100d);
                edit.setMoneyCurrent(item.getMoneyCurrent() + div.longValue());

                List<NftPlanRateConfig> nftPlanRateConfig = JsonUtil.fromJsonToList(item.getRateConfig(), NftPlanRateConfig.class);
                for (NftPlanRateConfig config : nftPlanRateConfig) {
                    // A tier with missing or malformed ups is skipped and keeps its old
                    // initInvest.
                    try {
                        String[] split = config.getUps().split("-");
                        Double rate = TimeUtil.getRandomNumDouble(Double.parseDouble(split[0]), Double.parseDouble(split[1]));

                        double mula = BigDecimalUtil.mul(config.getInitInvest(), rate);
                        Double diva = BigDecimalUtil.div(mula, 100d);

                        Double aDouble = Double.valueOf(BigDecimalUtil.format2(config.getInitInvest() + diva));
                        // Values above 1e9 are reset to a random value between 200 and 999,
                        // multiplied by 10000.
                        if (aDouble > 1000000000) {
                            aDouble = TimeUtil.getRandomNumDouble(200d, 999d) * 10000;
                        }
                        config.setInitInvest(aDouble);
                    } catch (Exception ex) {

                    }
                }
                edit.setRateConfig(JsonUtil.toJson(nftPlanRateConfig));
            } catch (IOException e) {

            }
            try {
                // Growth stops once curr is stored as exactly the string 100. E.g. eup 3, curr 95
                // and emx 100 give 98, then 101 capped to 100.
                if (!"100".equals(item.getCurr())) {

                    Double eup = Double.valueOf(item.getEup());
                    Double curr = Double.valueOf(item.getCurr());
                    Double emx = Double.valueOf(item.getEmx());
                    curr = curr + eup;
                    if (curr > emx) {
                        curr = emx;
                    }
                    edit.setCurr(BigDecimalUtil.formatNumber(curr));
                }


            } catch (Exception e) {

            }
            // edit carries only id and changed fields, so other columns keep their stored values.
            this.updateById(edit);
        }
    }

    @Override
    public void inverstRange2() {
        List<NftPlan> list = this.list();
        for (NftPlan item : list) {
            NftPlan edit = NftPlan.builder().build();
            edit.setId(item.getId());
            boolean hasChange = false;
            try {
                List<NftPlanRateConfig> nftPlanRateConfig = JsonUtil.fromJsonToList(item.getRateConfig(), NftPlanRateConfig.class);
                for (NftPlanRateConfig config : nftPlanRateConfig) {
                    try {
                        //总数大于3时才随机递减
                        if (config.getTotal() == null || config.getTotal() <= 3) continue;
                        int suba = 1;
                        int subb = 3;
                        if (!StringUtils.isBlank(config.getSub())) {
                            String[] split1 = config.getSub().split("-");
                            if (split1.length > 1) {
                                suba = Integer.parseInt(split1[0]);
                                subb = Integer.parseInt(split1[1]);
                            }
                        }

                        int randomNum = TimeUtil.getRandomNum(suba, subb);
                        config.setTotal(config.getTotal() - randomNum);
                        hasChange = true;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                edit.setRateConfig(JsonUtil.toJson(nftPlanRateConfig));
            } catch (IOException e) {

            }
            // The row is written and caches cleared only if some tier changed; a parse failure
            // leaves hasChange false.
            if (hasChange) {
                this.updateById(edit);
                clearCache();

            }
        }
    }

    @Override
    public NftPlan findOneYu(BallPlayer currentPlayer) {
        QueryWrapper query = new QueryWrapper();
        query.eq("status", 1);
        query.eq("type", 2);
        NftPlan one = this.getOne(query, false);
        BallSystemConfig systemConfig = systemConfigService.getSystemConfig();
        if (one != null) {
            Byte validType = systemConfig.getValidType();
            List<NftPlanPlayer> nftPlanPlayers = null;
            List<BallPlayer> subPlayer = null;

            if (validType == 1) {
                nftPlanPlayers = querySubInvest(currentPlayer);
            } else {
                subPlayer = querySubRecharge(currentPlayer);
            }

            try {
                List<NftPlanRateConfig> nftPlanRateConfig = JsonUtil.fromJsonToList(one.getRateConfig(), NftPlanRateConfig.class);
                NftPlanRateConfig rateConfig = null;
                // The loop does not stop early, so the last qualifying tier in list order wins. A
                // tier without thresholds always qualifies.
                for (NftPlanRateConfig item : nftPlanRateConfig) {
                    // Here subPlayer is compared with the direct count (key 0) and inDays with the
                    // all-subordinates count (key 1). E.g. subPlayer 3, inDays 10 and counts {0:2,
                    // 1:12} skip the tier.
                    if ((item.getInDays() != null && item.getInDays() != 0) || (item.getSubPlayer() != null && item.getSubPlayer() != 0)) {
                        Map<Integer, Integer> subInvestMap = null;
                        if (validType == 1) {
                            // investMax is scaled by PLAYER_MONEY_UNIT; a null investMax becomes
                            // 0, so every subordinate counts.
                            subInvestMap = this.subInvestCase(nftPlanPlayers, (item.getInvestMax() == null ? 0L : item.getInvestMax()) * BigDecimalUtil.PLAYER_MONEY_UNIT, currentPlayer.getVipRank());
                        } else {
                            subInvestMap = this.subInvestCaseRecharge(subPlayer, (item.getInvestMax() == null ? 0L : item.getInvestMax()) * BigDecimalUtil.PLAYER_MONEY_UNIT, currentPlayer.getVipRank());
                        }

                        //0=直属下级人数 1=全部下级人数
                        if ((item.getSubPlayer() != null && item.getSubPlayer() > 0 && subInvestMap.get(0) < item.getSubPlayer())//下级
                                || (item.getInDays() != null && item.getInDays() > 0 && subInvestMap.get(1) < item.getInDays())
                        ) {
                            continue;
                        }
                        rateConfig = item;
                    } else {
                        rateConfig = item;
                    }
                }
                if (rateConfig == null) {
                    return null;
                }
                one.setProfitTimeStart(1000 + TimeUtil.getDayEnd().getTime() + rateConfig.getValidTime() * 3600000L);
                one.setProfitTime(one.getProfitTimeStart() + 24 * 3600 * 1000);
                // The window returned starts now and lasts validTime hours: validTime 24 gives
                // profitTime = now + 86,400,000 ms.
                one.setProfitTimeStart(System.currentTimeMillis());
                one.setProfitTime(one.getProfitTimeStart() + rateConfig.getValidTime() * 3600000L);
                one.setOrderCancelTime(systemConfig.getOrderCancelTime());
                NftYeb byPlayerId = yebService.findByPlayerId(currentPlayer.getId(), rateConfig.getMax() * BigDecimalUtil.PLAYER_MONEY_UNIT);
                one.setAgree(byPlayerId.getAgree());
                //判断余额宝档位是否变更
                NftPlanPlayer yebInvest = nftPlanPlayerService.statisPlayerInvesttingYeb(currentPlayer.getId());
                // On a tier change, the new max adds accumulated income: a tier max of 1000 units
                // with income 50 gives 1000 × PLAYER_MONEY_UNIT + 50.
                if (byPlayerId.getPid()==null||!byPlayerId.getPid().equals(rateConfig.getId())) {
                   //档位变更
                    //旧金额累加
                    NftYeb editYeb = NftYeb.builder().max(rateConfig.getMax() * BigDecimalUtil.PLAYER_MONEY_UNIT+yebInvest.getMoneyIncome()).pid(rateConfig.getId()).build();
                    editYeb.setId(byPlayerId.getId());
                    editYeb.setUpdatedAt(System.currentTimeMillis());
                   yebService.editById(editYeb);
                   //刷新显示
                    byPlayerId.setMax(editYeb.getMax());
                    byPlayerId.setPid(editYeb.getPid());

                }
              //设置可用投资余额
                one.setMoneyLeft(byPlayerId.getMax()-yebInvest.getMoney());
                List<NftPlanRateConfig> configRes = new ArrayList<>();
                configRes.add(rateConfig);
                // Only the returned entity is changed; the plan row keeps all its tiers.
                one.setRateConfig(JsonUtil.toJson(configRes));

            } catch (IOException e) {

            }
        }

        return one;
    }

    private List<BallPlayer> querySubRecharge(BallPlayer currentUser) {
        QueryWrapper queryWrapper = new QueryWrapper();
        // The prefix is the caller's tree path plus its id and an escaped underscore, so the
        // underscore matches literally in LIKE and only descendants match. vip_rank below rank +
        // PLAYER_QUERY_STEP limits how far down the query reaches.
        queryWrapper.likeRight("super_tree", currentUser.getSuperTree() + currentUser.getId() + "\\_");
        queryWrapper.lt("vip_rank", currentUser.getVipRank() + CommonContant.PLAYER_QUERY_STEP);
        List<BallPlayer> list = ballPlayerService.list(queryWrapper);
        return list;
    }

    private List<NftPlanPlayer> querySubInvest(BallPlayer player) {
        QueryWrapper queryWrapper = new QueryWrapper();
        queryWrapper.likeRight("super_tree", player.getSuperTree() + player.getId() + "\\_");
        queryWrapper.eq("status", 0);//投资中才算
        // Only active orders (status 0) count. Grouping by player_id gives one row per descendant,
        // with its summed money and step.
        queryWrapper.lt("step", player.getVipRank() + CommonContant.PLAYER_QUERY_STEP);
        //        查询用户投资及层级
        queryWrapper.select("sum(money) money,step");
        queryWrapper.groupBy("player_id");
        List<NftPlanPlayer> list = nftPlanPlayerService.list(queryWrapper);
        return list;

    }

    /**
     * Counts entries whose money reaches the threshold. A step exactly one above the caller's is
     * direct (key 0) and is also counted in key 1; deeper steps go only to key 1. E.g. qualifying
     * steps +1 and +2 and a non-qualifying +1 give {0:1, 1:2}.
     */
    private Map<Integer, Integer> subInvestCase(List<NftPlanPlayer> list, long money, long step) {
        //[0]=直属下级人数 [1]=全部下级人数
        Map<Integer, Integer> dataMap = new HashMap<>();
        for (NftPlanPlayer item : list) {
            if (item.getMoney() >= money) {

                int key = item.getStep() - step == 1 ? 0 : 1;
                if (key == 0) {
                    //直属下级同时计入全部下级
                    Integer integer1 = dataMap.get(1);
                    if (integer1 == null) {
                        dataMap.put(1, 1);
                    } else {
                        dataMap.put(1, integer1 + 1);
                    }
                }
                Integer integer = dataMap.get(key);
                if (integer == null) {
                    dataMap.put(key, 1);
                } else {
                    dataMap.put(key, integer + 1);
                }
            }
        }
        // Both keys default to 0 so callers can compare without null checks.
        if (dataMap.get(0) == null) {
            dataMap.put(0, 0);
        }
        if (dataMap.get(1) == null) {
            dataMap.put(1, 0);
        }
        return dataMap;
    }

    /**
     * Works like subInvestCase, but uses cumulativeTopUp as the amount and vipRank as the level.
     */
    private Map<Integer, Integer> subInvestCaseRecharge(List<BallPlayer> list, long money, long step) {
        //[0]=直属下级人数 [1]=全部下级人数
        Map<Integer, Integer> dataMap = new HashMap<>();
        for (BallPlayer item : list) {
            if (item.getCumulativeTopUp() >= money) {

                int key = item.getVipRank() - step == 1 ? 0 : 1;
                if (key == 0) {
                    //直属下级同时计入全部下级
                    Integer integer1 = dataMap.get(1);
                    if (integer1 == null) {
                        dataMap.put(1, 1);
                    } else {
                        dataMap.put(1, integer1 + 1);
                    }
                }
                Integer integer = dataMap.get(key);
                if (integer == null) {
                    dataMap.put(key, 1);
                } else {
                    dataMap.put(key, integer + 1);
                }
            }
        }
        if (dataMap.get(0) == null) {
            dataMap.put(0, 0);
        }
        if (dataMap.get(1) == null) {
            dataMap.put(1, 0);
        }
        return dataMap;
    }

    @Override
    public BaseResponse deleteDays(Long id, Integer days) {
        NftPlanPlayer byPlanAndDays = nftPlanPlayerService.findByPlanAndDays(id, days);
        if (byPlanAndDays != null) {
            return BaseResponse.failedWithMsg("已有订单投资，无法删除！");
        }
        return BaseResponse.SUCCESS;
    }

    @Override
    public void inverstInit() {
        List<NftPlan> list = this.list();
        for (NftPlan item : list) {
            NftPlan edit = NftPlan.builder().build();
            edit.setId(item.getId());
            try {
                String[] split = item.getIb().split("-");

                Double init = TimeUtil.getRandomNumDouble(Double.valueOf(split[0]), Double.valueOf(split[1]));
                edit.setCurr(BigDecimalUtil.formatNumber(init));


            } catch (Exception e) {

            }
            this.updateById(edit);
        }
    }

    @Override
    public List<PlanPlayerRank> getPlanRank() {
        try {
            // Serves the ranking cached under pnpr or builds a new one; any failure yields an
            // empty list.
            Object o = redisUtil.get("pnpr");
            if (o != null) {
                return JsonUtil.fromJsonToList(o.toString(), PlanPlayerRank.class);
            }
            return createPlanRank();
        } catch (Exception e) {
            return new ArrayList<>();
        }

    }

    @Override
    public List<PlanPlayerRank> createPlanRank() {
        try {
            String reverseRank = apiConfigService.getApiConfig().getReverseRank();
            String[] split = reverseRank.split("-");
            NftPlan plan = findOne(1);
            List<PlanPlayerRank> today = new ArrayList<>();
            for (int i = 0; i < 10; i++) {
                Double randomNumDouble = TimeUtil.getRandomNumDouble(Double.parseDouble(split[0]), Double.parseDouble(split[1]));
                randomNumDouble = BigDecimalUtil.formatSys(randomNumDouble);
                today.add(PlanPlayerRank.builder().income(randomNumDouble).planImg(plan.getImgUrl()).planName(plan.getName()).username(UUIDUtil.getRandomUser4()).build());
            }
            // The time left until day end is converted to seconds for the TTL: 3,600,000 ms left
            // gives 3600.
            long time = TimeUtil.getDayEnd().getTime() - System.currentTimeMillis();
            redisUtil.set("pnpr", JsonUtil.toJson(today), time / 1000);
            return today;

        } catch (Exception e) {

        }
        return new ArrayList<>();
    }

}
