package com.evredor.nft.service.nft.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.evredor.nft.bean.dao.BallBalanceChange;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dao.BallPlayerGroupReport;
import com.evredor.nft.bean.dao.BallSystemConfig;
import com.evredor.nft.bean.dao.NftActivationCode;
import com.evredor.nft.bean.dao.NftInviteCode;
import com.evredor.nft.bean.dao.NftPlan;
import com.evredor.nft.bean.dao.NftPlanItem;
import com.evredor.nft.bean.dao.NftPlanPlayer;
import com.evredor.nft.bean.dao.NftPlayerReport;
import com.evredor.nft.bean.dao.NftYeb;
import com.evredor.nft.bean.dto.nft.NftPlanRateConfig;
import com.evredor.nft.bean.dto.req.player.nft.InvestYebRequest;
import com.evredor.nft.bean.dto.resp.BaseResponse;
import com.evredor.nft.mapper.NftPlanPlayerMapper;
import com.evredor.nft.service.IBasePlayerService;
import com.evredor.nft.service.admin.IBallBalanceChangeService;
import com.evredor.nft.service.admin.IBallPlayerGroupReportService;
import com.evredor.nft.service.admin.IBallSystemConfigService;
import com.evredor.nft.service.nft.INftActivationCodeService;
import com.evredor.nft.service.nft.INftInviteCodeService;
import com.evredor.nft.service.nft.INftLoggerPlayerActiveService;
import com.evredor.nft.service.nft.INftPlanPlayerService;
import com.evredor.nft.service.nft.INftPlanService;
import com.evredor.nft.service.nft.INftPlayerReportService;
import com.evredor.nft.service.nft.uni.NftPlanItemService;
import com.evredor.nft.service.yeb.NftYebService;
import com.evredor.nft.utils.BigDecimalUtil;
import com.evredor.nft.utils.JsonUtil;
import com.evredor.nft.utils.PasswordUtil;
import com.evredor.nft.utils.ResponseMessageUtil;
import com.evredor.nft.utils.ThreadPoolUtil;
import com.evredor.nft.utils.TimeUtil;

