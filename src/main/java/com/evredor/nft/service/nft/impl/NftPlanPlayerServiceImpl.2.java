package com.evredor.nft.service.nft.impl;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.evredor.nft.bean.dao.BallBalanceChange;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dao.BallPlayerGroupReport;
import com.evredor.nft.bean.dao.BallSystemConfig;
import com.evredor.nft.bean.dao.NftActivationCode;
import com.evredor.nft.bean.dao.NftInviteCode;
import com.evredor.nft.bean.dao.NftPlan;
import com.evredor.nft.bean.dao.NftPlanApply;
import com.evredor.nft.bean.dao.NftPlanItem;
import com.evredor.nft.bean.dao.NftPlanPlayer;
import com.evredor.nft.bean.dao.NftPlayerReport;
import com.evredor.nft.bean.dto.nft.NftPlanRateConfig;
import com.evredor.nft.bean.dto.req.player.nft.InvestRequest;
import com.evredor.nft.bean.dto.resp.BaseResponse;
import com.evredor.nft.mapper.NftPlanPlayerMapper;
import com.evredor.nft.service.IBasePlayerService;
import com.evredor.nft.service.admin.IBallBalanceChangeService;
import com.evredor.nft.service.admin.IBallPlayerGroupReportService;
import com.evredor.nft.service.admin.IBallPlayerService;
import com.evredor.nft.service.admin.IBallSystemConfigService;
import com.evredor.nft.service.nft.INftActivationCodeService;
import com.evredor.nft.service.nft.INftInviteCodeService;
import com.evredor.nft.service.nft.INftLoggerPlayerActiveService;
import com.evredor.nft.service.nft.INftPlanPlayerService;
import com.evredor.nft.service.nft.INftPlanService;
import com.evredor.nft.service.nft.INftPlayerReportService;
import com.evredor.nft.service.nft.uni.NftPlanApplyService;
import com.evredor.nft.service.nft.uni.NftPlanItemService;
import com.evredor.nft.utils.BigDecimalUtil;
import com.evredor.nft.utils.JsonUtil;
import com.evredor.nft.utils.PasswordUtil;
import com.evredor.nft.utils.RedisUtil;
import com.evredor.nft.utils.ResponseMessageUtil;
import com.evredor.nft.utils.TimeUtil;

