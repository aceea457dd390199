package com.evredor.nft.service.nft.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.evredor.nft.bean.dao.BallBalanceChange;
import com.evredor.nft.bean.dao.BallLoggerBack;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dao.BallProxyLogger;
import com.evredor.nft.bean.dao.BallSystemConfig;
import com.evredor.nft.bean.dao.NftPlanPlayer;
import com.evredor.nft.bean.dto.req.player.nft.InvestStopRequest;
import com.evredor.nft.bean.dto.req.report.ReportDataRequest;
import com.evredor.nft.bean.dto.resp.BaseResponse;
import com.evredor.nft.bean.dto.resp.admin.ProxyStatis2Dto;
import com.evredor.nft.bean.dto.resp.admin.ProxyStatis3Dto;
import com.evredor.nft.bean.dto.resp.admin.ProxyStatisDto;
import com.evredor.nft.bean.dto.resp.player.ProxyStatisDays;
import com.evredor.nft.contant.ColumnsContant;
import com.evredor.nft.mapper.NftPlanPlayerMapper;
import com.evredor.nft.service.IBasePlayerService;
import com.evredor.nft.service.admin.IBallBalanceChangeService;
import com.evredor.nft.service.admin.IBallLoggerBackService;
import com.evredor.nft.service.admin.IBallSystemConfigService;
import com.evredor.nft.service.impl.admin.BallPlayerServiceImpl;
import com.evredor.nft.service.nft.INftLoggerPlayerActiveService;
import com.evredor.nft.service.nft.INftPlanPlayerService;
import com.evredor.nft.utils.PasswordUtil;
import com.evredor.nft.utils.ResponseMessageUtil;
import com.evredor.nft.utils.TimeUtil;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class NftPlanPlayerServiceImpl extends ServiceImpl<NftPlanPlayerMapper, NftPlanPlayer> implements INftPlanPlayerService {

    @Autowired
    IBasePlayerService basePlayerService;

    @Autowired
    private IBallBalanceChangeService ballBalanceChangeService;

    @Resource
    private IBallLoggerBackService loggerBackService;

    @Resource
    IBallSystemConfigService systemConfigService;

    @Resource
    INftLoggerPlayerActiveService nftLoggerPlayerActiveService;


    @Override
    public BaseResponse cancelOrder2(Long id) {
        NftPlanPlayer planPlayer = getById(id);
        if (planPlayer.getType() != 2) {
            return BaseResponse.failedWithMsg("not yeb order");
        }
        if (planPlayer.getStatus() != 0) {
            return BaseResponse.failedWithMsg("order status error, must in progress");
        }

        NftPlanPlayer edit = NftPlanPlayer.builder().
                status(1).
                settleTime(System.currentTimeMillis()).
                build();
        edit.setId(planPlayer.getId());
        Boolean isSucc = this.edit(edit);
        BallPlayer currentPlayer = basePlayerService.findById(planPlayer.getPlayerId());

        if (isSucc) {
            // retry with a fresh player record until the versioned update succeeds
            while (true) {
                long frozen = currentPlayer.getFrozenBet() - planPlayer.getMoney();
                if (planPlayer.getAutoInvest() == 1 || (planPlayer.getSettleEnd() != null && planPlayer.getSettleEnd() == 1) || planPlayer.getMsuper() == 1) {
                    frozen -= planPlayer.getMoneyIncome();
                }
                BallPlayer editCurrency = BallPlayer.builder().balance(currentPlayer.getBalance() + planPlayer.getMoney()).
                        frozenBet(frozen < 0 ? 0 : frozen).version(currentPlayer.getVersion()).build();
                editCurrency.setId(currentPlayer.getId());

                boolean b = basePlayerService.editAndClearCache(editCurrency, currentPlayer);
                if (b) {
                    BallBalanceChange balanceChange = BallBalanceChange.builder().playerId(currentPlayer.getId()).accountType(currentPlayer.getAccountType()).
                            username(currentPlayer.getUsername()).parentId(currentPlayer.getSuperiorId()).superTree(currentPlayer.getSuperTree()).
                            balanceChangeType(9).createdAt(System.currentTimeMillis()).
                            dnedMoney(editCurrency.getBalance()).initMoney(currentPlayer.getBalance()).changeMoney(planPlayer.getMoney()).orderNo(planPlayer.getOrderNo()).build();
                    ballBalanceChangeService.insert(balanceChange);
                    break;
                }
                currentPlayer = basePlayerService.findByIdNoCache(currentPlayer.getId());
            }


        }

        return BaseResponse.SUCCESS;
    }

    @Override
    public BaseResponse stopInvestYeb(BallPlayer currentPlayer, InvestStopRequest investRequest) {
        // 操作密码验证
        if (StringUtils.isBlank(currentPlayer.getPayPassword())) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("origin", "originNotSet"));
        }
        if (!currentPlayer.getPayPassword().equals(PasswordUtil.genPasswordMd5(investRequest.getPayPwd()))) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("payPwd", "payPwdError"));
        }
        NftPlanPlayer planPlayer = getById(investRequest.getId());
        if (planPlayer == null || !planPlayer.getPlayerId().equals(currentPlayer.getId())) {
            return BaseResponse.failedWithMsg("not your id");
        }
        String key1 = "player_nft_plan_stop:" + investRequest.getId();
        boolean shakeFlag1 = syncLock(key1);
        if (shakeFlag1) {
            return BaseResponse.successWithMsg("ok");
        }
        if (planPlayer.getStatus() != 0) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "planStopped"));
        }
        if (planPlayer.getType() != 2) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "notYebPlan"));
        }

        NftPlanPlayer edit = NftPlanPlayer.builder().
                status(3).
                build();
        edit.setId(investRequest.getId());
        // updatedAt holds the moment after which the order is cancelled automatically
        edit.setUpdatedAt(System.currentTimeMillis() + systemConfigService.getSystemConfig().getOrderCancelTime() * 60000L);
        Boolean isSucc = this.edit(edit);
        if (isSucc) {
            return BaseResponse.successWithMsg("ok");
        }
        return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "planStopped"));
    }

    @Override
    public void autoCancelOrder() {
        BallSystemConfig systemConfig = systemConfigService.getSystemConfig();
        if (systemConfig.getOrderCancelType() != 1) {
            return;
        }
        QueryWrapper queryWrapper = new QueryWrapper();
        queryWrapper.eq("status", 3);
        queryWrapper.lt("updated_at", System.currentTimeMillis());
        List<NftPlanPlayer> list = list(queryWrapper);
        for (NftPlanPlayer item : list) {
            cancelOrder(item.getId());
        }
    }

    @Override
    public NftPlanPlayer statisProxy() {
        return null;
    }

    private QueryWrapper<NftPlanPlayer> createQuery2(BallProxyLogger queryParam, BallPlayer playerProxy, BallSystemConfig systemConfig) {
        QueryWrapper<NftPlanPlayer> query = new QueryWrapper<>();
        query.select("id", "player_id", "created_at");

        String tableColumn = "created_at";
        if (!StringUtils.isEmpty(queryParam.getBegin())) {
            try {
                query.gt(tableColumn, TimeUtil.stringToTimeStamp(queryParam.getBegin(), "yyyy-MM-dd"));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if (!StringUtils.isEmpty(queryParam.getEnd())) {
            try {
                query.lt(tableColumn, TimeUtil.stringToTimeStamp(queryParam.getEnd(), "yyyy-MM-dd") + 24 * 3600 * 1000L);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        query.likeRight("super_tree", playerProxy.getSuperTree() + playerProxy.getId() + "\\_");

        return query;
    }

    @Override
    public void searchProxy2(BallProxyLogger queryParam, Map<String, ProxyStatis2Dto> dataMap, BallPlayer playerProxy, ProxyStatis2Dto total, BallSystemConfig systemConfig) {
        long lastId = 0L;
        while (true) {
            QueryWrapper<NftPlanPlayer> query = createQuery2(queryParam, playerProxy, systemConfig);
            if (lastId != 0L) {
                query.gt("id", lastId);
            }
            query.last("limit 2000");
            List<NftPlanPlayer> records = list(query);
            if (null == records || records.isEmpty() || null == records.get(0)) {
                break;
            }
            for (NftPlanPlayer item : records) {
                lastId = item.getId();
                String s = TimeUtil.longToStringYmd(item.getCreatedAt());
                ProxyStatis2Dto proxyStatisDto = dataMap.get(s);
                if (proxyStatisDto != null) {
                    proxyStatisDto.setBetCount(proxyStatisDto.getBetCount() + 1);
                    Set<Long> betPlayer = proxyStatisDto.getBetPlayerSet();
                    betPlayer.add(item.getPlayerId());
                }
                total.setBetCount(total.getBetCount() + 1);
                Set<Long> betPlayert = total.getBetPlayerSet();
                betPlayert.add(item.getPlayerId());
            }
        }
    }

    private QueryWrapper<NftPlanPlayer> createQuery3(BallProxyLogger queryParam, BallPlayer playerProxy, BallSystemConfig systemConfig) {
        QueryWrapper<NftPlanPlayer> query = new QueryWrapper<>();
        query.select("id", "player_id", "created_at");
        query.likeRight("super_tree", playerProxy.getSuperTree() + playerProxy.getId() + "\\_");

        query.ne("status", 2);
        query.ge("finish_time", TimeUtil.getBeginDayOfYesterday().getTime());
        query.lt("created_at", TimeUtil.getDayBegin().getTime());

        return query;
    }

    @Override
    public void searchProxy3(BallProxyLogger queryParam, Map<String, ProxyStatis2Dto> dataMap, BallPlayer playerProxy, ProxyStatis2Dto total, BallSystemConfig systemConfig) {
        long lastId = 0L;
        Map<Long, Boolean> actived = nftLoggerPlayerActiveService.search2(queryParam);
        while (true) {
            QueryWrapper<NftPlanPlayer> query = createQuery3(queryParam, playerProxy, systemConfig);
            if (lastId != 0L) {
                query.gt("id", lastId);
            }
            query.last("limit 2000");
            List<NftPlanPlayer> records = list(query);
            if (null == records || records.isEmpty() || null == records.get(0)) {
                break;
            }
            for (NftPlanPlayer item : records) {
                lastId = item.getId();
                for (ProxyStatis2Dto item2 : dataMap.values()) {
                    if (actived.get(item.getPlayerId()) != null || item.getCreatedAt() >= TimeUtil.getBeginDayOfYesterday().getTime()) {
                        Set<Long> betPlayer = item2.getBetPlayerYestodaySet();
                        betPlayer.add(item.getPlayerId());
                        Set<Long> betPlayert = total.getBetPlayerYestodaySet();
                        betPlayert.add(item.getPlayerId());
                    }
                }
            }
        }
    }

    @Override
    public void statis(BallProxyLogger queryParam, ProxyStatis3Dto total, ProxyStatis3Dto data, BallSystemConfig systemConfig) {
        QueryWrapper<NftPlanPlayer> query = new QueryWrapper<>();

        String tableColumn = "created_at";
        if (!StringUtils.isEmpty(queryParam.getBegin())) {
            try {
                query.gt(tableColumn, TimeUtil.stringToTimeStamp(queryParam.getBegin(), "yyyy-MM-dd"));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if (!StringUtils.isEmpty(queryParam.getEnd())) {
            try {
                query.lt(tableColumn, TimeUtil.stringToTimeStamp(queryParam.getEnd(), "yyyy-MM-dd") + 24 * 3600 * 1000L);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        query.likeRight("super_tree", queryParam.getPlayerName() + queryParam.getPlayerId() + "\\_");


        query.select("count(distinct player_id) player_id,count(id) id");
        NftPlanPlayer one = getOne(query);


        data.setBetCount(one.getId() == null ? 0 : one.getId().intValue());
        data.setBetPlayer(one.getPlayerId() == null ? 0 : one.getPlayerId().intValue());

        total.setBetCount(total.getBetCount() + data.getBetCount());
        total.setBetPlayer(total.getBetPlayer() + data.getBetPlayer());
    }

    @Override
    public void statis2(BallProxyLogger queryParam, ProxyStatis3Dto total, ProxyStatis3Dto data, BallSystemConfig systemConfig) {
        long yestoday = TimeUtil.getBeginDayOfYesterday().getTime();
        Map<Integer, ProxyStatisDays> daysMapTotal = total.getDaysMap2();
        Map<Integer, ProxyStatisDays> daysMap = data.getDaysMap2();

        QueryWrapper<NftPlanPlayer> queryWrapper = new QueryWrapper<>();
        queryWrapper.select("player_id,days,item_id");
        queryWrapper.likeRight("super_tree", queryParam.getPlayerName() + queryParam.getPlayerId() + "\\_");
        queryWrapper.eq("plan_id", queryParam.getInOut());
        queryWrapper.ne("status", 2);
        queryWrapper.and(wrapper -> wrapper.ge("created_at", yestoday).or().ge("finish_time", yestoday));
        long l = yestoday + 24 * 3600 * 1000;
        queryWrapper.and(wrapper -> wrapper.le("created_at", l).or().le("finish_time", l));

        Map<String, Boolean> actived = nftLoggerPlayerActiveService.search3(queryParam, yestoday);
        List<NftPlanPlayer> list = list(queryWrapper);
        List<String> ymds = new ArrayList<>();
        try {
            for (long i = yestoday; i <= yestoday; i += 24 * 3600 * 1000L) {
                ymds.add(TimeUtil.longToStringYmd(i));
            }
        } catch (Exception ex) {
        }
        for (NftPlanPlayer item : list) {
            for (String ymd : ymds) {
                if (actived.get(item.getPlayerId() + ymd) == null && item.getDays() != 1) {
                    continue;
                }

                daysMapTotal.get(item.getItemId()).getPlayerId().add(item.getPlayerId());
                daysMap.get(item.getItemId()).getPlayerId().add(item.getPlayerId());

            }
        }
    }

    @Override
    public NftPlanPlayer statisInvestting() {
        QueryWrapper queryWrapper = new QueryWrapper();
        queryWrapper.select("sum(money) as money,count(id) as id");
        queryWrapper.eq("status", 0);
        List<NftPlanPlayer> list = list(queryWrapper);
        return list.get(0);
    }

    @Override
    public Object statisTotal(ReportDataRequest reportDataRequest, BallSystemConfig systemConfig) {
        QueryWrapper queryWrapper = new QueryWrapper();
        queryWrapper.select("sum(money) as money,count(distinct player_id) as player_id");
        queryWrapper.eq("status", 0);
        String timeColumn = ColumnsContant.CREATED_AT;
        BallPlayerServiceImpl.queryByTime(queryWrapper, reportDataRequest.getTime(), reportDataRequest.getBegin(), reportDataRequest.getEnd(), timeColumn, systemConfig);
        BallPlayer player = null;
        if (reportDataRequest.getUserId() != null) {
            player = basePlayerService.findByUserId(reportDataRequest.getUserId());
        } else if (!StringUtils.isBlank(reportDataRequest.getUsername())) {
            player = basePlayerService.findByUsername(reportDataRequest.getUsername());
        }
        if (player != null) {
            queryWrapper.likeRight("super_tree", player.getSuperTree() + player.getId() + "\\_");
        }
        List<NftPlanPlayer> list = list(queryWrapper);
        BallLoggerBack backBet = loggerBackService.statis(reportDataRequest, 1, systemConfig);
        BallLoggerBack backWin = loggerBackService.statis(reportDataRequest, 2, systemConfig);
        if (list != null && !list.isEmpty() && list.get(0) != null) {
            NftPlanPlayer ballLoggerRecharge = list.get(0);
            ballLoggerRecharge.setOrderNo(String.valueOf(backBet.getMoney() + backWin.getMoney()));
            return ballLoggerRecharge;
        }
        return NftPlanPlayer.builder().playerId(0L).money(0L).moneyIncome(0L).
                orderNo(String.valueOf(backBet.getMoney() + backWin.getMoney())).build();
    }

    /**
     * 按NFT类型获取数据
     */
    @Override
    public List<NftPlanPlayer> statisByType(ReportDataRequest reportDataRequest, BallSystemConfig systemConfig) {
        QueryWrapper queryWrapper = new QueryWrapper();
        queryWrapper.select("count(id) as id,count(distinct player_id) as player_id,sum(money) as money,sum(money_income) as money_income");
        queryWrapper.eq("status", 0);
        BallPlayerServiceImpl.queryByTime(queryWrapper, reportDataRequest.getTime(), reportDataRequest.getBegin(), reportDataRequest.getEnd(), ColumnsContant.CREATED_AT, systemConfig);
        BallPlayer player = null;
        if (reportDataRequest.getUserId() != null) {
            player = basePlayerService.findByUserId(reportDataRequest.getUserId());
        } else if (!StringUtils.isBlank(reportDataRequest.getUsername())) {
            player = basePlayerService.findByUsername(reportDataRequest.getUsername());
        }
        if (player != null) {
            queryWrapper.likeRight("super_tree", player.getSuperTree() + player.getId() + "\\_");
        }
        List<NftPlanPlayer> list = list(queryWrapper);
        return list;
    }

    @Override
    public NftPlanPlayer findByPlanAndDays(Long id, Integer days) {
        QueryWrapper queryWrapper = new QueryWrapper();
        queryWrapper.eq("plan_id", id);
        queryWrapper.eq("status", 0);
        queryWrapper.eq("days", days);
        queryWrapper.last("limit 1");
        return getOne(queryWrapper);
    }

    @Override
    public void search(BallProxyLogger queryParam, List<Long> ids, ProxyStatisDto list1, Map<Long, ProxyStatisDto> list2Map, BallPlayer proxyUser, BallSystemConfig systemConfig) {
        long lastId = 0L;
        while (true) {
            QueryWrapper<NftPlanPlayer> query = createQuery(queryParam, proxyUser, systemConfig);
            if (lastId != 0L) {
                query.gt("id", lastId);
            }
            query.last("limit 2000");
            List<NftPlanPlayer> records = list(query);
            if (null == records || records.isEmpty() || null == records.get(0)) {
                break;
            }
            for (NftPlanPlayer item : records) {
                lastId = item.getId();
                if (queryParam.getProxyLine() == 0) {
                    ProxyStatisDto proxyStatisDto = list2Map.get(item.getPlayerId());
                    if (proxyStatisDto != null) {
                        list1.setBetCount(list1.getBetCount() + 1);
                        Set<Long> betPlayer = list1.getBetPlayerSet();
                        betPlayer.add(item.getPlayerId());
                        proxyStatisDto.setBetCount(proxyStatisDto.getBetCount() + 1);
                        Set<Long> betPlayer1 = proxyStatisDto.getBetPlayerSet();
                        betPlayer1.add(item.getPlayerId());
                    }
                } else {
                    String superTree = item.getSuperTree();
                    String[] split = superTree.split("_");
                    List<String> strings = new ArrayList<>(Arrays.asList(split));
                    strings.add(item.getPlayerId().toString());
                    // the overall total counts each order once, however many listed proxies it falls under
                    boolean added = false;
                    for (String sitem : strings) {
                        if (StringUtils.isBlank(sitem)) {
                            continue;
                        }
                        ProxyStatisDto proxyStatisDto = list2Map.get(Long.parseLong(sitem));
                        if (proxyStatisDto == null) {
                            continue;
                        }
                        if (!added) {
                            added = true;
                            list1.setBetCount(list1.getBetCount() + 1);
                            Set<Long> betPlayer = list1.getBetPlayerSet();
                            betPlayer.add(item.getPlayerId());
                        }
                        proxyStatisDto.setBetCount(proxyStatisDto.getBetCount() + 1);
                        Set<Long> betPlayer1 = proxyStatisDto.getBetPlayerSet();
                        betPlayer1.add(item.getPlayerId());
                    }

                }
                if (item.getPlayerId().equals(proxyUser.getId())) {
                    list1.setBetCount(list1.getBetCount() + 1);
                    Set<Long> betPlayer = list1.getBetPlayerSet();
                    betPlayer.add(item.getPlayerId());
                }
            }
        }
    }

    @Override
    public void version67() {
        QueryWrapper queryWrapper = new QueryWrapper();
        queryWrapper.select("player_id");
        queryWrapper.groupBy("player_id");
        List<NftPlanPlayer> list = list(queryWrapper);
        for (NftPlanPlayer item : list) {
            BallPlayer byId = basePlayerService.findById(item.getPlayerId());
            if (byId == null) {
                continue;
            }
            UpdateWrapper updateWrapper = new UpdateWrapper();
            updateWrapper.eq("player_id", item.getPlayerId());
            updateWrapper.set("step", byId.getVipRank());
            update(updateWrapper);
        }
    }
}
