package com.evredor.nft.service.nft.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dao.BallProxyLogger;
import com.evredor.nft.bean.dao.BallSystemConfig;
import com.evredor.nft.bean.dao.NftActivationCode;
import com.evredor.nft.bean.dao.NftLoggerPlayerActive;
import com.evredor.nft.bean.dao.NftPlan;
import com.evredor.nft.bean.dao.NftPlanPlayer;
import com.evredor.nft.bean.dto.nft.NftPlanRateConfig;
import com.evredor.nft.bean.dto.req.admin.QueryActivePlayerRequest;
import com.evredor.nft.bean.dto.req.player.ActivationDayRequest;
import com.evredor.nft.bean.dto.resp.BaseResponse;
import com.evredor.nft.bean.dto.resp.admin.ProxyStatis2Dto;
import com.evredor.nft.bean.dto.resp.admin.ProxyStatis3Dto;
import com.evredor.nft.bean.dto.resp.player.ProxyStatisDays;
import com.evredor.nft.mapper.NftPlanPlayerMapper;
import com.evredor.nft.service.IBasePlayerService;
import com.evredor.nft.service.admin.IBallPlayerService;
import com.evredor.nft.service.admin.IBallSystemConfigService;
import com.evredor.nft.service.nft.INftActivationCodeService;
import com.evredor.nft.service.nft.INftLoggerPlayerActiveService;
import com.evredor.nft.service.nft.INftPlanPlayerService;
import com.evredor.nft.service.nft.INftPlanService;
import com.evredor.nft.utils.BigDecimalUtil;
import com.evredor.nft.utils.JsonUtil;
import com.evredor.nft.utils.MapUtil;
import com.evredor.nft.utils.RedisUtil;
import com.evredor.nft.utils.ResponseMessageUtil;
import com.evredor.nft.utils.TimeUtil;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class NftPlanPlayerServiceImpl extends ServiceImpl<NftPlanPlayerMapper, NftPlanPlayer> implements INftPlanPlayerService {
    private Logger apiLog = LoggerFactory.getLogger("API_LOG");
    @Autowired
    INftPlanService nftPlanService;
    @Autowired
    IBasePlayerService basePlayerService;
    @Autowired
    private RedisUtil redisUtil;
    @Resource
    NftPlanPlayerMapper mapper;
    @Resource
    IBallSystemConfigService systemConfigService;
    @Resource
    private INftActivationCodeService activationCodeService;
    @Resource
    INftLoggerPlayerActiveService nftLoggerPlayerActiveService;
    @Resource
    IBallPlayerService ballPlayerService;

    @Override
    public BaseResponse statisPlayerSelfItem(BallPlayer currentPlayer) {
        QueryWrapper queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("player_id", currentPlayer.getId());
        // Sums are aliased back to the column names so they fill money and moneyIncome, one row
        // per plan.
        queryWrapper.select("sum(money) money,sum(money_income) money_income,plan_id");
        queryWrapper.groupBy("plan_id");
        List<NftPlan> allReal = nftPlanService.findAllReal();
        Map<Long, NftPlan> planMap = new HashMap<>();
        for (NftPlan item : allReal) {
            planMap.put(item.getId(), item);
        }
        List<NftPlanPlayer> list = this.list(queryWrapper);
        List<Map> dataList = new ArrayList<>();
        for (NftPlanPlayer item : list) {
            Map<String, Object> data = new HashMap<>();
            data.put("money", item.getMoney());
            data.put("moneyIncome", item.getMoneyIncome());
            // Every plan_id in the player's rows must be among findAllReal, otherwise get returns
            // null here.
            data.put("plan", planMap.get(item.getPlanId()).getName());
            data.put("planIcon", planMap.get(item.getPlanId()).getImgUrl());
            dataList.add(data);
        }
        return BaseResponse.successWithData(dataList);
    }

    @Override
    public NftPlanPlayer statisPlayerSelfAll(BallPlayer currentPlayer) {
        QueryWrapper queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("player_id", currentPlayer.getId());
        queryWrapper.eq("status", 1);
        queryWrapper.select("sum(money) money,sum(money_income) money_income");
        // Without group by, the sums come back as one row. With no matching rows they are NULL, so
        // the mapper may give null or an object with null fields, and both cases are zeroed.
        NftPlanPlayer list = this.getOne(queryWrapper);
        if (list == null) {
            list = new NftPlanPlayer();
            list.setMoney(0l);
            list.setMoneyIncome(0l);
        }
        if (list.getMoney() == null)
            list.setMoney(0l);
        if (list.getMoneyIncome() == null)
            list.setMoneyIncome(0l);
        return list;
    }

    @Override
    public NftPlanPlayer statisPlayerSelfToday(BallPlayer currentPlayer) {
        QueryWrapper queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("player_id", currentPlayer.getId());
        queryWrapper.select("sum(money) money,sum(money_income) money_income");
        // Unlike statisPlayerSelfAll, this may return null or null sums, and it is not filtered by
        // status.
        NftPlanPlayer list = this.getOne(queryWrapper);
        return list;
    }

    @Override
    public NftPlanPlayer statisPlayerSelfing(BallPlayer currentUser) {
        QueryWrapper queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("player_id", currentUser.getId());
        queryWrapper.eq("status", 0);
        queryWrapper.select("sum(money) money");
        NftPlanPlayer list = this.getOne(queryWrapper);
        if (list == null || list.getMoney() == null) {
            list = NftPlanPlayer.builder().money(0l).build();
        }
        return list;
    }

    @Override
    public NftPlanPlayer statisTree(String tree, int step, long time) {
        QueryWrapper queryWrapper = new QueryWrapper<>();
        queryWrapper.likeRight("super_tree", tree);
        queryWrapper.eq("step", step);
        queryWrapper.ge("created_at", time);
        // The count is aliased to id, so callers read it through getId(). Underscores or percent
        // signs inside tree act as LIKE wildcards.
        queryWrapper.select("count(distinct player_id) id");
        NftPlanPlayer one = this.getOne(queryWrapper);
        return one;
    }

    @Override
    public void statis3(BallProxyLogger queryParam, ProxyStatis3Dto total, ProxyStatis3Dto data, BallSystemConfig systemConfig) {
        QueryWrapper<NftPlanPlayer> query = new QueryWrapper<>();
        // The underscore is escaped because a bare "_" in LIKE matches any one character. With
        // name "abc" and id 12 the prefix is "abc12\_", so "abc12_x" matches but "abc123_x" does
        // not.
        query.likeRight("super_tree", queryParam.getPlayerName() + queryParam.getPlayerId() + "\\_");
        query.eq("status", 0);
        query.gt("days", 1);
        // Aliasing puts the distinct player count in player_id and the row count in id, so the
        // entity carries the counts. The result is not read here.
        query.select("count(distinct player_id) player_id,count(id) id");

        NftPlanPlayer one = this.getOne(query);
    }

    @Override
    public BaseResponse activationNeedDay(BallPlayer currentPlayer) {
        Map<String, Object> required = MapUtil.newMap("required", 0);
        QueryWrapper queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("player_id", currentPlayer.getId());
        queryWrapper.eq("status", 0);
        queryWrapper.eq("activation_need", 1);
        // MyBatis-Plus getOne throws when more than one row matches, so the limit is needed.
        queryWrapper.last("limit 1");
        NftPlanPlayer one = this.getOne(queryWrapper);
        if (one == null) {
            return BaseResponse.successWithData(required);
        }
        required.put("required", 1);
        //校验激活码
        boolean actived = basePlayerService.checkActiveCode(currentPlayer.getId());
        if (actived) {
            required.put("required", 0);
        }
        return BaseResponse.successWithData(required);
    }

    @Override
    public BaseResponse activationDay(BallPlayer currentPlayer, ActivationDayRequest activationDayRequest) {
        BaseResponse baseResponse = activationNeedDay(currentPlayer);
        Map<String, Object> data = (Map<String, Object>) baseResponse.getData();
        // required is always stored as an Integer, so equals(0) holds exactly when no activation
        // is needed.
        if (data.get("required").equals(0)) {
            return BaseResponse.SUCCESS;
        }
        //查看当前激活码可用性
        NftActivationCode byCode = activationCodeService.findByCode(activationDayRequest.getActiveCode());
        if (byCode == null) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "activeCodeError"));
        }
        //时间限制
        if (System.currentTimeMillis() < byCode.getCreatedAt()) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "activeCodeError"));
        }
        BallSystemConfig systemConfig = systemConfigService.getSystemConfig();
        // 86400000 ms per day times activationDay, default 1. With 3 days that is 259200000 ms.
        long times = 86400000l * (systemConfig.getActivationDay() == null ? 1 : systemConfig.getActivationDay());
        nftLoggerPlayerActiveService.insert(NftLoggerPlayerActive.builder().activeTime(System.currentTimeMillis())
                .activeTimeFinish(System.currentTimeMillis() + times)
                .playerId(currentPlayer.getId())
                .playerName(currentPlayer.getUsername())
                .superTree(currentPlayer.getSuperTree())
                .step(currentPlayer.getVipRank())
                .build());
        // Uses the same default of 1 as the log's finish time, so both agree.
        mapper.updateActivedDay(currentPlayer.getId(), systemConfig.getActivationDay() == null ? 1 : systemConfig.getActivationDay());
        BallPlayer edit = BallPlayer.builder().lastActived(System.currentTimeMillis()).build();
        edit.setId(currentPlayer.getId());
        ballPlayerService.editOnly(edit);
        return BaseResponse.SUCCESS;
    }

    @Override
    public NftPlanPlayer findByOrderNo(String orderNo) {
        QueryWrapper queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("order_no", orderNo);
        // More than one row with the same order_no makes getOne throw.
        NftPlanPlayer one = this.getOne(queryWrapper);
        return one;
    }

    @Override
    public void searchProxy4(BallProxyLogger queryParam, Map<String, ProxyStatis2Dto> dataMap, BallPlayer playerProxy, ProxyStatis2Dto total, BallSystemConfig systemConfig) {
        QueryWrapper<NftPlanPlayer> query = new QueryWrapper<>();
        // Same escaped prefix match as in statis3, so only trees that start with exactly name + id
        // + "_" are counted.
        query.likeRight("super_tree", queryParam.getPlayerName() + queryParam.getPlayerId() + "\\_");
        query.eq("status", 0);
        // days > 1 leaves out 1-day items.
        query.gt("days", 1);
        query.select("count(distinct player_id) player_id,count(id) id");
        NftPlanPlayer one = this.getOne(query);
        for (ProxyStatis2Dto item : dataMap.values()) {
            // Every day in dataMap gets the same whole-range count. The total adds it only once.
            item.setNewper2(one.getPlayerId() == null ? 0 : one.getPlayerId().intValue());
        }
        total.setNewper2(total.getNewper2() + (one.getPlayerId() == null ? 0 : one.getPlayerId().intValue()));
    }

    @Override
    public BaseResponse statisPlayerSelfInvest(BallPlayer currentPlayer) {
        Map<String, Object> data = new HashMap<>();
        data.put("totalInvest", 0);
        QueryWrapper queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("player_id", currentPlayer.getId());
        // Only rows that have earned income count toward totalInvest.
        queryWrapper.gt("money_income", 0);
        queryWrapper.select("sum(money) money");
        NftPlanPlayer one = this.getOne(queryWrapper);
        if (one == null || one.getMoney() == null) {

        } else {
            data.put("totalInvest", one.getMoney());
        }
        data.put("frozen", currentPlayer.getFrozenBet());
        return BaseResponse.successWithData(data);
    }

    @Override
    public BaseResponse statisPlayerSelfInvest2(BallPlayer currentPlayer) {
        Map<String, Object> data = new HashMap<>();
        data.put("currInvest", 0);
        QueryWrapper queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("player_id", currentPlayer.getId());
        queryWrapper.eq("status", 0);
        // The count of open rows is aliased to id and reported as currInvest.
        queryWrapper.select("count(id) id");
        NftPlanPlayer one = this.getOne(queryWrapper);
        if (one == null || one.getId() == null) {

        } else {
            data.put("currInvest", one.getId());
        }
        data.put("frozen", currentPlayer.getFrozenBet());
        return BaseResponse.successWithData(data);
    }

    @Override
    public BaseResponse repairedOrder(String orderId, String ymd) {
        NftPlanPlayer planPlayer = findByOrderNo(orderId);
        if (planPlayer == null) {
            return BaseResponse.failedWithMsg("订单不存在");
        }
        if (StringUtils.isBlank(ymd)) {
            return BaseResponse.failedWithMsg("必须传日期");
        }
        // A key for this order and date blocks a second repair for as long as it exists in Redis.
        Object o = redisUtil.get(orderId + ymd);
        if (o != null) {
            return BaseResponse.failedWithMsg(orderId + ":" + ymd + "已经补过了");
        }

        List<NftPlanRateConfig> nftPlanRateConfigs = null;
        try {
            nftPlanRateConfigs = JsonUtil.fromJsonToList(nftPlanService.findById(planPlayer.getPlanId()).getRateConfig(), NftPlanRateConfig.class);
            NftPlanRateConfig planRateConfig = null;
            for (NftPlanRateConfig itemc : nftPlanRateConfigs) {
                // If several configs share the order's days, the last one in the list wins.
                if (planPlayer.getDays() == itemc.getDays()) {
                    planRateConfig = itemc;
                }
            }
            Double income = 0.0;
            if (planPlayer.getType() == 0) {
                income = BigDecimalUtil.mul(income, planPlayer.getDays());
            } else if (planPlayer.getType() == 1) {
                if (planPlayer.getAutoInvest() == 1) {
                    // Type 1 with autoInvest 1 compounds: fixed times PLAYER_MONEY_UNIT, plus
                    // (money + moneyIncome) times rate / 100. With money 10000, income 500 and
                    // rate 2, the rate part is 10500 * 2 / 100 = 210.
                    income = (BigDecimalUtil.objToInt(planRateConfig.getFixed()) * BigDecimalUtil.PLAYER_MONEY_UNIT)
                            + BigDecimalUtil.div(((planPlayer.getMoney() + planPlayer.getMoneyIncome()) * planRateConfig.getRate()), 100.0);//复利
                } else {
                    // Without auto invest only the principal earns: 10000 * 2 / 100 = 200, plus
                    // the fixed part.
                    income =  (BigDecimalUtil.objToInt(planRateConfig.getFixed()) * BigDecimalUtil.PLAYER_MONEY_UNIT)
                            + BigDecimalUtil.div((planPlayer.getMoney() * planRateConfig.getRate()), 100.0);//当前日收益
                }
            } else if (planPlayer.getType() == 2) {
                // Type 2 always compounds on principal plus income, whatever autoInvest holds.
                income =  (BigDecimalUtil.objToInt(planRateConfig.getFixed()) * BigDecimalUtil.PLAYER_MONEY_UNIT)
                        + BigDecimalUtil.div(((planPlayer.getMoney() + planPlayer.getMoneyIncome()) * planRateConfig.getRate()), 100.0);//复利(本金+收益)乘上利率除以100等于日收益1天
            }
            // longValue drops the fraction toward zero, so 210.7 becomes 210.
            long incomel = income.longValue();
            BallSystemConfig systemConfig = systemConfigService.getSystemConfig();
            // Only type 1 orders with autoInvest other than 0 take the second path. Types 0 and 2,
            // and type 1 with autoInvest 0, go through incomeRepaired1.
            if (planPlayer.getAutoInvest() != 0 && planPlayer.getType() != 2 && planPlayer.getType() != 0) {
                incomeRepaired2(planPlayer, incomel, planRateConfig, systemConfig);
            } else {
                incomeRepaired1(planPlayer, incomel, planRateConfig, systemConfig);
            }
            // The order + date key is written only after the repair call returns. An exception
            // skips it, so the same date can be repaired again, and the method still answers
            // SUCCESS.
            redisUtil.set(orderId + ymd, 1, 86400l);
            apiLog.warn(orderId + ":" + ymd + "补收益");

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return BaseResponse.SUCCESS;
    }

    @Override
    public void searchActive(QueryActivePlayerRequest queryParam, BallPlayer player, Map<Long, BallPlayer> dataMap) {
        long lastId = 0;
        BallSystemConfig systemConfig = systemConfigService.getSystemConfig();
        while (true) {
            QueryWrapper<NftPlanPlayer> query = createQuery4(queryParam, player, systemConfig);
            if (lastId != 0) {
                query.gt("id", lastId);
            }
            query.last("limit 2000");
            List<NftPlanPlayer> records = this.list(query);
            if (records == null || records.isEmpty() || records.get(0) == null) {
                break;
            }
            for (NftPlanPlayer item : records) {
                // Paging is by id: the next page starts after the last id seen. This only walks
                // every row once if each page comes back in ascending id order. The loop ends on
                // the first empty page.
                lastId = item.getId();
                BallPlayer bplayer = dataMap.get(item.getPlayerId());
                // Rows whose player is not already in dataMap are ignored.
                if (bplayer != null) {
                    bplayer.setBcount(bplayer.getBcount() + 1);
                    bplayer.setAccumulativeBet(bplayer.getAccumulativeBet() + item.getMoney());
                    Set<String> betPlayer = bplayer.getBetDays();
                    // Marks each of the order's days calendar days from its creation day, so a
                    // 3-day order adds three dates. The Set keeps overlapping orders from counting
                    // a date twice.
                    for (int i = 0; i < item.getDays(); i++) {
                        betPlayer.add(TimeUtil.longToStringYmd(item.getCreatedAt() + i * 86400000l));
                    }
                }
            }
        }
    }

    @Override
    public void statisDays(BallProxyLogger queryParam, ProxyStatis3Dto total, ProxyStatis3Dto data, BallSystemConfig systemConfig) {
        Map<Integer, ProxyStatisDays> daysMapTotal = total.getDaysMap();
        Map<Integer, ProxyStatisDays> daysMap = data.getDaysMap();
        QueryWrapper<NftPlanPlayer> queryWrapper = new QueryWrapper<>();
        queryWrapper.select("player_id,days,created_at,item_id");
        // Same escaped prefix match as in statis3. Only rows for the plan id carried in inOut are
        // read, and status 2 rows are left out.
        queryWrapper.likeRight("super_tree", queryParam.getPlayerName() + queryParam.getPlayerId() + "\\_");
        queryWrapper.eq("plan_id", queryParam.getInOut());
        queryWrapper.ne("status", 2);
        if (!StringUtils.isBlank(queryParam.getBegin())) {
            try {
                long l = TimeUtil.stringToTimeStamp(queryParam.getBegin(), "yyyy-MM-dd");
                // A row passes if it was created, or finishes, on or after begin. An unparseable
                // date just drops this filter.
                queryWrapper.and(wrapper -> wrapper.ge("created_at", l).or().ge("finish_time", l));
            } catch (ParseException e) {
            }
        }
        if (!StringUtils.isBlank(queryParam.getEnd())) {
            try {
                // One day is added so the whole end date is included.
                long l = TimeUtil.stringToTimeStamp(queryParam.getEnd(), "yyyy-MM-dd") + 86400000l;
                queryWrapper.and(wrapper -> wrapper.le("created_at", l).or().le("finish_time", l));
            } catch (ParseException e) {
            }
        }
        Map<String, Boolean> actived = nftLoggerPlayerActiveService.search(queryParam);

        List<NftPlanPlayer> list = this.list(queryWrapper);
        List<String> ymds = new ArrayList<>();
        try {
            // A blank or unparseable begin throws here, leaves ymds empty and so counts nothing. A
            // null end falls back to now. A blank but non-null end also throws.
            long start = TimeUtil.stringToTimeStamp(queryParam.getBegin(), "yyyy-MM-dd");
            long end = System.currentTimeMillis();
            if (queryParam.getEnd() != null) {
                end = TimeUtil.stringToTimeStamp(queryParam.getEnd(), "yyyy-MM-dd") + 86400000l;
            }
            for (long i = start; i < end; i += 86400000l) {
                ymds.add(TimeUtil.longToStringYmd(i));
            }
        } catch (Exception e) {
        }
        //今天0点
        long dayBegin = TimeUtil.getDayBegin().getTime();
        for (NftPlanPlayer item : list) {
            for (String ymd : ymds) {
                // With no activation entry for this player and day, only 1-day items, or items
                // bought after today's midnight, are still counted.
                if (actived.get(item.getPlayerId() + ymd) == null) {
                    // 当前不是1天期的并且 购买日期小于当天时间凌晨
                    if (item.getDays() != 1 && item.getCreatedAt() <= dayBegin) {
                        continue;
                    }
                }
                // Every item id in the rows must have an entry in both days maps, or get returns
                // null. The id sets hold each player once, while betCount rises once per row per
                // day.
                daysMapTotal.get(item.getItemId()).getPlayerId().add(item.getPlayerId());
                daysMap.get(item.getItemId()).getPlayerId().add(item.getPlayerId());
                total.setBetCount(total.getBetCount() + 1);
                data.setBetCount(data.getBetCount() + 1);
            }
        }

    }

    @Override
    public void searchProxyDays(BallProxyLogger queryParam, Map<String, ProxyStatis2Dto> dataMap, BallPlayer playerProxy, ProxyStatis2Dto total, BallSystemConfig systemConfig){
        QueryWrapper<NftPlanPlayer> queryWrapper = new QueryWrapper<>();
        queryWrapper.select("player_id,days,created_at,finish_time,item_id");
        // Same escaped prefix match as in statis3. Only rows for the plan id carried in inOut are
        // read, and status 2 rows are left out.
        queryWrapper.likeRight("super_tree", queryParam.getPlayerName() + queryParam.getPlayerId() + "\\_");
        queryWrapper.eq("plan_id", queryParam.getInOut());
        queryWrapper.ne("status", 2);
        if (!StringUtils.isBlank(queryParam.getBegin())) {
            try {
                long l = TimeUtil.stringToTimeStamp(queryParam.getBegin(), "yyyy-MM-dd");
                queryWrapper.and(wrapper -> wrapper.ge("created_at", l).or().ge("finish_time", l));
            } catch (ParseException e) {
            }
        }
        if (!StringUtils.isBlank(queryParam.getEnd())) {
            try {
                long l = TimeUtil.stringToTimeStamp(queryParam.getEnd(), "yyyy-MM-dd") + 86400000l;
                queryWrapper.and(wrapper -> wrapper.le("created_at", l).or().le("finish_time", l));
            } catch (ParseException e) {
            }
        }
        Map<String, Boolean> actived = nftLoggerPlayerActiveService.search(queryParam);
        List<NftPlanPlayer> list = this.list(queryWrapper);
        //今天0点
        long dayBegin = TimeUtil.getDayBegin().getTime();
        for (NftPlanPlayer item : list) {
            Set<String> ymds = dataMap.keySet();
            for (String ymd : ymds) {
                String s = item.getPlayerId() + ymd;
                if (actived.get(s) == null) {
                    // 当前不是1天期的并且 购买日期小于当天时间凌晨
                    if (item.getDays() != 1 && item.getCreatedAt() <= dayBegin) {
                        continue;
                    }
                }
                ProxyStatis2Dto proxyStatis2Dto = dataMap.get(ymd);
                // dataMap keys are the days counted. Each day's daysMap, and the total's, must
                // hold every item id that appears.
                ProxyStatisDays proxyStatisDays = (ProxyStatisDays) proxyStatis2Dto.getDaysMap().get(item.getItemId());
                proxyStatisDays.getPlayerId().add(item.getPlayerId());
                ((ProxyStatisDays) total.getDaysMap().get(item.getItemId())).getPlayerId().add(item.getPlayerId());
                proxyStatis2Dto.setBetCount(proxyStatis2Dto.getBetCount() + 1);
                total.setBetCount(total.getBetCount() + 1);
            }
        }
    }
}