import java.io.IOException;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class NftPlanPlayerServiceImpl extends ServiceImpl<NftPlanPlayerMapper, NftPlanPlayer> implements INftPlanPlayerService {

    @Autowired
    INftPlanService nftPlanService;

    @Autowired
    IBasePlayerService basePlayerService;

    @Autowired
    private IBallBalanceChangeService ballBalanceChangeService;

    @Autowired
    private RedisUtil redisUtil;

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
    IBallPlayerService ballPlayerService;

    @Resource
    NftPlanItemService nftPlanItemService;

    @Resource
    private NftPlanApplyService nftPlanApplyService;

    @Override
    @Transactional(rollbackFor = Exception.class, isolation = Isolation.READ_UNCOMMITTED)
    public BaseResponse insert(BallPlayer currentUser, InvestRequest investRequest, boolean auto, Long investNext) throws SQLException {
        if (currentUser.getActived() == 1) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "investInvalid"));
        }
        if (!auto) {
            if (StringUtils.isBlank(currentUser.getPayPassword())) {
                return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("origin", "originNotSet"));
            }
            if (!currentUser.getPayPassword().equals(PasswordUtil.genPasswordMd5(investRequest.getPayPwd()))) {
                return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("payPwd", "payPwdError"));
            }
        }

        //check plan
        NftPlan plan = nftPlanService.findById(investRequest.getPlanId());
        //第一步：plan为空
        if (plan == null) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "planDisabled"));
        }
        //关闭
        if (plan.getStatus().intValue() == 0) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "planDisabled"));
        }
        //是否已售罄--plan,如果配置是数字额度，按照额度进行判断
        String curr = plan.getCurr();
        if (!StringUtils.isBlank(curr) && curr.equals("100")) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "planExpired"));
        } else {
            try {
                Double aDouble = Double.valueOf(curr);
                if (aDouble >= 100) {
                    return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "planExpired"));
                }
            } catch (Exception e) {
                //do nothing
            }
        }
        double requestMoney = Double.valueOf(investRequest.getMoney());


        //check planrateconfig
        if (StringUtils.isBlank(plan.getRateConfig())) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "planDisabled"));
        }
        List<NftPlanRateConfig> nftPlanRateConfig = null;
        try {
            nftPlanRateConfig = JsonUtil.fromJsonToList(plan.getRateConfig(), NftPlanRateConfig.class);
        } catch (IOException e) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "planDisabled"));
        }

        //check邀请码
        NftInviteCode inviteCode = null;
        NftActivationCode activationCode = null;
        BallSystemConfig systemConfig = systemConfigService.getSystemConfig();
        NftPlanRateConfig planConfig = null;

        Map<Integer, NftPlanRateConfig> plansMap = new HashMap<>();
        String planIds = null;
        for (NftPlanRateConfig item : nftPlanRateConfig) {
            if (investRequest.getId().equals(item.getId())) {
                planConfig = item;
            }
            plansMap.put(item.getId(), item);
            if (planIds == null && !StringUtils.isBlank(item.getIds())) {
                planIds = item.getIds();
            }
        }

        if (planConfig == null) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "planDisabled"));
        }

        if (planConfig.getPhase() != null && planConfig.getPhase() > 1 && investRequest.getPhase() > planConfig.getPhase()) {
            return BaseResponse.failedWithMsg("error");
        }

        //check SHOW
        if (planConfig.getShow() == 0) {
            return BaseResponse.failedWithMsg("error");
        }

        // check超管
        if (investRequest.getMsuper() == 0 && planConfig.getShowNormal() != null && planConfig.getShowNormal() == 0) {
            return BaseResponse.failedWithMsg("error");
        }

        // 是否在黑名单
        boolean inBlack = inBlack(planConfig, currentUser.getUsername());
        if (inBlack) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "ineligibility"));
        }


        if (plan.getInviteRequire() == 1) {
            if (StringUtils.isBlank(investRequest.getInvitationCode())) {
                return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "inviteCodeIsNull"));
            }
            if (systemConfig.getActiveType() == 0) {
                inviteCode = inviteCodeService.findByCode(investRequest.getInvitationCode());
                if (inviteCode == null || inviteCode.getStatus() != 0) {
                    return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "invitationCodeError"));
                }
            } else {
                activationCode = activationCodeService.findByCode(investRequest.getInvitationCode());
                if (activationCode == null || activationCode.getStatus() != 0) {
                    return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "invitationCodeError"));
                }

                if (System.currentTimeMillis() < activationCode.getCreatedAt()) {
                    return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "invitationCodeError"));
                }
            }
        }

        if (plan.getType() == 2) {
            planConfig = nftPlanRateConfig.get(0);
        }

        if (planConfig == null) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "planDisabled"));
        }

        //check是否售罄--planConfig
        if (planConfig.getSold() == 1) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "soldOut"));
        }

        //check是否需要申请及申请状态
        if (planConfig.getApply() != null && planConfig.getApply() == 1) {
            NftPlanApply one = nftPlanApplyService.findOne(currentUser.getId(), investRequest.getPlanId(), planConfig.getId());
            if (one == null) {
                return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "planApply"));
            }
            if (one != null && one.getStatus() == 0) {
                return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "planApplying"));
            }
        }

        if (!StringUtils.isBlank(planConfig.getIds()) && investRequest.getQuantity() > 1) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "planJustOne"));
        }

        //check限时 初始化
        boolean isTimeLimit = false;
        if (!StringUtils.isBlank(planConfig.getEnd()) && !StringUtils.isBlank(planConfig.getBegin()) && planConfig.getTotal() != null && planConfig.getSub() != null) {
            if (planConfig.getEndCount() == 0 && planConfig.getBeginCount() == 0) {
                return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "soldOut"));
            }

            if (planConfig.getTotal() == 0) {
                return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "soldOut"));
            }

            if (planConfig.getTotal() - investRequest.getQuantity() < 0) {
                return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "maxInvestCount"));
            }

            planConfig.setTotal(planConfig.getTotal() - investRequest.getQuantity());
            isTimeLimit = true;
        }

        //check限购--planContig
        boolean hasLimit = hasLimit(planConfig, currentUser.getUsername());
        Map<Integer, Integer> investedMap = new HashMap<>();

        NftPlanItem one = null;

        if (hasLimit) {
            int invests = statisPlayerInvestting(currentUser, planConfig, investedMap, null, null);
            if (planConfig.getMaxInvest() != null && planConfig.getMaxInvest() > 0 && (invests + investRequest.getQuantity()) > planConfig.getMaxInvest()) {
                if (StringUtils.isBlank(planConfig.getIds())) {
                    checkIds(planIds, planConfig, investedMap, investRequest.getQuantity(), plansMap, currentUser);
                }
                return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "maxInvestCount"));
            }

            if (!StringUtils.isBlank(planConfig.getIds())) {
                one = nftPlanItemService.findOne(currentUser.getId(), planConfig.getIds());
                if (one == null) {
                    return BaseResponse.failedWithMsg("error");
                }
                int actived = nftLoggerPlayerActiveService.totalActived(currentUser, one.getCreatedAt());

                boolean canBuy = actived >= planConfig.getActiveDay().intValue();
                if (!canBuy) {
                    return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "maxInvestCount"));
                }

                NftPlanRateConfig realItem = getRealItem(nftPlanRateConfig, currentUser, one);
                if (!realItem.getId().equals(planConfig.getId())) {
                    return BaseResponse.failedWithMsg("error");
                }
            }
        }

        if (investRequest.getAutoInvest() == 1 && null != planConfig.getShowAuto() && 0 == planConfig.getShowAuto()) {
            return BaseResponse.failedWithMsg("investNotMatchConfig");
        }
        if (investRequest.getAutoInvest() == 1 && investRequest.getMsuper() == 1) {
            return BaseResponse.failedWithMsg("investNotMatchConfig");
        }
        //check最小值--planContig
        if (currentUser.getAccountType().intValue() == 2) {
            if (requestMoney < planConfig.getMin()) {
                return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "betMoneyTooLittle"));
            }
            if (requestMoney > planConfig.getMax()) {
                return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "betMoneyTooMuch"));
            }
        }

        //运行天数。用户下级充值人数-planContig
        //最小天数。最小人数
        boolean canInvest = true;
        Map<String, Integer> cannotMap = new HashMap<>();
        cannotMap.put("inDays", 1);
        cannotMap.put("groups", 1);

        if (hasLimit) {
            if (planConfig.getInDays() != null && planConfig.getInDays() > 0) {
                int days = queryPlayerInDays(currentUser);
                if (planConfig.getInDays() > days) {
                    cannotMap.put("inDays", 0);
                    canInvest = false;
                }
            }
            if (planConfig.getSubPlayer() != null && planConfig.getSubPlayer() > 0) {
                int subs = ballPlayerService.statisSubsRecharge(currentUser, systemConfig);
                if (planConfig.getSubPlayer() > subs) {
                    cannotMap.put("groups", 0);
                    canInvest = false;
                }
            }
        }

        if (!canInvest) {
            return BaseResponse.failedWithData(108, cannotMap);
        }

        //check总投注--planContig
        //基准转化
        Double realMoneyD = BigDecimalUtil.mul(Double.valueOf(investRequest.getMoney()), BigDecimalUtil.PLAYER_MONEY_UNIT.longValue());
        if (investRequest.getQuantity() != null) {
            realMoneyD = realMoneyD * investRequest.getQuantity();
        }
        long realMoney = realMoneyD.longValue();

        if (planConfig.getInvestMax() != null && planConfig.getInvestMax() > 0) {
            Long aLong = sumTotalInvest(currentUser.getId(), plan.getId(), planConfig.getId());

            if (aLong + realMoney > planConfig.getInvestMax() * BigDecimalUtil.PLAYER_MONEY_UNIT) {
                return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "totalOverflow"));
            }
        }

        //check player money
        BallPlayer player = basePlayerService.findById(currentUser.getId());
        if (player.getBalance() < realMoney) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "balanceNotEnough"));
        }

        //编辑player
        NftPlanPlayer save = null;
        do {
            BallPlayer editPlayer = BallPlayer.builder()
                    .balance(player.getBalance() - realMoney)
                    .frozenBet(player.getFrozenBet() + realMoney)
                    .version(player.getVersion())
                    .lastInvestTime(System.currentTimeMillis())
                    .lastInvestCreate(System.currentTimeMillis())
                    .lastActived(System.currentTimeMillis())
                    .build();
            editPlayer.setId(player.getId());
            if (planConfig.getActivationNeed() != null && planConfig.getActivationNeed() == 1) {
                nftLoggerPlayerActiveService.activedToday(player, systemConfig.getActivationDay());
            }

            boolean b = basePlayerService.editAndClearCache(editPlayer, player);
            if (b) {
                //新建NftPlanPlayer
                save = NftPlanPlayer.builder()
                        .planId(investRequest.getPlanId())
                        .playerId(currentUser.getId())
                        .money(realMoney)
                        .rate(planConfig.getRate() == null ? 0D : planConfig.getRate())
                        .fixed(planConfig.getFixed() == null ? 0D : planConfig.getFixed())
                        .status(0)
                        .moneyIncome(0L)
                        .periodical(plan.getIncomeType())
                        .playerName(currentUser.getUsername())
                        .superTree(currentUser.getSuperTree())
                        .step(currentUser.getVipRank())
                        .orderNo(createOrderno(plan.getType()))
                        .days(planConfig.getDays())
                        .autoInvest(investRequest.getAutoInvest())
                        .type(plan.getType())
                        .accountType(currentUser.getAccountType())
                        .activedDays(systemConfig.getActivationDay() == null ? 1 : systemConfig.getActivationDay())
                        .quantity(investRequest.getQuantity())
                        .itemId(investRequest.getId())
                        .rateConf(planConfig.getFee())
                        .settleEnd(planConfig.getLock())
                        .msuper(investRequest.getMsuper())
                        .msuperIn(planConfig.getMsuperIn())
                        .build();

                String superTree = player.getSuperTree();
                if (!superTree.equals("0") && !superTree.equals("_")) {
                    String[] split = superTree.split("_");
                    BallPlayer superPlayer = basePlayerService.findById(Long.parseLong(split[1]));
                    save.setTopUsername(superPlayer.getUsername());
                }
                if (planConfig.getActivationNeed() != null && planConfig.getActivationNeed() == 1) {
                    save.setActivationNeed(1);
                }

                long investTime = System.currentTimeMillis() + (planConfig.getValidTime()) * (60 * 60 * 1000L);
                if (auto) {
                    investTime = investNext;
                }

                if (plan.getType() == 2) {
                    investTime = 1000 + TimeUtil.getDayEnd().getTime() + (planConfig.getValidTime()) * (60 * 60 * 1000L) + 24 * 60 * 60 * 1000;
                }

                long endTime = 0;
                if (isTimeLimit) {
                    try {
                        endTime = TimeUtil.stringToTimeStamp(planConfig.getEnd(), "yyyy-MM-dd HH:mm:ss");
                    } catch (ParseException e) {
                        endTime = System.currentTimeMillis();
                    }
                    investTime = 1000 + endTime + (planConfig.getValidTime()) * (60 * 60 * 1000L);
                    save.setCreatedAt(endTime);
                } else {
                    save.setCreatedAt(System.currentTimeMillis());
                }
                save.setInvestNext(investTime);

                long next = 24 * 60 * 60 * 1000;

                save.setNextPhase(investTime + (save.getDays() - 1) * next);
                save.setPhase(investRequest.getPhase());
                long finishTime = save.getCreatedAt() + planConfig.getDays() * next * investRequest.getPhase();
                save.setFinishTime(finishTime);

                boolean isSucc = false;
                try {
                    isSucc = save(save);
                } catch (Exception e) {
                    if (e.getMessage().contains("Duplicate")) {
                        save.setOrderNo(createOrderno(plan.getType()));
                    }
                }
                if (isSucc) {
                    save.setBalance(editPlayer.getBalance());
                    //记录收支账变
                    BallBalanceChange balanceChange = BallBalanceChange.builder()
                            .playerId(currentUser.getId())
                            .accountType(currentUser.getAccountType())
                            .username(currentUser.getUsername())
                            .parentId(currentUser.getSuperiorId())
                            .superTree(currentUser.getSuperTree())
                            .balanceChangeType(3)
                            .createdAt(System.currentTimeMillis())
                            .dnedMoney(editPlayer.getBalance())
                            .initMoney(currentUser.getBalance())
                            .changeMoney(-realMoney)
                            .orderNo(save.getOrderNo())
                            .build();
                    ballBalanceChangeService.insert(balanceChange);

                    //新建计算nftplayerreport
                    NftPlayerReport playerReport = NftPlayerReport.builder()
                            .playerId(currentUser.getId())
                            .playerName(currentUser.getUsername())
                            .version(1)
                            .ymdStamp(TimeUtil.getDayBegin().getTime())
                            .recharge(0L)
                            .income(0L)
                            .bingo(0L)
                            .withdrawal(0L)
                            .rebate(0L)
                            .superTree(currentUser.getSuperTree())
                            .step(currentUser.getVipRank())
                            .invest(realMoney)
                            .build();

                    nftPlayerReportService.mstatis(currentUser, playerReport);

                    //记录日报
                    try {
                        ballPlayerGroupReportService.mstatis(player, BallPlayerGroupReport.builder()
                                .version(1)
                                .ymdStamp(playerReport != null ? playerReport.getYmdStamp() : TimeUtil.stringToTimeStamp(TimeUtil.longToStringYmd(balanceChange.getCreatedAt()), "yyyy-MM-dd"))
                                .recharge(0L)
                                .bet(save.getMoney())
                                .bingo(0L)
                                .betPlayer(balanceChange.getPlayerId().toString())
                                .withdrawal(0L)
                                .betCount(1).build());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    //invite
                    if (plan.getInviteRequire() == 1 && systemConfig.getActiveType() == 0) {
                        NftInviteCode edit = NftInviteCode.builder().status(1).planId(plan.getId()).playerId(currentUser.getId()).playerName(currentUser.getUsername()).build();
                        edit.setId(inviteCode.getId());
                        edit.setUpdatedAt(System.currentTimeMillis());
                        inviteCodeService.edit(edit);
                    }

                    // play_investting
                    if (StringUtils.isBlank(planConfig.getIds())) {
                        checkIds(planIds, planConfig, investedMap, investRequest.getQuantity(), plansMap, currentUser);
                    } else {
                        redisUtil.del("nft_plan::all" + currentUser.getId());//清除缓存
                        if (one != null) {
                            NftPlanApply edit = NftPlanApply.builder().build();
                            edit.setId(one.getId());
                            edit.setCreatedAt(System.currentTimeMillis());
                            nftPlanApplyService.edit(edit);
                        }
                    }


                    // 总剩余-限时
                    if (isTimeLimit) {
                        try {
                            NftPlan editPlan = NftPlan.builder().rateConfig(JsonUtil.toJson(nftPlanRateConfig)).build();
                            editPlan.setId(plan.getId());
                            nftPlanService.updateById(editPlan);
                        } catch (JsonProcessingException e) {

                        }
                    }
                }

                if (!isSucc) {
                    throw new SQLException();
                }
                return BaseResponse.successWithData(save);
            }

            // 余额更新失败（版本冲突），重新读取后重试
            player = basePlayerService.findByIdNoCache(player.getId());
        } while (player.getBalance() >= realMoney);

        return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "balanceNotEnough"));
    }


}