import java.io.IOException;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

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
    private IBallBalanceChangeService  ballBalanceChangeService;
    @Resource
    INftPlayerReportService nftPlayerReportService;
    @Resource
    IBallSystemConfigService systemConfigService;
    @Resource
    INftInviteCodeService inviteCodeService;
    @Resource
    private IBallPlayerGroupReportService ballPlayerGroupReportService;
    @Resource
    private INftActivationCodeService activationCodeService;

    @Resource
    INftLoggerPlayerActiveService nftLoggerPlayerActiveService;

    @Resource
    NftPlanItemService nftPlanItemService;

    @Resource
    NftYebService yebService;

    private void checkIds(String finalPlanIds, NftPlanRateConfig finalPlanConfig, Map<Integer, Integer> investedMap, Integer quantity, Map<Integer, NftPlanRateConfig> plansMap, BallPlayer currentUser){
        ThreadPoolUtil.exec(new Runnable() {
            @Override
            public void run() {
                NftPlanItem one = nftPlanItemService.findOne(currentUser.getId(), finalPlanIds);
                if(one != null){
                    return;
                }
                String[] split = finalPlanIds.split(",");
                boolean full = true;
                for(String item : split){
                    if(item.equals(finalPlanConfig.getId().toString())) {
                        Integer invested = investedMap.get(finalPlanConfig.getId());
                        invested += quantity;
                        if(invested < finalPlanConfig.getMaxInvest()){
                            full = false;
                        }
                    }else{
                        int itemID = Integer.parseInt(item);
                        Integer integer = investedMap.get(itemID);
                        if(integer == null || integer < plansMap.get(itemID).getMaxInvest())
                            full = false;
                    }
                }
                if(full && one == null){
                    nftPlanItemService.insert(NftPlanItem.builder().item(finalPlanIds).playerId(currentUser.getId()).build());
                }
            }
        });
    }

    /**
     * 计算玩家计划当前投资状态
     * @param currentUser
     * @param planRateConfig
     * @param investedMap
     * @param sumMoney
     * @return
     */
    @Override
    public int statisPlayerInvestting(BallPlayer currentUser, NftPlanRateConfig planRateConfig,  Map<Integer, Integer> investedMap, AtomicLong sumMoney, Map<Integer, NftPlanRateConfig> plansMap){
        QueryWrapper queryWrapper1 = new QueryWrapper();
        queryWrapper1.eq("player_id", currentUser.getId());
        if((planRateConfig != null && planRateConfig.getJust1() != null && planRateConfig.getJust1() == 1) || plansMap != null){
            queryWrapper1.in("status", 0, 1);
        }else {
            queryWrapper1.eq("status", 0);
        }
        List<NftPlanPlayer> one = list(queryWrapper1);
        if (one != null && !one.isEmpty()) {
            // 此时，我们需要考虑如果一个计划是单独配置的话，以及，是合约计划的子计划的话
            int count = 0;
            for (NftPlanPlayer item : one) {
                if(planRateConfig != null && item.getItemId().equals(planRateConfig.getId())){
                    if(item.getQuantity() == null){
                        count += 1;
                    }else{
                        count += item.getQuantity();
                    }
                }
                Integer integer = investedMap.get(item.getItemId());
                if(plansMap != null){ //对应计划列表，需要计算第一个投资的金额
                    NftPlanRateConfig planRateConfig1 = plansMap.get(item.getItemId());
                    if(planRateConfig1 != null && planRateConfig1.getJust1() != null && planRateConfig1.getJust1() == 1){
                        if(integer == null) {
                            investedMap.put(item.getItemId(), item.getQuantity());
                        } else {
                            investedMap.put(item.getItemId(), integer + item.getQuantity());
                        }
                    }
                }
                if(item.getStatus() == 0){
                    if(integer == null) {
                        investedMap.put(item.getItemId(), item.getQuantity());
                    } else {
                        investedMap.put(item.getItemId(), integer + item.getQuantity());
                    }
                }
                if(sumMoney != null && item.getStatus() == 0){
                    sumMoney.addAndGet(item.getMoney());
                }
            }
            return count;
        }
        return 0;
    }

    @Override
    public BaseResponse insertYeb(BallPlayer currentPlayer, InvestYebRequest investRequest, boolean auto, long investNext) throws SQLException {
        if (currentPlayer.getActived() == 1) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "investInvalid"));
        }
        if(!auto) {
            if (StringUtils.isBlank(currentPlayer.getPayPassword())) {
                return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("origin", "originNotSet"));
            }
            if (!currentPlayer.getPayPassword().equals(PasswordUtil.genPasswordMd5(investRequest.getPayPwd()))) {
                return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("payPwd", "payPwdError"));
            }
        }
        NftYeb nftYeb = yebService.findByPlayerId(currentPlayer.getId(), null);
        if(nftYeb.getAgree() == 0){
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "notAgree"));
        }
        List<NftPlanRateConfig> nftPlanRateConfig;
        NftPlan plan = nftPlanService.findOne(2); //yeb
        if (plan == null) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "planDisabled"));
        }
        if (plan.getStatus() == 0) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "planDisabled"));
        }
        double requestMoney = Double.valueOf(investRequest.getMoney());
        if (StringUtils.isBlank(plan.getRateConfig())) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "planDisabled"));
        }
        try {
            nftPlanRateConfig = JsonUtil.fromJsonToList(plan.getRateConfig(), NftPlanRateConfig.class);
        } catch (IOException ex) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "planDisabled"));
        }
        //非正式用户，不能参与，邀请码。需要判断邀请码
        NftInviteCode inviteCode = null;
        NftActivationCode activationCode = null;
        BallSystemConfig systemConfig = systemConfigService.getSystemConfig();
        if(plan.getInviteRequire() == 1) {
            if(StringUtils.isBlank(investRequest.getInvitationCode())){
                return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "inviteCodeIsNull"));
            }
            // 如果是邀请码，判断邀请码，如果是激活码，判断激活码
            if(systemConfig.getActiveType() == 0){
                // 邀请码
                inviteCode = inviteCodeService.findByCode(investRequest.getInvitationCode());
                if(inviteCode == null || inviteCode.getStatus() != 0){
                    return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "invitationCodeError"));
                }
            }else{
                activationCode = activationCodeService.findByCode(investRequest.getInvitationCode());
                if(activationCode == null || activationCode.getStatus() != 0){
                    return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "invitationCodeError"));
                }
                if(System.currentTimeMillis()<activationCode.getCreatedAt()) {      //有效期未到
                    return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "invitationCodeError"));
                }
            }
        }
        Integer pid = nftYeb.getPid();
        NftPlanRateConfig planConfig = null;
        for (NftPlanRateConfig item : nftPlanRateConfig) {
            if (item.getId().equals(pid)) {
                planConfig = item;
                break;
            }
        }
        if (planConfig == null) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "planDisabled"));
        }
        //判断方案是否已售罄
        if (planConfig.getSold() != null && planConfig.getSold() == 1) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "soldOut"));
        }
        /*
        判断投资是不是大于方案的额度
         */
        long realMoney;
        Double realMoneyD = BigDecimalUtil.mul(requestMoney, BigDecimalUtil.PLAYER_MONEY_UNIT.longValue());
        realMoney = realMoneyD.longValue();
        NftPlanPlayer investtingMoney = statisPlayerInvesttingYeb(currentPlayer.getId());
        if((investtingMoney.getMoney() + realMoney) > nftYeb.getMax()){
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "betMoneyTooMuch"));
        }
        /*
        判断是否匹配自动投资的额度
         */
        if(investRequest.getAutoInvest() == 1){
            if(null != planConfig.getShowAuto() && 0 == planConfig.getShowAuto()){
                return BaseResponse.failedWithMsg("investNotMatchConfig");
            }
        }
        /*
        判断投资是不是在额度范围内
         */
        if (currentPlayer.getAccountType() == 2) { //钱包账户
            if (requestMoney < planConfig.getMin()) {
                return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "betMoneyTooLittle"));
            }
            if (requestMoney > planConfig.getMax()) {
                return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "betMoneyTooMuch"));
            }
        }
        BallPlayer player = basePlayerService.findById(currentPlayer.getId());
        if (player.getBalance() < realMoney) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "balanceNotEnough"));
        }
        NftPlanPlayer save = null;
        // 按版本号更新余额，失败时重新读取玩家后重试
        do {
            BallPlayer editPlayer = BallPlayer.builder().balance(player.getBalance() - realMoney)
                    .frozenBet(player.getFrozenBet() + realMoney)
                    .version(player.getVersion())
                    .lastInvestTime(System.currentTimeMillis())
                    .lastInvestCreate(System.currentTimeMillis())
                    .lastActived(System.currentTimeMillis())
                    .build();
            editPlayer.setId(player.getId());
            /**
             * 此时继续插入激活表记录
             */
            if(planConfig.getActivationNeed() != null && planConfig.getActivationNeed() == 1){
                nftLoggerPlayerActiveService.activedToday(player, systemConfig.getActivationDay());
            }
            boolean b = basePlayerService.editAndClearCache(editPlayer, player);
            if (b) {
                save = NftPlanPlayer.builder()
                        .planId(plan.getId())
                        .playerId(currentPlayer.getId())
                        .money(realMoney)
                        .rate(planConfig.getRate() == null ? 0 : planConfig.getRate().doubleValue())
                        .fixed(planConfig.getFixed() == null ? 0: planConfig.getFixed().doubleValue())
                        .status(0)
                        .moneyIncome(0L)
                        .periodical(plan.getIncomeType())
                        .playerName(currentPlayer.getUsername())
                        .superTree(currentPlayer.getSuperTree())
                        .step(currentPlayer.getVipRank())
                        .orderNo(createOrderno(plan.getType()))
                        .days(planConfig.getDays())
                        .autoInvest(investRequest.getAutoInvest())
                        .type(plan.getType())
                        .accountType(currentPlayer.getAccountType())
                        .activedDays(systemConfig.getActivationDay() == null ? 1: systemConfig.getActivationDay())
                        .quantity(1)
                        .itemId(0)
                        .rateConf(planConfig.getFee())
                        .build();

                String superTree = player.getSuperTree();
                if (!superTree.equals("0") && !superTree.equals("_")) {
                    String[] split = superTree.split("_");
                    BallPlayer superPlayer = basePlayerService.findById(Long.parseLong(split[1]));
                    save.setTopUsername(superPlayer.getUsername());
                }
                if(planConfig.getActivationNeed() != null && planConfig.getActivationNeed() == 1){
                    save.setActivationNeed(1);
                }
                //投资之后的下次有效时间
                long investTime = System.currentTimeMillis()+planConfig.getValidTime()*3600_000L;
                if(auto){
                    investTime = investNext;
                }
                save.setInvestNext(investTime);

                // 非合约，获得的截止时间
                long finishTime = System.currentTimeMillis() + planConfig.getDays() * 86400_000L + planConfig.getValidTime()*3600_000L;
                save.setFinishTime(finishTime);
                save.setCreatedAt(System.currentTimeMillis());
                boolean isSucc = false;
                try {
                    isSucc = save(save);
                }catch(Exception e){
                    if(e.getMessage().contains("Duplicate")){
                        save.setOrderNo(createOrderno(plan.getType()));
                    }
                }
                if (isSucc) {
                    save.setBalance(editPlayer.getBalance());
                    save.setMoneyLeft(nftYeb.getMax() - (investtingMoney.getMoney() + realMoney));
                    BallBalanceChange  balanceChange = BallBalanceChange.builder()
                            .playerId(currentPlayer.getId())
                            .accountType(currentPlayer.getAccountType())
                            .username(currentPlayer.getUsername())
                            .parentId(currentPlayer.getSuperiorId())
                            .superTree(currentPlayer.getSuperTree())
                            .balanceChangeType(3) //投资
                            .createdAt(System.currentTimeMillis())
                            .dnedMoney(editPlayer.getBalance())//修改
                            .initMoney(currentPlayer.getBalance())//原始
                            .changeMoney(-realMoney) //投资金额
                            .orderNo(save.getOrderNo())
                            .build();
                    ballBalanceChangeService.insert(balanceChange);
                    NftPlayerReport playerReport = NftPlayerReport.builder()
                            .playerId(currentPlayer.getId())
                            .playerName(currentPlayer.getUsername())
                            .version(1)
                            .ymdStamp(TimeUtil.getDayBegin().getTime())
                            .recharge(0L).income(0L).bingo(0L).withdrawal(0L).rebate(0L)
                            .superTree(currentPlayer.getSuperTree())
                            .step(currentPlayer.getVipRank())
                            .invest(realMoney)
                            .build();
                    nftPlayerReportService.mstatis(currentPlayer, playerReport);
                    //新增统计代理报表
                    try{
                        ballPlayerGroupReportService.mstatis(player, BallPlayerGroupReport.builder().version(1)
                                .ymdStamp(playerReport!=null?playerReport.getYmdStamp():TimeUtil.stringToTimeStamp(TimeUtil.longToStringYmd(balanceChange.getCreatedAt()),"yyyy-MM-dd"))
                                .recharge(0L).bingo(0L).bet(save.getMoney()).withdrawal(0L).betCount(1)
                                .betPlayer(balanceChange.getPlayerId().toString())
                                .build());
                    }catch(ParseException e){
                        e.printStackTrace();
                    }

                    //如果激活需要激活码
                    if(plan.getInviteRequire() == 1 && systemConfig.getActiveType() == 0){
                        NftInviteCode edit = NftInviteCode.builder()
                                .status(1)
                                .planId(plan.getId())
                                .playerId(currentPlayer.getId())
                                .playerName(currentPlayer.getUsername())
                                .build();
                        edit.setId(inviteCode.getId());
                        edit.setUpdatedAt(System.currentTimeMillis());
                        inviteCodeService.edit(edit);
                    }
                }
                if (!isSucc) {// 插入失败
                    throw new SQLException();
                }
                return BaseResponse.successWithData(save);
            }
            player = basePlayerService.findByIdNoCache(player.getId());
        } while (player.getBalance() >= realMoney);
        // 余额不足
        return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "balanceNotEnough"));
    }

    @Override
    public BaseResponse insertYebAgree(BallPlayer currentPlayer) {
        yebService.edit(NftYeb.builder().agree(1).playerId(currentPlayer.getId()).build());
        return BaseResponse.SUCCESS;
    }

    @Override
    public NftPlanPlayer statisPlayerInvesttingYeb(Long id) {
        QueryWrapper queryWrapper1 = new QueryWrapper();
        queryWrapper1.eq("player_id", id);
        queryWrapper1.eq("type", 2);
        queryWrapper1.eq("status", 0);
        queryWrapper1.select("sum(money) money,sum(money_income) money_income");
        NftPlanPlayer one = getOne(queryWrapper1);
        if(one == null){
            one = NftPlanPlayer.builder().money(0L).moneyIncome(0L).build();
        }
        if(one.getMoney() == null){
            one.setMoney(0L);
        }
        if(one.getMoneyIncome() == null){
            one.setMoneyIncome(0L);
        }
        return one;
    }

    @Override
    public void fixedId() throws IOException {
        // 查出通用计划并获得所有计划
        QueryWrapper queryWrapper = new QueryWrapper();
        queryWrapper.eq("status", 0);
        queryWrapper.eq("type", 1);
        NftPlan one = nftPlanService.findOne(1);
        List<NftPlanRateConfig> configs = JsonUtil.fromJsonToList(one.getRateConfig(), NftPlanRateConfig.class);
        Map<Integer, Integer> confMap = new HashMap<>();
        for(NftPlanRateConfig item : configs) {
            confMap.put(item.getDays(), item.getId());
        }
        List<NftPlanPlayer> list = list(queryWrapper);
        for(NftPlanPlayer item : list) {
            Integer integer = confMap.get(item.getDays());
            NftPlanPlayer edit = NftPlanPlayer.builder().itemId(integer).build();
            edit.setId(item.getId());
            updateById(edit);
        }
    }
    /**
     * 判断用户是否受限：在白名单中的用户返回 false，否则返回 true
     * @param id
     * @param username
     * @return
     */
    private boolean hasLimit(NftPlanRateConfig id, String username) {
        if(!StringUtils.isBlank(id.getWhites())){ // 有白名单
            String[] split = id.getWhites().split("\\s");
            for(String item : split) {
                if(item.equals(username)){
                    return false;
                }
            }
        }
        return true;
    }

    private boolean inBlack(NftPlanRateConfig id, String username) {
        if(!StringUtils.isBlank(id.getBlacks())){ // 有黑名单
            String[] split = id.getBlacks().split("\\s+");
            for(String item : split) {
                if(item.equals(username)){
                    return true;
                }
            }
        }
        return false;
    }



    /**
     * 计算用户的投资天数
     * @param currentUser
     * @return
     */
    private int queryPlayerInDays(BallPlayer currentUser){
        QueryWrapper queryWrapper3 = new QueryWrapper();
        queryWrapper3.eq("player_id", currentUser.getId());
        queryWrapper3.eq("type", 1); // 获得合约投资
        List<NftPlanPlayer> list = list(queryWrapper3);
        Set<String> days = new HashSet<>();
        if(!list.isEmpty()){
            long b;
            for(NftPlanPlayer item : list){
                int day = item.getDays();
                if(item.getMoneyIncome() > 0 && item.getPeriodical() == 0 && (item.getStatus() == 1 || item.getStatus() == 2)){ //已经结束的。按照结束方式进行解析
                    b = item.getFinishTime();
                    while(b > item.getCreatedAt()) {
                        if(day <= 0){
                            break;
                        }
                        days.add(TimeUtil.longToStringYmd(b));
                        b -= 86400_000L;
                        day--;
                    }
                }else if(item.getStatus() == 0) { //还在投资中的
                    b = System.currentTimeMillis();
                    while(b > item.getCreatedAt()) {
                        if(day <= 0){
                            break;
                        }
                        days.add(TimeUtil.longToStringYmd(b));
                        b -= 86400_000L;
                        day--;
                    }
                }
            }
        }
        return days.size();
    }

    /**
     * 获得某个玩家的某个方案的累计投注
     * @param playerId
     * @param planId
     * @param itemId
     * @return
     */
    private Long sumTotalInvest(Long playerId, Long planId, Integer itemId){
        QueryWrapper queryWrapper2 = new QueryWrapper();
        queryWrapper2.eq("player_id", playerId);
        queryWrapper2.eq("plan_id", planId);
        queryWrapper2.eq("status", 0);
        queryWrapper2.eq("item_id", itemId);
        queryWrapper2.select("sum(money) money");
        NftPlanPlayer one1 = getOne(queryWrapper2);
        return one1 == null ? 0 : one1.getMoney() == null ? 0 : one1.getMoney();
    }

}
