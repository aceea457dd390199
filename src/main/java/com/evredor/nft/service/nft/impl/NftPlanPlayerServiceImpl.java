/*
 * Keeps players' investment orders in plans, one NftPlanPlayer row per order, and moves money
 * between a player's balance and frozenBet over each order's life. The insert methods check a
 * request against the plan's JSON rateConfig tiers and debit the player with a versioned update
 * that is retried after a fresh read. They then write the order, a balance-change row and the
 * report rows. Scheduled entry points (everyMinsIncome, everyDaysIncome, planTimeout,
 * planPeriodicalTimeout, autoCancelOrder) walk the orders and call settleDay or the finish and
 * cancel paths. settleDay hands each day's income to income1, income2 or income3, and those pay
 * upline commission through investBack. The remaining methods are paged searches and aggregate
 * queries on the same table for player and proxy reports.
 */
package com.evredor.nft.service.nft.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.evredor.nft.bean.dao.BallBalanceChange;
import com.evredor.nft.bean.dao.BallCommissionStrategy;
import com.evredor.nft.bean.dao.BallLoggerBack;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dao.BallPlayerGroupReport;
import com.evredor.nft.bean.dao.BallProxyLogger;
import com.evredor.nft.bean.dao.BallSystemConfig;
import com.evredor.nft.bean.dao.NftActivationCode;
import com.evredor.nft.bean.dao.NftInviteCode;
import com.evredor.nft.bean.dao.NftLoggerPlanIncome;
import com.evredor.nft.bean.dao.NftLoggerPlayerActive;
import com.evredor.nft.bean.dao.NftPlan;
import com.evredor.nft.bean.dao.NftPlanApply;
import com.evredor.nft.bean.dao.NftPlanItem;
import com.evredor.nft.bean.dao.NftPlanPlayer;
import com.evredor.nft.bean.dao.NftPlayerReport;
import com.evredor.nft.bean.dao.NftYeb;
import com.evredor.nft.bean.dto.CommissionRules;
import com.evredor.nft.bean.dto.nft.InvestDetailRequest;
import com.evredor.nft.bean.dto.nft.InvestMyRequest;
import com.evredor.nft.bean.dto.nft.NftPlanRateConfig;
import com.evredor.nft.bean.dto.req.admin.QueryActivePlayerRequest;
import com.evredor.nft.bean.dto.req.player.ActivationDayRequest;
import com.evredor.nft.bean.dto.req.player.MyFriendsSelf;
import com.evredor.nft.bean.dto.req.player.SimCurrencyDelRequest;
import com.evredor.nft.bean.dto.req.player.nft.InvestDepositRequest;
import com.evredor.nft.bean.dto.req.player.nft.InvestItemRequest;
import com.evredor.nft.bean.dto.req.player.nft.InvestRequest;
import com.evredor.nft.bean.dto.req.player.nft.InvestStopRequest;
import com.evredor.nft.bean.dto.req.player.nft.InvestYebRequest;
import com.evredor.nft.bean.dto.req.report.ReportDataRequest;
import com.evredor.nft.bean.dto.resp.BaseResponse;
import com.evredor.nft.bean.dto.resp.SearchResponse;
import com.evredor.nft.bean.dto.resp.admin.ProxyStatis2Dto;
import com.evredor.nft.bean.dto.resp.admin.ProxyStatis3Dto;
import com.evredor.nft.bean.dto.resp.admin.ProxyStatisDto;
import com.evredor.nft.bean.dto.resp.player.ProxyStatisDays;
import com.evredor.nft.contant.ColumnsContant;
import com.evredor.nft.mapper.NftPlanPlayerMapper;
import com.evredor.nft.service.IBasePlayerService;
import com.evredor.nft.service.admin.IBallBalanceChangeService;
import com.evredor.nft.service.admin.IBallCommissionStrategyService;
import com.evredor.nft.service.admin.IBallLoggerBackService;
import com.evredor.nft.service.admin.IBallPlayerGroupReportService;
import com.evredor.nft.service.admin.IBallPlayerService;
import com.evredor.nft.service.admin.IBallSystemConfigService;
import com.evredor.nft.service.impl.admin.BallPlayerServiceImpl;
import com.evredor.nft.service.nft.INftActivationCodeService;
import com.evredor.nft.service.nft.INftInviteCodeService;
import com.evredor.nft.service.nft.INftLoggerPlanIncomeService;
import com.evredor.nft.service.nft.INftLoggerPlayerActiveService;
import com.evredor.nft.service.nft.INftPlanPlayerService;
import com.evredor.nft.service.nft.INftPlanService;
import com.evredor.nft.service.nft.INftPlayerReportService;
import com.evredor.nft.service.nft.uni.NftPlanApplyService;
import com.evredor.nft.service.nft.uni.NftPlanItemService;
import com.evredor.nft.service.yeb.NftYebService;
import com.evredor.nft.utils.BigDecimalUtil;
import com.evredor.nft.utils.JsonUtil;
import com.evredor.nft.utils.MapUtil;
import com.evredor.nft.utils.PasswordUtil;
import com.evredor.nft.utils.RedisUtil;
import com.evredor.nft.utils.ResponseMessageUtil;
import com.evredor.nft.utils.ThreadPoolUtil;
import com.evredor.nft.utils.TimeUtil;
import com.fasterxml.jackson.core.JsonProcessingException;
import java.io.IOException;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Extends MyBatis-Plus ServiceImpl, so the unqualified list, page, getOne, save, updateById,
 * update and removeById calls below all run against the table bound to NftPlanPlayerMapper.
 */
@Service
public class NftPlanPlayerServiceImpl extends ServiceImpl<NftPlanPlayerMapper, NftPlanPlayer> implements INftPlanPlayerService {

    /**
     * 日志记录
     */
    private Logger apiLog = LoggerFactory.getLogger("API_LOG");

    /**
     * Order-number prefixes indexed by plan type in createOrderno, so types 0, 1 and 2 map to the
     * three entries. Any other type throws ArrayIndexOutOfBoundsException there. The array is
     * public and not final, so other code can replace its contents.
     */
    public static String[] ORDER_TYPE = {"ND", "NL", "NY"};

    @Autowired
    INftPlanService nftPlanService;
    @Autowired
    IBasePlayerService basePlayerService;
    @Autowired
    private IBallBalanceChangeService ballBalanceChangeService;
    /**
     * Backs the syncLock keys, the repairedOrder once-per-day key and the per-player plan cache
     * eviction done after a grouped purchase in insert.
     */
    @Autowired
    private RedisUtil redisUtil;
    /**
     * The same mapper ServiceImpl already holds. It is injected again to reach its custom
     * updateActivedDay statement in activationDay.
     */
    @Resource
    NftPlanPlayerMapper mapper;
    @Resource
    INftPlayerReportService nftPlayerReportService;
    @Resource
    IBallCommissionStrategyService commissionStrategyService;
    @Resource
    private IBallLoggerBackService loggerBackService;
    @Resource
    IBallSystemConfigService systemConfigService;
    @Resource
    INftLoggerPlanIncomeService nftLoggerPlanIncomeService;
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
    @Resource
    NftYebService yebService;
    /**
     * Paged filter over orders in which each non-null field of queryParam adds one condition. A
     * playerName is used in two ways. Without treeType it matches that player's own orders. With
     * treeType it matches the player's downline, and a positive treeType keeps only one depth.
     * everyDaysIncome and everyMinsIncome reuse this with status, type and investNext set.
     */
    @Override
    public SearchResponse<NftPlanPlayer> search(NftPlanPlayer queryParam, Integer pageNo, Integer pageSize) {
        SearchResponse<NftPlanPlayer> response = new SearchResponse<>();
        Page<NftPlanPlayer> page = new Page<>(pageNo, pageSize);
        QueryWrapper<NftPlanPlayer> query = new QueryWrapper<>();
        if (queryParam.getStatus() != null) {
            query.eq("status", queryParam.getStatus());
        }
        if (queryParam.getPeriodical() != null) {
            query.eq("periodical", queryParam.getPeriodical());
        }
        if (queryParam.getType() != null) {
            // type -1 stands for types 1 and 2 together. everyMinsIncome uses it so one pass
            // settles both kinds of daily orders.
            if (queryParam.getType() == -1) {
                query.in("type", 1, 2);
            } else {
                query.eq("type", queryParam.getType());
            }
        }
        if (queryParam.getPlanId() != null) {
            query.eq("plan_id", queryParam.getPlanId());
        }
        if (!StringUtils.isBlank(queryParam.getPlayerName()) && queryParam.getTreeType() == null) {
            BallPlayer player = basePlayerService.findByUsername(queryParam.getPlayerName());
            if (player != null) {
                query.eq("player_id", player.getId());
            } else {
                // An unknown username still adds a player_id condition, set to -1, so the page is
                // not widened to every player's orders.
                query.eq("player_id", -1);
            }
        }
        if (queryParam.getAccountType() != null) {
            query.eq("account_type", queryParam.getAccountType());
        }
        if (queryParam.getAutoInvest() != null) {
            query.eq("auto_invest", queryParam.getAutoInvest());
        }
        if (queryParam.getMsuper() != null) {
            query.eq("msuper", queryParam.getMsuper());
        }
        if (queryParam.getInvestNext() != null) {
            // investNext works as a due-time cutoff with one minute of slack. Example: investNext
            // 1,000,000 matches rows with invest_next up to 1,060,000. A caller that passes the
            // current time therefore also picks up orders that fall due within the next minute.
            query.le("invest_next", queryParam.getInvestNext() + 60_000L);
        }
        if (!StringUtils.isBlank(queryParam.getOrderNo())) {
            query.eq("order_no", queryParam.getOrderNo());
        }
        if (queryParam.getMoneyIncome() != null) {
            query.eq("money_income", queryParam.getMoneyIncome());
        }
        if (queryParam.getDays() != null) {
            query.eq("days", queryParam.getDays());
        }
        if (queryParam.getItemId() != null) {
            query.eq("item_id", queryParam.getItemId());
        }
        if (queryParam.getPhase() != null) {
            query.eq("phase", queryParam.getPhase());
        }
        if (!StringUtils.isBlank(queryParam.getBegin())) {
            try {
                // The begin date is parsed at day precision and bounds created_at from that
                // midnight, inclusive. An unparsable date is swallowed and simply drops the
                // condition.
                long l = TimeUtil.stringToTimeStamp(queryParam.getBegin(), "yyyy-MM-dd");
                query.ge("created_at", l);
            } catch (ParseException e) {
            }
        }
        if (!StringUtils.isBlank(queryParam.getEnd())) {
            try {
                long l = TimeUtil.stringToTimeStamp(queryParam.getEnd(), "yyyy-MM-dd");
                // The end date moves to the following midnight so the whole end day is covered.
                // Example: an end that parses to T gives created_at ≤ T + 86,400,000, and le makes
                // that next midnight inclusive as well.
                l += 86400000;
                query.le("created_at", l);
            } catch (ParseException e) {
            }
        }
        if (!StringUtils.isBlank(queryParam.getPlayerName()) && queryParam.getTreeType() != null) {
            BallPlayer byUsername = basePlayerService.findByUsername(queryParam.getPlayerName());
            if (byUsername != null) {
                // Downline match: a descendant's super_tree starts with the ancestor's own tree
                // followed by the ancestor's id and '_'. The backslash escapes '_', which is a
                // one-character wildcard in SQL LIKE. Without it, the prefix for id 12 would also
                // match trees that continue with 123.
                query.likeRight("super_tree", byUsername.getSuperTree() + byUsername.getId() + "\\_");
                if (queryParam.getTreeType() > 0) {
                    // step holds the buyer's vipRank at order time and is used as depth here.
                    // Example: vipRank 2 with treeType 1 keeps only orders whose step is 3.
                    query.eq("step", byUsername.getVipRank() + queryParam.getTreeType());
                }
            }
        }
        // With a finishTime filter the query keeps only later finishes and adds no sort. Every
        // other call sorts by id, newest first.
        if (queryParam.getFinishTime() != null) {
            query.gt("finish_time", queryParam.getFinishTime());
        } else {
            query.orderByDesc("id");
        }
        // MyBatis-Plus fills in the total count and the page count as part of page(), and those
        // values are copied into the response as they are.
        IPage<NftPlanPlayer> pages = page(page, query);
        response.setPageNo(pages.getCurrent());
        response.setPageSize(pages.getSize());
        response.setTotalCount(pages.getTotal());
        response.setTotalPage(pages.getPages());
        response.setResults(pages.getRecords());
        return response;
    }


    /**
     * Chooses, among tiers that have a non-blank ids group, the tier the player's holdings reach
     * with the largest ban. Holdings are active order money plus current balance, both in stored
     * units. A tier with a null ban is kept only as a fallback and is replaced as soon as a tier
     * with a ban qualifies. Example: tiers with ban 100, ban 500 and a null ban, and holdings of
     * 600 × PLAYER_MONEY_UNIT, give the 500 tier. Holdings of 50 × PLAYER_MONEY_UNIT give the
     * null-ban tier. When one is null the result is always null.
     */
    private NftPlanRateConfig getRealItem(List<NftPlanRateConfig> nftPlanRateConfigs, BallPlayer currentPlayer, NftPlanItem one) {
        long totalBan = 0;
        NftPlanRateConfig show = null;
        for (NftPlanRateConfig item2 : nftPlanRateConfigs) {
            if (StringUtils.isBlank(item2.getIds())) {
                continue;
            } else {
                if (one != null) {
                    //找到最大的档次
                    if (totalBan == 0) {
                        // Holdings are computed lazily on the first tier that has ids. A real
                        // total of 0 leaves totalBan at 0, so the query runs again for the next
                        // tier and returns the same value.
                        NftPlanPlayer nftPlanPlayer = statisPlayerSelfing(currentPlayer);
                        totalBan = nftPlanPlayer.getMoney() + currentPlayer.getBalance();
                    }
                    // ban is in display units and is scaled before the comparison. Example: ban
                    // 500 qualifies once totalBan ≥ 500 × PLAYER_MONEY_UNIT.
                    if (item2.getBan() != null && totalBan >= item2.getBan() * BigDecimalUtil.PLAYER_MONEY_UNIT) {
                        if (show == null) {
                            show = item2;
                        } else {
                            if (show.getBan() == null || item2.getBan() > show.getBan()) {
                                show = item2;
                            }
                        }
                    } else {
                        // A tier that has a ban the player has not reached is ignored. A null-ban
                        // tier fills the slot only while nothing has been chosen yet.
                        if (item2.getBan() == null) {
                            if (show == null) {
                                show = item2;
                            }
                        }
                    }
                }
            }
        }
        return show;
    }

    /**
     * Places one order. Checks run in a fixed order and each failure returns code 103, or 108 for
     * the inDays and groups checks. The amount then moves from balance to frozenBet under a
     * versioned update with retry, and the order, a balance change, the player and group reports,
     * invite-code use, group tracking and time-limited stock are written. auto skips the pay
     * password and takes investNext as the first settlement time. Any exception rolls the
     * transaction back, including the SQLException thrown when saving the order fails, which also
     * undoes the balance update.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, isolation = Isolation.READ_UNCOMMITTED)
    public BaseResponse insert(BallPlayer currentUser, InvestRequest investRequest, boolean auto, Long investNext) throws SQLException {
        // actived is read from the passed-in player object, and a value of 1 refuses the order
        // before any other check.
        if (currentUser.getActived() == 1) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "investInvalid"));
        }
        if (!auto) {
            if (StringUtils.isBlank(currentUser.getPayPassword())) {
                return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("origin", "originNotSet"));
            }
            // The request's password is hashed with PasswordUtil.genPasswordMd5 and compared with
            // the stored string. Automatic orders have no password to check, so this whole block
            // is skipped for them.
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
        // curr is text. Exactly "100", or any text that parses to a number of 100 or more, ends
        // the plan. Blank or non-numeric text lands in the catch and does not count as sold out.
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
        // requestMoney stays in display units for the min and max checks. It is scaled to stored
        // units further down.
        double requestMoney = Double.valueOf(investRequest.getMoney());


        //check planrateconfig
        if (StringUtils.isBlank(plan.getRateConfig())) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "planDisabled"));
        }
        List<NftPlanRateConfig> nftPlanRateConfig = null;
        try {
            // rateConfig is a JSON array of tier objects. When it cannot be parsed, the plan is
            // reported as disabled.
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
        // One pass finds the requested tier by id, indexes every tier by id for checkIds, and
        // keeps the first non-blank ids list. That list is the group checkIds later tests for
        // completion.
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

        // The phase limit applies only when the tier allows more than one phase. Example: tier
        // phase 3 rejects a request for phase 4, while a tier with phase 1 or null accepts any
        // request.
        if (planConfig.getPhase() != null && planConfig.getPhase() > 1 && investRequest.getPhase() > planConfig.getPhase()) {
            return BaseResponse.failedWithMsg("error");
        }

        //check SHOW
        if (planConfig.getShow() == 0) {
            return BaseResponse.failedWithMsg("error");
        }

        // check超管
        if (investRequest.getMsuper() == 0 && planConfig.getShowNormal() != null && planConfig.getShowNormal() == 0) {
            // Reached for a request without msuper when the tier sets showNormal 0. Requests with
            // msuper 1 skip this check.
            return BaseResponse.failedWithMsg("error");
        }

        // 是否在黑名单
        boolean inBlack = inBlack(planConfig, currentUser.getUsername());
        // Blacklisted usernames are refused before any invite-code or stock check.
        if (inBlack) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "ineligibility"));
        }


        // When the plan requires a code, activeType 0 in the system config treats it as an invite
        // code and any other value as an activation code. Either kind must exist with status 0.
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

                // An activation code whose createdAt is still ahead is refused, so createdAt acts
                // as the code's start time.
                if (System.currentTimeMillis() < activationCode.getCreatedAt()) {
                    return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "invitationCodeError"));
                }
            }
        }

        // Plans of type 2 always settle on their first tier. The visibility, blacklist and phase
        // checks above still ran against the requested tier.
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
            // Tiers with apply 1 need an NftPlanApply row for this player, plan and tier. A
            // missing row and a pending one (status 0) give different messages, and any other
            // status lets the order through.
            NftPlanApply one = nftPlanApplyService.findOne(currentUser.getId(), investRequest.getPlanId(), planConfig.getId());
            if (one == null) {
                return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "planApply"));
            }
            if (one != null && one.getStatus() == 0) {
                return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "planApplying"));
            }
        }

        // Tiers that belong to a group (non-blank ids) can be bought only one unit at a time.
        if (!StringUtils.isBlank(planConfig.getIds()) && investRequest.getQuantity() > 1) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "planJustOne"));
        }

        //check限时 初始化
        boolean isTimeLimit = false;
        // A tier is time-limited only when begin, end, total and sub are all set. total is the
        // remaining stock. It is lowered here on the parsed tier object and written back into the
        // plan's rateConfig after the order is saved. Example: total 10 with quantity 3 leaves 7,
        // and quantity 11 fails with maxInvestCount.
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

            // planConfig is an element of nftPlanRateConfig, so this change to it is carried by
            // the list that is serialised later.
            planConfig.setTotal(planConfig.getTotal() - investRequest.getQuantity());
            isTimeLimit = true;
        }

        //check限购--planContig
        boolean hasLimit = hasLimit(planConfig, currentUser.getUsername());
        // Whitelisted players skip every per-player limit that depends on hasLimit: maxInvest, the
        // group conditions, inDays and subPlayer. investedMap is filled by statisPlayerInvestting
        // and read again by checkIds.
        Map<Integer, Integer> investedMap = new HashMap<>();

        NftPlanItem one = null;

        if (hasLimit) {
            // Returns the units this player holds in this tier, counting finished orders too when
            // the tier has just1. It also records active units per tier id in investedMap.
            int invests = statisPlayerInvestting(currentUser, planConfig, investedMap, null, null);
            // Example: maxInvest 5, 4 units held and quantity 2 give 6, which is over 5, so the
            // order fails. Before failing, a tier outside any group still calls checkIds, which
            // may record that the player has filled the whole group.
            if (planConfig.getMaxInvest() != null && planConfig.getMaxInvest() > 0 && (invests + investRequest.getQuantity()) > planConfig.getMaxInvest()) {
                if (StringUtils.isBlank(planConfig.getIds())) {
                    checkIds(planIds, planConfig, investedMap, investRequest.getQuantity(), plansMap, currentUser);
                }
                return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "maxInvestCount"));
            }

            // A tier inside a group can be bought only after the group has been completed, that
            // is, after an NftPlanItem row for this player and group exists.
            if (!StringUtils.isBlank(planConfig.getIds())) {
                one = nftPlanItemService.findOne(currentUser.getId(), planConfig.getIds());
                if (one == null) {
                    return BaseResponse.failedWithMsg("error");
                }
                // Counts the player's active days since the group record's createdAt. insert
                // resets that createdAt on each grouped purchase, so the activeDay wait restarts
                // after every purchase.
                int actived = nftLoggerPlayerActiveService.totalActived(currentUser, one.getCreatedAt());

                boolean canBuy = actived >= planConfig.getActiveDay().intValue();
                if (!canBuy) {
                    return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "maxInvestCount"));
                }

                // The grouped tier must also be the exact tier getRealItem picks for the player's
                // current holdings. Otherwise the generic error is returned.
                NftPlanRateConfig realItem = getRealItem(nftPlanRateConfig, currentUser, one);
                if (realItem == null || !realItem.getId().equals(planConfig.getId())) {
                    return BaseResponse.failedWithMsg("error");
                }
            }
        }

        // Auto-invest is refused when the tier hides it (showAuto 0), and it is never allowed
        // together with msuper.
        if (investRequest.getAutoInvest() == 1 && null != planConfig.getShowAuto() && 0 == planConfig.getShowAuto()) {
            return BaseResponse.failedWithMsg("investNotMatchConfig");
        }
        if (investRequest.getAutoInvest() == 1 && investRequest.getMsuper() == 1) {
            return BaseResponse.failedWithMsg("investNotMatchConfig");
        }
        //check最小值--planContig
        if (currentUser.getAccountType().intValue() == 2) {
            // Only accountType 2 players are held to the tier's min and max. Both are compared
            // with the display amount per unit, before quantity and scaling are applied.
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
        // Both conditions are evaluated before failing. The 108 response therefore marks each
        // unmet condition with 0 and each met one with 1, so the client sees every reason at once.
        Map<String, Integer> cannotMap = new HashMap<>();
        cannotMap.put("inDays", 1);
        cannotMap.put("groups", 1);

        if (hasLimit) {
            if (planConfig.getInDays() != null && planConfig.getInDays() > 0) {
                // Number of distinct calendar days covered by the player's type 1 orders, computed
                // in queryPlayerInDays.
                int days = queryPlayerInDays(currentUser);
                if (planConfig.getInDays() > days) {
                    cannotMap.put("inDays", 0);
                    canInvest = false;
                }
            }
            if (planConfig.getSubPlayer() != null && planConfig.getSubPlayer() > 0) {
                // Number of downline players counted by ballPlayerService.statisSubsRecharge under
                // the current system config.
                int subs = ballPlayerService.statisSubsRecharge(currentUser, systemConfig);
                if (planConfig.getSubPlayer() > subs) {
                    cannotMap.put("groups", 0);
                    canInvest = false;
                }
            }
        }

        // Code 108 carries the inDays and groups map as data, unlike the 103 message responses.
        if (!canInvest) {
            return BaseResponse.failedWithData(108, cannotMap);
        }

        //check总投注--planContig
        //基准转化
        Double realMoneyD = BigDecimalUtil.mul(Double.valueOf(investRequest.getMoney()), BigDecimalUtil.PLAYER_MONEY_UNIT.longValue());
        // Stored amount is the display amount × PLAYER_MONEY_UNIT × quantity. Example: money "2.5"
        // and quantity 4 give 10 × PLAYER_MONEY_UNIT. A null quantity leaves the single-unit
        // amount.
        if (investRequest.getQuantity() != null) {
            realMoneyD = realMoneyD * investRequest.getQuantity();
        }
        // longValue drops any fractional stored unit.
        long realMoney = realMoneyD.longValue();

        // investMax caps, in display units, the sum of this player's active orders in this plan
        // and tier together with the new order.
        if (planConfig.getInvestMax() != null && planConfig.getInvestMax() > 0) {
            Long aLong = sumTotalInvest(currentUser.getId(), plan.getId(), planConfig.getId());

            // Example: investMax 1000, 800 × unit already active and a new 300 × unit give 1100 ×
            // unit, which is over 1000 × unit, so the order is refused with totalOverflow.
            if (aLong + realMoney > planConfig.getInvestMax() * BigDecimalUtil.PLAYER_MONEY_UNIT) {
                return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "totalOverflow"));
            }
        }

        //check player money
        BallPlayer player = basePlayerService.findById(currentUser.getId());
        // Balance, frozenBet and version come from this fresh read, not from currentUser.
        // currentUser still supplies the name, tree and report fields.
        if (player.getBalance() < realMoney) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "balanceNotEnough"));
        }

        //编辑player
        NftPlanPlayer save = null;
        // Versioned retry loop. When editAndClearCache reports that the update did not apply, the
        // player is read again without cache and the loop repeats while the fresh balance still
        // covers realMoney.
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
            // The activation log is written inside the loop before the balance update. A retry
            // after a version conflict therefore calls activedToday again.
            if (planConfig.getActivationNeed() != null && planConfig.getActivationNeed() == 1) {
                nftLoggerPlayerActiveService.activedToday(player, systemConfig.getActivationDay());
            }

            // The edit carries the version read with the player. A false result sends the loop to
            // the reread at its end instead of creating an order.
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

                // A tree of "0" or "_" means no upline. Otherwise the id at index 1 of the
                // '_'-split tree is looked up for topUsername. Example: for a tree such as
                // "_7_12_", split gives ["", "7", "12"], so id 7 is used.
                String superTree = player.getSuperTree();
                if (!superTree.equals("0") && !superTree.equals("_")) {
                    String[] split = superTree.split("_");
                    BallPlayer superPlayer = basePlayerService.findById(Long.parseLong(split[1]));
                    save.setTopUsername(superPlayer.getUsername());
                }
                if (planConfig.getActivationNeed() != null && planConfig.getActivationNeed() == 1) {
                    save.setActivationNeed(1);
                }

                // First settlement time is now plus validTime hours. Example: validTime 2 gives
                // now + 7,200,000 ms.
                long investTime = System.currentTimeMillis() + (planConfig.getValidTime()) * (60 * 60 * 1000L);
                if (auto) {
                    // Automatic reinvestment keeps the schedule the caller passes in rather than
                    // starting a new one from now.
                    investTime = investNext;
                }

                // Type 2 orders start from the day boundary: getDayEnd plus one extra day, plus
                // validTime hours, plus 1 second.
                if (plan.getType() == 2) {
                    investTime = 1000 + TimeUtil.getDayEnd().getTime() + (planConfig.getValidTime()) * (60 * 60 * 1000L) + 24 * 60 * 60 * 1000;
                }

                // endTime stays 0 unless the tier is time-limited, in which case it holds the
                // parsed end moment.
                long endTime = 0;
                // Time-limited tiers date the order at the tier's end time rather than now. The
                // first settlement is 1 second after that end plus validTime hours, and an
                // unparsable end falls back to now.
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

                // next is one day in ms (86,400,000). nextPhase is the due time of the last
                // settlement in the first phase. Example: days 7 gives investNext + 6 days.
                long next = 24 * 60 * 60 * 1000;

                save.setNextPhase(investTime + (save.getDays() - 1) * next);
                save.setPhase(investRequest.getPhase());
                // finishTime covers every phase: createdAt + days × phase days. Example: days 7
                // and phase 2 give createdAt + 14 days, so planTimeout closes the order two weeks
                // after creation.
                long finishTime = save.getCreatedAt() + planConfig.getDays() * next * investRequest.getPhase();
                save.setFinishTime(finishTime);

                // Every caught exception leaves isSucc false. A duplicate order number only
                // refreshes the number on the builder, and the method then throws, which rolls
                // back the balance update.
                boolean isSucc = false;
                try {
                    isSucc = save(save);
                } catch (Exception e) {
                    if (e.getMessage().contains("Duplicate")) {
                        save.setOrderNo(createOrderno(plan.getType()));
                    }
                }
                if (isSucc) {
                    // The new balance is copied onto the returned order so the client gets it
                    // without another call.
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
                    // Balance-change type 3 records the investment with a negative changeMoney.
                    // dnedMoney is the balance after the debit.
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

                    // Today's player report gets the invested amount, and every other counter is
                    // set to zero.
                    nftPlayerReportService.mstatis(currentUser, playerReport);

                    //记录日报
                    try {
                        // playerReport is never null here, so the parse branch is not taken. Its
                        // checked ParseException is why this call sits inside a try.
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
                        // Only invite codes are marked used, with the plan and the player, and
                        // activation codes are left as they are. inviteCode is non-null here
                        // because the same condition led to its lookup and validation above.
                        NftInviteCode edit = NftInviteCode.builder().status(1).planId(plan.getId()).playerId(currentUser.getId()).playerName(currentUser.getUsername()).build();
                        edit.setId(inviteCode.getId());
                        edit.setUpdatedAt(System.currentTimeMillis());
                        inviteCodeService.edit(edit);
                    }

                    // play_investting
                    if (StringUtils.isBlank(planConfig.getIds())) {
                        // A tier outside a group calls checkIds, which in the background records
                        // when the player has filled every tier of the group.
                        checkIds(planIds, planConfig, investedMap, investRequest.getQuantity(), plansMap, currentUser);
                    } else {
                        // For a grouped tier, the player's plan cache entry is removed and the
                        // group record's createdAt is moved to now, so the activeDay wait starts
                        // again.
                        redisUtil.del("nft_plan::all" + currentUser.getId());//清除缓存
                        if (one != null) {
                            NftPlanItem edit = NftPlanItem.builder().build();
                            edit.setId(one.getId());
                            edit.setCreatedAt(System.currentTimeMillis());
                            nftPlanItemService.updateById(edit);
                        }
                    }


                    // 总剩余-限时
                    if (isTimeLimit) {
                        // Writes the whole tier list back, carrying the lowered total. A JSON
                        // failure is swallowed and the stored stock stays as it was.
                        try {
                            NftPlan editPlan = NftPlan.builder().rateConfig(JsonUtil.toJson(nftPlanRateConfig)).build();
                            editPlan.setId(plan.getId());
                            nftPlanService.updateById(editPlan);
                        } catch (JsonProcessingException e) {

                        }
                    }
                }

                // Throwing here rolls back the transaction, including the balance update that
                // already succeeded.
                if (!isSucc) {
                    throw new SQLException();
                }
                return BaseResponse.successWithData(save);
            }

            // 余额更新失败（版本冲突），重新读取后重试
            player = basePlayerService.findByIdNoCache(player.getId());
        } while (player.getBalance() >= realMoney);

        // Reached when a reread after a failed versioned update shows the balance no longer covers
        // the order.
        return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "balanceNotEnough"));
    }

    /**
     * Runs on the ThreadPoolUtil pool, outside the caller's transaction and thread. It inserts an
     * NftPlanItem for the group once every tier listed in finalPlanIds has reached its maxInvest
     * for this player. The tier just bought counts investedMap plus quantity, and the other tiers
     * count investedMap alone. Example: ids "3,4", tier 3 with maxInvest 2, 1 held and quantity 1
     * gives 2, which is not below 2; tier 4 with maxInvest 1 and 1 held is full too, so the item
     * is written.
     */
    private void checkIds(String finalPlanIds, NftPlanRateConfig finalPlanConfig, Map<Integer, Integer> investedMap, Integer quantity, Map<Integer, NftPlanRateConfig> plansMap, BallPlayer currentUser){
        ThreadPoolUtil.exec(new Runnable() {
            @Override
            public void run() {
                // An existing record means the group is already complete, so nothing more is
                // written.
                NftPlanItem one = nftPlanItemService.findOne(currentUser.getId(), finalPlanIds);
                if(one != null){
                    return;
                }
                String[] split = finalPlanIds.split(",");
                boolean full = true;
                for(String item : split){
                    // The tier being bought is matched by its id as text against each entry of the
                    // comma-separated list.
                    if(item.equals(finalPlanConfig.getId().toString())) {
                        Integer invested = investedMap.getOrDefault(finalPlanConfig.getId(), 0);
                        invested += quantity;
                        if(invested < finalPlanConfig.getMaxInvest()){
                            full = false;
                        }
                    }else{
                        // Each other entry is parsed as an int tier id and looked up in plansMap
                        // for its maxInvest. A tier missing from investedMap counts as not full.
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
        // With just1 on the given tier, or whenever plansMap is passed, finished orders (status 1)
        // are loaded as well as active ones. Otherwise only active orders are loaded.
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
                // The return value counts units of the given tier only, with a null quantity
                // counting as one. investedMap and sumMoney cover every tier.
                if(planRateConfig != null && planRateConfig.getId().equals(item.getItemId())){
                    if(item.getQuantity() == null){
                        count += 1;
                    }else{
                        count += item.getQuantity();
                    }
                }
                // integer is read before either update below. For an active order of a just1 tier,
                // both puts therefore write the same sum, and the quantity is added once.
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
                // Active orders add their quantity to investedMap under their tier id, whatever
                // tier was asked for.
                if(item.getStatus() == 0){
                    if(integer == null) {
                        investedMap.put(item.getItemId(), item.getQuantity());
                    } else {
                        investedMap.put(item.getItemId(), integer + item.getQuantity());
                    }
                }
                // sumMoney, when given, totals the stored money of active orders only.
                if(sumMoney != null && item.getStatus() == 0){
                    sumMoney.addAndGet(item.getMoney());
                }
            }
            return count;
        }
        return 0;
    }

    /**
     * Places an order in the plan returned by nftPlanService.findOne(2), sized by the player's
     * NftYeb record. The tier comes from yeb.pid, and the sum of active type 2 orders plus this
     * one must stay within yeb.max. Otherwise it follows insert: password and code checks, a
     * versioned debit from balance into frozenBet with retry, then the order row, balance change,
     * reports and invite-code use. Quantity is always 1 and itemId 0, and the response carries the
     * room left as moneyLeft.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, isolation = Isolation.READ_UNCOMMITTED)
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
        // The player must have agreed first. insertYebAgree sets agree to 1.
        if(nftYeb.getAgree() == 0){
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "notAgree"));
        }
        List<NftPlanRateConfig> nftPlanRateConfig;
        NftPlan plan = nftPlanService.findOne(2); //yeb
        // A missing or closed plan is reported as disabled, the same as an empty or unparsable
        // rateConfig.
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
        // pid on the player's NftYeb row picks the tier, and the first tier with that id wins.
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
        // yeb.max is compared in stored units, unlike the tier's min and max below, which are in
        // display units. Example: max 5000, 3000 active and a new 2500 give 5500, so the order is
        // refused.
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
        // Balance and version come from this read. The loop below rereads without cache after a
        // version conflict.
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
                    // Room left under yeb.max after this order, computed from the active sum read
                    // before the debit. Example: max 5000, 3000 active and 1500 new leave 500.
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

    /**
     * Edits the NftYeb row by playerId to set agree 1, which insertYeb requires. The response is
     * success whatever the edit returns.
     */
    @Override
    public BaseResponse insertYebAgree(BallPlayer currentPlayer) {
        yebService.edit(NftYeb.builder().agree(1).playerId(currentPlayer.getId()).build());
        return BaseResponse.SUCCESS;
    }

    @Override
    public NftPlanPlayer statisPlayerInvesttingYeb(Long id) {
        // Sums money and money_income of the player's active type 2 orders into one entity. An
        // empty result or a null sum becomes 0, so callers can add to getMoney() directly.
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

    /**
     * Backfills itemId on every active type 1 order. It maps each order's days to the id of the
     * tier with the same days in the plan returned by nftPlanService.findOne(1). When two tiers
     * share a days value, the later one in the list wins.
     */
    @Override
    public void fixedId() throws IOException {
        // 查出通用计划并获得所有计划
        QueryWrapper queryWrapper = new QueryWrapper();
        queryWrapper.eq("status", 0);
        queryWrapper.eq("type", 1);
        // The wrapper above filters orders. The plan itself is loaded separately, and its
        // rateConfig supplies the days-to-id map.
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
        // whites is split on single whitespace characters, unlike blacks, which splits on runs.
        // Two spaces in a row yield an empty entry, which can only equal an empty username.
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

    /**
     * True when the username exactly matches, case included, one entry of the tier's
     * whitespace-separated blacks list. A blank list blocks nobody.
     */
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
        // Counts distinct calendar days covered by the player's type 1 orders. A finished order
        // (status 1 or 2, periodical 0, income above 0) counts back from finishTime, and an active
        // one counts back from now. Each walk covers at most days steps and stops at createdAt.
        // Days are yyyy-MM-dd strings in a set, so overlapping orders count once. Example: an
        // active order created 2.5 days ago with days 10 covers now, now − 1 day and now − 2 days,
        // giving 3.
        QueryWrapper queryWrapper3 = new QueryWrapper();
        queryWrapper3.eq("player_id", currentUser.getId());
        queryWrapper3.eq("type", 1); // 获得合约投资
        List<NftPlanPlayer> list = list(queryWrapper3);
        Set<String> days = new HashSet<>();
        if(!list.isEmpty()){
            long b;
            for(NftPlanPlayer item : list){
                int day = item.getDays();
                // Orders that ended without income, or with periodical other than 0, add no days.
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
                    // For active orders the walk starts from now, so only days that have already
                    // passed count.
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
        // The set size is the number of distinct dates, and an empty order list gives 0.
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
        // Sum of stored money for active orders of this player, plan and tier. No match gives 0,
        // whether that comes back as a null row or a null sum.
        QueryWrapper queryWrapper2 = new QueryWrapper();
        queryWrapper2.eq("player_id", playerId);
        queryWrapper2.eq("plan_id", planId);
        queryWrapper2.eq("status", 0);
        queryWrapper2.eq("item_id", itemId);
        queryWrapper2.select("sum(money) money");
        NftPlanPlayer one1 = getOne(queryWrapper2);
        return one1 == null ? 0 : one1.getMoney() == null ? 0 : one1.getMoney();
    }

    /**
     * Adds money to one of the player's existing orders. The target must belong to the caller and
     * must not be active (status 0 is refused), and the display amount must fall within its minMax
     * text. A new status 0 order copies rate, fixed, fee, type, days and investNext from the
     * target and finishes days days from now. Unlike insert, only balance is debited, frozenBet is
     * left alone, and no group report is written.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, isolation = Isolation.READ_UNCOMMITTED)
    public BaseResponse insertDeposit(BallPlayer currentUser, InvestDepositRequest investRequest) throws SQLException {
        if (StringUtils.isBlank(currentUser.getPayPassword())) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("origin", "originNotSet"));
        }
        if (!currentUser.getPayPassword().equals(PasswordUtil.genPasswordMd5(investRequest.getPayPwd()))) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("payPwd", "payPwdError"));
        }
        // In this request, getPlanId carries the id of an order row, not of a plan.
        NftPlanPlayer planPlayer = this.getById(investRequest.getPlanId());
        if (planPlayer == null || !currentUser.getId().equals(planPlayer.getPlayerId())) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "planDisabled"));
        }
        NftPlan plan = nftPlanService.findById(planPlayer.getPlanId());
        if (planPlayer.getStatus() == 0) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "planDisabled"));
        }
        double requestMoney = Double.valueOf(investRequest.getMoney());
        // minMax is text of the form "min-max" in display units. Example: "10-500" gives min 10
        // and max 500.
        String[] minMax = planPlayer.getMinMax().split("-");
        double min = Double.valueOf(minMax[0]);
        double max = Double.valueOf(minMax[1]);
        if (requestMoney < min) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "betMoneyTooLittle"));
        }
        if (requestMoney > max) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "betMoneyTooMuch"));
        }
        Double realMoneyD = BigDecimalUtil.mul(Double.valueOf(investRequest.getMoney()),BigDecimalUtil.PLAYER_MONEY_UNIT.longValue());
        long realMoney = realMoneyD.longValue();
        BallPlayer player = basePlayerService.findById(currentUser.getId());
        if (player.getBalance() < realMoney) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "balanceNotEnough"));
        }
        NftPlanPlayer save = null;
        boolean isSucc = false;
        do {
            // Only balance and version are set, so frozenBet and the last-invest timestamps stay
            // as they were.
            BallPlayer editPlayer = BallPlayer.builder().balance(player.getBalance() - realMoney).version(player.getVersion()).build();
            editPlayer.setId(player.getId());
            boolean b = basePlayerService.editAndClearCache(editPlayer, player);
            if (b) {
                save = NftPlanPlayer.builder()
                        .planId(plan.getId())
                        .playerId(currentUser.getId())
                        .money(realMoney)
                        .rate(planPlayer.getRate() == null ? 0 : planPlayer.getRate())
                        .fixed(planPlayer.getFixed() == null ? 0 : planPlayer.getFixed())
                        .status(0)
                        .moneyIncome(0L)
                        .playerName(currentUser.getUsername())
                        .rateConf(planPlayer.getRateConf())
                        .type(planPlayer.getType())
                        .days(planPlayer.getDays())
                        .investNext(planPlayer.getInvestNext())
                        .superTree(currentUser.getSuperTree())
                        .step(currentUser.getVipRank())
                        .periodical(0)
                        .accountType(currentUser.getAccountType())
                        .orderNo(createOrderno(plan.getType()))
                        .build();
                String superTree = player.getSuperTree();
                if (!superTree.equals("0") && !superTree.equals("_")) {
                    String[] split = superTree.split("_");
                    BallPlayer superPlayer = basePlayerService.findById(Long.parseLong(split[1]));
                    save.setTopUsername(superPlayer.getUsername());
                }
                // finishTime is now + days × 86,400,000. Example: days 30 gives now +
                // 2,592,000,000 ms.
                long finishTime = System.currentTimeMillis() + (planPlayer.getDays() * (24 * 60 * 60 * 1000L));
                save.setFinishTime(finishTime);
                save.setCreatedAt(System.currentTimeMillis());
                try {
                    isSucc = save(save);
                } catch (Exception e) {
                    if (e.getMessage().contains("Duplicate")) {
                        save.setOrderNo(createOrderno(plan.getType()));
                    }
                }
                if (isSucc) {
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

                    //保存报表
                    NftPlayerReport playerReport = NftPlayerReport.builder().playerId(currentUser.getId()).playerName(currentUser.getUsername()).version(1)
                            .ymdStamp(TimeUtil.getDayBegin().getTime())
                            .recharge(0L).income(0L)
                            .bingo(0L)
                            .withdrawal(0L)
                            .rebate(0L)
                            .superTree(currentUser.getSuperTree())
                            .step(currentUser.getVipRank()).invest(realMoney).build();
                    nftPlayerReportService.mstatis(currentUser, playerReport);
                }
                if (!isSucc) {
                    throw new SQLException();
                }
                return BaseResponse.successWithData(save);
            } else {
                // This loop rereads the player and checks the balance itself, and it leaves only
                // by returning.
                player = basePlayerService.findByIdNoCache(player.getId());
                if (player.getBalance() < realMoney) {
                    return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "balanceNotEnough"));
                }
            }
        } while (true);
    }

    /**
     * Saves the given entity as it is, marked periodical 1. delete keeps rows with periodical 0,
     * so rows saved here can be deleted.
     */
    @Override
    public BaseResponse insertDeposit(NftPlanPlayer nftPlanPlayer) throws SQLException {
        nftPlanPlayer.setPeriodical(1);
        boolean save = save(nftPlanPlayer);
        return BaseResponse.successWithData(save);
    }

    /**
     * Partial update by id. Callers in this class build entities that set only the fields they
     * change, plus the id.
     */
    @Override
    public Boolean edit(NftPlanPlayer nftPlanPlayer) {
        return updateById(nftPlanPlayer);
    }

    /**
     * Lists the caller's own orders, newest first, optionally filtered by status and type.
     */
    @Override
    public SearchResponse<NftPlanPlayer> searchPlayer(BallPlayer currentUser, InvestMyRequest investRequest) {
        SearchResponse<NftPlanPlayer> response = new SearchResponse<>();
        Page<NftPlanPlayer> page = new Page(investRequest.getPageNo(), investRequest.getPageSize());
        QueryWrapper<NftPlanPlayer> query = new QueryWrapper<>();
        query.eq("player_id", currentUser.getId());
        if (investRequest.getStatus() != null) {
            query.eq("status", investRequest.getStatus());
        }
        if (investRequest.getType() != null) {
            query.eq("type", investRequest.getType());
        }
        if (investRequest.getTime() != null) {
            // time picks a created_at window: 0 today, 1 no limit, 2 and 3 the last 7 and 30 days
            // before today's midnight, 4 yesterday.
            if (investRequest.getTime() == 0) {
                query.ge("created_at", TimeUtil.getDayBegin().getTime());
            } else if (1 == investRequest.getTime()) {

            } else if (2 == investRequest.getTime()) {
                // 7 × 86,400,000 = 604,800,000 ms before today's midnight, so the window also
                // includes today.
                query.ge("created_at", TimeUtil.getDayBegin().getTime() - (7 * 24 * 60 * 60 * 1000L));
            } else if (3 == investRequest.getTime()) {
                query.ge("created_at", TimeUtil.getDayBegin().getTime() - (30 * 24 * 60 * 60 * 1000L));
            } else if (4 == investRequest.getTime()) {
                // between is inclusive at both ends, from the start of yesterday to its end as
                // TimeUtil returns them.
                query.between("created_at", TimeUtil.getBeginDayOfYesterday().getTime(), TimeUtil.getEndDayOfYesterday().getTime());
            }
        }
        query.orderByDesc("id");
        IPage<NftPlanPlayer> pages = page(page, query);
        response.setPageNo(pages.getCurrent());
        response.setPageSize(pages.getSize());
        response.setTotalCount(pages.getTotal());
        response.setTotalPage(pages.getPages());
        response.setResults(pages.getRecords());
        return response;
    }

    /**
     * Loads one order only when it belongs to the caller and attaches its plan when found. For
     * type 2 orders it also sets investTotal to the caller's total active type 2 money. An unknown
     * or foreign id returns success with null data.
     */
    @Override
    public BaseResponse searchPlayerById(BallPlayer currentPlayer, InvestDetailRequest investRequest) {
        QueryWrapper query = new QueryWrapper();
        query.eq("id", investRequest.getId());
        query.eq("player_id", currentPlayer.getId());
        NftPlanPlayer one = (NftPlanPlayer) getOne(query);
        if (one != null) {
            NftPlan byId = nftPlanService.findById(one.getPlanId());
            if (byId != null) {
                one.setPlan(byId);
            }
            //类型2计划：统计该玩家进行中的总投入
            if(one.getType() == 2){
                // The sum covers every active type 2 order of the player, not only this one.
                QueryWrapper queryWrapper = new QueryWrapper();
                queryWrapper.eq("player_id",currentPlayer.getId());
                queryWrapper.eq("status",0);
                queryWrapper.eq("type",2);
                queryWrapper.select("sum(money) money");
                NftPlanPlayer one1 = (NftPlanPlayer) getOne(queryWrapper);
                one.setInvestTotal(one1 == null ? 0 : one1.getMoney());
            }
        }
        return BaseResponse.successWithData(one);
    }

    /**
     * Player-initiated early stop of an order that is not type 2, which must be stopped through
     * stopInvestYeb. After password and ownership checks, syncLock drops repeat requests. The
     * order is set to status 2 with finishTime now, and its principal moves from frozenBet back to
     * balance. For auto-invest, settleEnd 1 or msuper 1 orders, whose daily income was added to
     * frozenBet, moneyIncome is released to balance as well.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, isolation = Isolation.READ_UNCOMMITTED)
    public BaseResponse stopInvest(BallPlayer currentPlayer, InvestStopRequest investRequest) {
        if (StringUtils.isBlank(currentPlayer.getPayPassword())) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("origin", "originNotSet"));
        }
        if (!currentPlayer.getPayPassword().equals(PasswordUtil.genPasswordMd5(investRequest.getPayPwd()))) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("payPwd", "payPwdError"));
        }
        NftPlanPlayer planPlayer = this.getById(investRequest.getId());
        if (planPlayer != null && planPlayer.getPlayerId().equals(currentPlayer.getId())) {
            //防止重复停订
            String key = "player_nft_plan_stop:" + investRequest.getId();
            // syncLock is true for a request that repeats one still inside the key's lifetime.
            // Such a request is answered "ok" without acting.
            boolean b2 = this.syncLock(key);
            if (b2) {
                return BaseResponse.successWithMsg("ok");
            }
            if (planPlayer.getType() == 2) {
                return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "planTypeError"));
            }
            // Only active orders (status 0) can be stopped. Finished, stopped or pending ones get
            // planStopped.
            if (planPlayer.getStatus() != 0) {
                return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "planStopped"));
            }
            // The status is written before the money moves. When that update fails, the response
            // is still "ok" and nothing is refunded.
            NftPlanPlayer edit = NftPlanPlayer.builder().status(2).finishTime(System.currentTimeMillis()).build();
            edit.setId(investRequest.getId());
            Boolean isSucc = edit(edit);
            if (isSucc) {
                while (true) {
                    // Example: frozenBet 1500, money 1000 and moneyIncome 200 on an auto-invest
                    // order give frozen 300 and a balance increase of 1200. A negative frozen is
                    // stored as 0.
                    long changeMoney = planPlayer.getMoney();
                    //剩余的冻结
                    long frozen = currentPlayer.getFrozenBet() - planPlayer.getMoney();
                    //满足任一条件时连同收益一并返还
                    if (planPlayer.getAutoInvest() == 1 || (planPlayer.getSettleEnd() != null && planPlayer.getSettleEnd() == 1) || planPlayer.getMsuper() == 1) {
                        frozen -= planPlayer.getMoneyIncome();
                    }
                    BallPlayer editCurrency = BallPlayer.builder().balance(currentPlayer.getBalance() + changeMoney)
                            .frozenBet(frozen < 0 ? 0 : frozen)
                            .version(currentPlayer.getVersion()).build();
                    editCurrency.setId(currentPlayer.getId());
                    if (planPlayer.getAutoInvest() == 1 || (planPlayer.getSettleEnd() != null && planPlayer.getSettleEnd() == 1) || planPlayer.getMsuper() == 1) {
                        changeMoney += planPlayer.getMoneyIncome();
                        editCurrency.setBalance(currentPlayer.getBalance() + changeMoney);
                    }
                    // On a version conflict the player is read again without cache, and the refund
                    // is recomputed from the fresh balance and frozenBet.
                    boolean b = basePlayerService.editAndClearCache(editCurrency, currentPlayer);
                    if (b) {
                        BallBalanceChange balanceChange = BallBalanceChange.builder()
                                .playerId(currentPlayer.getId())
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
                        break;
                    } else {
                        // The retry recomputes from fresh values only, so money and income are
                        // never counted twice across attempts.
                        currentPlayer = basePlayerService.findByIdNoCache(currentPlayer.getId());
                    }
                }
            }
            return BaseResponse.successWithMsg("ok");
        } else {
            return BaseResponse.failedWithMsg("not your id");
        }
    }

    /**
     * Admin version of stopInvest, with no password, ownership or type check. A repeat inside the
     * lock window or an order that is not active returns silently. The player is read without
     * cache, and the refund follows stopInvest, recorded as balance-change type 9.
     */
    @Override
    public void stopInvestAdmin(Long id) {
        NftPlanPlayer planPlayer = this.getById(id);
        String key = "player_nft_plan_stop:" + planPlayer.getId();
        boolean b2 = this.syncLock(key);
        if (b2) {
            return;
        }
        if (planPlayer.getStatus() != 0) {
            return;
        }
        NftPlanPlayer edit = NftPlanPlayer.builder().status(2).finishTime(System.currentTimeMillis()).build();
        edit.setId(planPlayer.getId());
        Boolean isSucc = edit(edit);
        // The player is read without cache so the first versioned attempt uses current values.
        BallPlayer currentPlayer = basePlayerService.findByIdNoCache(planPlayer.getPlayerId());
        if (isSucc) {
            while (true) {
                long changeMoney = planPlayer.getMoney();
                //剩余的冻结
                long frozen = currentPlayer.getFrozenBet() - planPlayer.getMoney();
                //满足任一条件时连同收益一并返还
                if (planPlayer.getAutoInvest() == 1 || (planPlayer.getSettleEnd() != null && planPlayer.getSettleEnd() == 1) || planPlayer.getMsuper() == 1) {
                    frozen -= planPlayer.getMoneyIncome();
                }
                BallPlayer editCurrency = BallPlayer.builder().balance(currentPlayer.getBalance() + changeMoney)
                        .frozenBet(frozen < 0 ? 0 : frozen)
                        .version(currentPlayer.getVersion()).build();
                editCurrency.setId(currentPlayer.getId());
                if (planPlayer.getAutoInvest() == 1 || (planPlayer.getSettleEnd() != null && planPlayer.getSettleEnd() == 1) || planPlayer.getMsuper() == 1) {
                    changeMoney += planPlayer.getMoneyIncome();
                    editCurrency.setBalance(currentPlayer.getBalance() + changeMoney);
                }
                boolean b = basePlayerService.editAndClearCache(editCurrency, currentPlayer);
                if (b) {
                    BallBalanceChange balanceChange = BallBalanceChange.builder()
                            .playerId(currentPlayer.getId())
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
                    break;
                } else {
                    currentPlayer = basePlayerService.findByIdNoCache(currentPlayer.getId());
                }
            }
        }

    }

    /**
     * Settles every active order once, in pages of 1000 from search, which sorts by id descending.
     * An exception from settleDay is not caught here and ends the whole run, unlike
     * everyMinsIncome.
     */
    @Override
    public void everyDaysIncome() {
        int pageNo = 1;
        List<NftPlanPlayer> results;
        do {
            // pageNo++ passes the current page and then advances. The loop stops at the first
            // empty page.
            SearchResponse<NftPlanPlayer> search = search(NftPlanPlayer.builder().status(0).build(), pageNo++, 1000);
            results = search.getResults();
            if (results == null || results.isEmpty() || results.get(0) == null) {
                break;
            }
            int i = 0;
            for (NftPlanPlayer item : results) {
                this.settleDay(item, false);
            }
        } while (true);
    }


    /**
     * Computes one day's income for an order and books it through one of three paths. The daily
     * amount is fixed × quantity × PLAYER_MONEY_UNIT plus base × rate / 100. The base is money,
     * money + msuperAdd for msuper orders (then raised by msuperIn percent), or money +
     * moneyIncome for auto-invest orders of types 1 and 2. Type 0 multiplies one day by days and
     * pays it in one go. The rateConf percent is then taken off as a fee.
     */
    @Override
    @Transactional(rollbackFor = Exception.class,isolation = Isolation.READ_UNCOMMITTED)
    public void settleDay(NftPlanPlayer planPlayer, boolean stop) {
        Double income=0d;
        // A null quantity counts as one unit for the fixed part.
        int quantity=planPlayer.getQuantity()==null?1:planPlayer.getQuantity().intValue();
              if(planPlayer.getType()==0){
            // Example: fixed 2, quantity 3, money 100,000 and rate 1.5 give 6 × PLAYER_MONEY_UNIT
            // + 1,500 for one day.
            income=  BigDecimalUtil.objToInt(planPlayer.getFixed())* quantity* BigDecimalUtil.PLAYER_MONEY_UNIT +
                    BigDecimalUtil.div(planPlayer.getMoney() * planPlayer.getRate().doubleValue(), 100);
            // Type 0 pays every day's income at once. Example: days 10 makes the amount above ten
            // times larger.
            income= BigDecimalUtil.mul(income,planPlayer.getDays());
        }else if(planPlayer.getType()==1){
                //加速复投
                if(planPlayer.getMsuper()==1){
                    // msuperAdd is the income carried into the base at the last phase change in
                    // income1 or income3. Until the first change the base is money plus whatever
                    // msuperAdd holds.
                    income= BigDecimalUtil.objToInt(planPlayer.getFixed())*quantity* BigDecimalUtil.PLAYER_MONEY_UNIT +
                            BigDecimalUtil.div((planPlayer.getMoney()+planPlayer.getMsuperAdd()) * planPlayer.getRate().doubleValue(), 100);
                    // msuperIn is a percent bonus on the day's income. Example: 10 turns 500 into
                    // 550.
                    if(!StringUtils.isBlank(planPlayer.getMsuperIn())){
                        //加速加成
                        income+=BigDecimalUtil.div(BigDecimalUtil.mul(income,Double.valueOf(planPlayer.getMsuperIn())), 100);
                    }
                } else
                    //收益复投
                    if(planPlayer.getAutoInvest()==1){
                    // Auto-invest compounds: every income already earned joins the base for the
                    // next day's rate.
                    income= BigDecimalUtil.objToInt(planPlayer.getFixed())*quantity* BigDecimalUtil.PLAYER_MONEY_UNIT +
                            BigDecimalUtil.div((planPlayer.getMoney() +planPlayer.getMoneyIncome()) * planPlayer.getRate().doubleValue(), 100);
                }else {
                    //不复投
                    income= BigDecimalUtil.objToInt(planPlayer.getFixed())*quantity* BigDecimalUtil.PLAYER_MONEY_UNIT +
                            BigDecimalUtil.div(planPlayer.getMoney() * planPlayer.getRate().doubleValue(), 100);
                }
            }else if(planPlayer.getType()==2){
            //yeb活期
            if(planPlayer.getMsuper()==1){
                //加速复投
                income= BigDecimalUtil.objToInt(planPlayer.getFixed())*quantity* BigDecimalUtil.PLAYER_MONEY_UNIT +
                        BigDecimalUtil.div((planPlayer.getMoney()+planPlayer.getMsuperAdd()) * planPlayer.getRate().doubleValue(), 100);
                if(!StringUtils.isBlank(planPlayer.getMsuperIn())){
                    //加速加成
                    income+=BigDecimalUtil.div(BigDecimalUtil.mul(income,Double.valueOf(planPlayer.getMsuperIn())), 100);
                }
            } else
                //收益复投
                if(planPlayer.getAutoInvest()==1){
                income= BigDecimalUtil.objToInt(planPlayer.getFixed())*quantity* BigDecimalUtil.PLAYER_MONEY_UNIT +
                        BigDecimalUtil.div((planPlayer.getMoney() +planPlayer.getMoneyIncome()) * planPlayer.getRate().doubleValue(), 100);
            }else {
                //不复投
                income= BigDecimalUtil.objToInt(planPlayer.getFixed())*quantity* BigDecimalUtil.PLAYER_MONEY_UNIT +
                        BigDecimalUtil.div(planPlayer.getMoney() * planPlayer.getRate().doubleValue(), 100);
            }
        }
        //管理费
           if(planPlayer.getRateConf()!=null){
               // rateConf is a percent fee on the income. Example: 5 turns 1000 into 950.
               Double  aDouble=Double.valueOf(planPlayer.getRateConf());
               double fee = BigDecimalUtil.div(BigDecimalUtil.mul(income,aDouble), 100);
               income-=fee;
           }
        // Truncates to whole stored units. A zero result is logged and nothing is written, so
        // investNext does not move for that order.
        long incomel = income.longValue();
        if (incomel == 0) {
            apiLog.error("收益结算为0{}", planPlayer);
            return;
        }
        // The system config is read once here and passed down, for the activation window and the
        // rebate switch.
        BallSystemConfig systemConfig = systemConfigService.getSystemConfig();
         boolean succ=false;
        // Auto-invest on types 1 and 2 goes to income2, which compounds the income into frozenBet.
        // Otherwise settleEnd 1 or msuper 1 goes to income3, which puts the income into frozenBet
        // and applies phase changes. Everything else goes to income1, which pays to balance. Only
        // income1 acts on stop.
        if (planPlayer.getAutoInvest() != 0&&planPlayer.getType()!=0) {
            //复利投资
            succ = income2(planPlayer, incomel,systemConfig);
        } else {
            if((planPlayer.getSettleEnd() != null && planPlayer.getSettleEnd()==1)||planPlayer.getMsuper()==1){
                //加速收益复投奖励
                 succ = income3(planPlayer, stop, incomel,systemConfig);
            }else {
                 succ = income1(planPlayer, stop, incomel,systemConfig);
            }
        }
        //活期的清算
        if(succ&&planPlayer.getType()==2){
            // After a successful type 2 settlement, the yeb plan is reloaded. When it is gone,
            // nothing else happens.
            NftPlan one = nftPlanService.findOne(2);
            //判断yeb状态
            if(one==null){
                return;
            }
            // Total active type 2 money after today's settlement, compared with the selected
            // tier's max below.
            NftPlanPlayer l= statisPlayerInvesttingYeb(planPlayer.getPlayerId());
            NftYeb yeb=yebService.findByPlayerId(planPlayer.getPlayerId(),null);
            try {
                List<NftPlanRateConfig> nftPlanRateConfigs= JsonUtil.fromJsonToList(one.getRateConfig(), NftPlanRateConfig.class);
                NftPlanRateConfig planRateConfig=null;
                // A null pid selects the first tier; otherwise the tier whose id equals pid is
                // used. yeb must be non-null here.
                if(yeb.getPid()==null)
                 planRateConfig = nftPlanRateConfigs.get(0);
                else {
                    for (NftPlanRateConfig itemc : nftPlanRateConfigs) {
                        if (itemc.getId().equals(yeb.getPid())) {
                            planRateConfig = itemc;
                        }
                    }
                }
                // When the player's active type 2 total has reached the tier's max, yeb.max is
                // overwritten with this day's income.
                if(planRateConfig != null && l.getMoney()>=planRateConfig.getMax()){
                    yebService.edit(NftYeb.builder().max(incomel).playerId(planPlayer.getPlayerId()).build());
                }
            } catch (IOException e) {
            }
        }

    }

    /**
     * 三期,收益复制
     * @param planPlayer
     * @param stop
     * @param incomel
     * @return
     */
    private boolean income3(NftPlanPlayer planPlayer, boolean stop, long incomel,BallSystemConfig systemConfig) {
        // Moves investNext on by one day and, unless activation is needed and the player is not
        // active, adds the income to moneyIncome. The income then goes into frozenBet, not
        // balance, with an income log, a player report and upline commission. It is released when
        // the order finishes or is stopped.
        NftPlanPlayer edit = NftPlanPlayer.builder().build();
        //第二天备注
        long next = 86400000;
        // investNext moves from its own previous value, not from now, so the schedule keeps a
        // fixed time of day.
        edit.setInvestNext(planPlayer.getInvestNext() + next);
        edit.setId(planPlayer.getId());
        boolean actived=false;
        // checkLastActiveCode is given the player, the activation day count (default 1) and the
        // order's current due time.
        if(planPlayer.getActivationNeed() == 1){
            actived =  basePlayerService.checkLastActiveCode(planPlayer.getPlayerId(),systemConfig.getActivationDay()==null?1:systemConfig.getActivationDay(),planPlayer.getInvestNext());
            if (actived) {
                edit.setMoneyIncome(incomel + planPlayer.getMoneyIncome());
            }
        }else {
            edit.setMoneyIncome(incomel + planPlayer.getMoneyIncome());
        }
        //超期复投
        if (edit.getInvestNext() > planPlayer.getNextPhase() && planPlayer.getMsuperCurr() < planPlayer.getPhase()) {
            // Phase change: once the new due time passes nextPhase and msuperCurr is below phase,
            // nextPhase moves by days days, msuperCurr goes up by one, and the running moneyIncome
            // becomes msuperAdd. Example: days 7 moves nextPhase forward 604,800,000 ms.
            edit.setNextPhase(planPlayer.getNextPhase() + (next * planPlayer.getDays()));
            edit.setMsuperAdd(edit.getMoneyIncome());
            edit.setMsuperCurr(planPlayer.getMsuperCurr()+1);
        }
        // The row is updated even for an inactive player, so investNext still advances and that
        // day's income is skipped rather than tried again.
        Boolean isSucc = edit(edit);

        // An inactive player returns before any money moves. The row above already holds the
        // advanced due time without new income.
        if(!actived&&planPlayer.getActivationNeed() == 1) {
            apiLog.info("{}未激活", planPlayer.getId());
            return false;
        }

        // Type 2 commission strategies are passed on to investBack, which uses only the first one.
        List<BallCommissionStrategy> commissionStrategies=commissionStrategyService.findByType(2);
        if(isSucc){
            BallPlayer currentPlayer=basePlayerService.findById(planPlayer.getPlayerId());
            while (true){
                // Only frozenBet and lastInvestTime change. Balance is untouched, so no
                // balance-change row is written on this path.
                BallPlayer editCurrency= BallPlayer.builder()
                        .frozenBet(currentPlayer.getFrozenBet()+incomel)
                        .version(currentPlayer.getVersion())
                        .lastInvestTime(System.currentTimeMillis())
                        .build();
                editCurrency.setId(currentPlayer.getId());
                boolean ztf = basePlayerService.editAndClearCache(editCurrency, currentPlayer);
                //结构变更
                if (ztf) {
                    NftLoggerPlanIncome loggerPlanIncome = NftLoggerPlanIncome.builder()
                            .playerId(currentPlayer.getId())
                            .playerName(currentPlayer.getUsername())
                            .parentId(currentPlayer.getSuperiorId())
                            .superTree(currentPlayer.getSuperTree())
                            .money(incomel)
                            .orderMoney(planPlayer.getMoney())
                            .orderNo(planPlayer.getOrderNo())
                            .createdAt(System.currentTimeMillis())
                            .planId(planPlayer.getPlanId())
                            .orderId(planPlayer.getId())
                            .rate(planPlayer.getRate().toString())
                            .fixed(BigDecimalUtil.objToInt(planPlayer.getFixed())+"")
                            .build();
                    // For msuper orders the logged order money includes msuperAdd, matching the
                    // base used for the rate.
                    if(planPlayer.getMsuper()==1){
                        loggerPlanIncome.setOrderMoney(planPlayer.getMoney()+planPlayer.getMsuperAdd());
                    }

                    nftLoggerPlanIncomeService.insert(loggerPlanIncome);

                    NftPlayerReport playerReport = NftPlayerReport.builder()
                            .playerId(currentPlayer.getId())
                            .playerName(currentPlayer.getUsername())
                            .version(1)
                            .ymdStamp(TimeUtil.getDayBegin().getTime())
                            .recharge(0l)
                            .income(incomel)
                            .bingo(0l)
                            .withdrawal(0l)
                            .rebate(0l)
                            .superTree(currentPlayer.getSuperTree())
                            .step(currentPlayer.getVipRank())
                            .invest(0l).build();
                    nftPlayerReportService.mstatis(currentPlayer, playerReport);

                    // Commission is paid only after the player's own frozenBet update has
                    // succeeded.
                    investBack(currentPlayer,incomel,commissionStrategies,planPlayer,systemConfig);
                    break;
                }else {
                    currentPlayer=basePlayerService.findByIdNoCache(currentPlayer.getId());
                }
            }
            return true;
        }
        return false;
    }

    /**
     * 1 活期不复投
     * @param planPlayer
     * @param stop
     * @param incomel
     * @param systemConfig
     * @return
     */
    private boolean income1(NftPlanPlayer planPlayer, boolean stop, long incomel, BallSystemConfig systemConfig) {
        // Same schedule, activation handling and phase change as income3, but the income is paid
        // into balance and recorded as a type 4 balance change. With stop set, the same update
        // also closes the order as status 1 with settleTime now.
        NftPlanPlayer edit = NftPlanPlayer.builder().build();
        //活期可终止
        if (stop) {
            // planPeriodicalTimeout passes stop as true, so a matured type 0 order that reaches
            // this path is closed by the same update that books its lump payment.
            edit.setStatus(1);
            edit.setSettleTime(System.currentTimeMillis());
        }
        //第二天备注
        long next = 86400000;
        edit.setInvestNext(planPlayer.getInvestNext() + next);
        edit.setId(planPlayer.getId());
        boolean actived=false;
        if(planPlayer.getActivationNeed() == 1){
             actived =  basePlayerService.checkLastActiveCode(planPlayer.getPlayerId(),systemConfig.getActivationDay()==null?1:systemConfig.getActivationDay(),planPlayer.getInvestNext());
            if (actived) {
                edit.setMoneyIncome(incomel + planPlayer.getMoneyIncome());
            }
        }else {
            edit.setMoneyIncome(incomel + planPlayer.getMoneyIncome());
        }
        //超期复投
        if (edit.getInvestNext() > planPlayer.getNextPhase() && planPlayer.getMsuperCurr() < planPlayer.getPhase()) {
            // Same phase change as income3: nextPhase forward by days days, msuperCurr up by one,
            // and msuperAdd set to the running income.
            edit.setNextPhase(planPlayer.getNextPhase() + (next * planPlayer.getDays()));
            edit.setMsuperAdd(edit.getMoneyIncome());
            edit.setMsuperCurr(planPlayer.getMsuperCurr()+1);
        }
        Boolean isSucc = edit(edit);

        // Inactive players return false before any money moves. The order row has still advanced.
        if(!actived&&planPlayer.getActivationNeed() == 1) {
            apiLog.info("{}未激活", planPlayer.getId());
            return false;
        }

        List<BallCommissionStrategy> commissionStrategies=commissionStrategyService.findByType(2);
        if(isSucc){
            BallPlayer currentPlayer=basePlayerService.findById(planPlayer.getPlayerId());
            while (true){
                BallPlayer editCurrency= BallPlayer.builder()
                        .balance(currentPlayer.getBalance()+incomel)
                        .version(currentPlayer.getVersion())
                        .lastInvestTime(System.currentTimeMillis())
                        .build();
                editCurrency.setId(currentPlayer.getId());
                boolean ztf = basePlayerService.editAndClearCache(editCurrency, currentPlayer);
                //结构变更
                if (ztf) {
                    // Balance-change type 4 records income paid to balance. initMoney and
                    // dnedMoney come from the same player read that the versioned update used.
                    BallBalanceChange balanceChange = BallBalanceChange.builder()
                            .playerId(currentPlayer.getId())
                            .accountType(currentPlayer.getAccountType())
                            .username(currentPlayer.getUsername())
                            .parentId(currentPlayer.getSuperiorId())
                            .superTree(currentPlayer.getSuperTree())
                            .balanceChangeType(4)
                            .createdAt(System.currentTimeMillis())
                            .dnedMoney(editCurrency.getBalance())
                            .initMoney(currentPlayer.getBalance())
                            .changeMoney(incomel)
                            .orderNo(planPlayer.getOrderNo()).build();

                    ballBalanceChangeService.insert(balanceChange);
                    NftLoggerPlanIncome loggerPlanIncome = NftLoggerPlanIncome.builder()
                            .playerId(currentPlayer.getId())
                            .playerName(currentPlayer.getUsername())
                            .parentId(currentPlayer.getSuperiorId())
                            .superTree(currentPlayer.getSuperTree())
                            .money(incomel)
                            .orderMoney(planPlayer.getMoney())
                            .orderNo(planPlayer.getOrderNo())
                            .createdAt(System.currentTimeMillis())
                            .planId(planPlayer.getPlanId())
                            .orderId(planPlayer.getId())
                            .rate(planPlayer.getRate().toString())
                            .fixed(BigDecimalUtil.objToInt(planPlayer.getFixed())+"")
                            .build();
                    nftLoggerPlanIncomeService.insert(loggerPlanIncome);

                    NftPlayerReport playerReport = NftPlayerReport.builder()
                            .playerId(currentPlayer.getId())
                            .playerName(currentPlayer.getUsername())
                            .version(1)
                            .ymdStamp(TimeUtil.getDayBegin().getTime())
                            .recharge(0l)
                            .income(incomel)
                            .bingo(0l)
                            .withdrawal(0l)
                            .rebate(0l)
                            .superTree(currentPlayer.getSuperTree())
                            .step(currentPlayer.getVipRank())
                            .invest(0l).build();
                    nftPlayerReportService.mstatis(currentPlayer, playerReport);

                    investBack(currentPlayer,incomel,commissionStrategies,planPlayer,systemConfig);
                    break;
                }else {
                    currentPlayer=basePlayerService.findByIdNoCache(currentPlayer.getId());
                }
            }
            return true;
        }
        return false;

    }
    /**
     * Auto-invest path. The income is added to moneyIncome, which settleDay adds to the base the
     * next day, and to frozenBet, and nothing reaches balance. There is no phase change here, and
     * an inactive player returns false without a log line. The income log, report and commissions
     * are written before the frozenBet update.
     */
    private boolean income2(NftPlanPlayer planPlayer, long incomel, BallSystemConfig systemConfig) {
        NftPlanPlayer edit = NftPlanPlayer.builder().build();
        //第二天备注
        long next = 86400000;
        edit.setInvestNext(planPlayer.getInvestNext() + next);
        edit.setId(planPlayer.getId());
        boolean actived=false;
        if(planPlayer.getActivationNeed() == 1){
             actived =  basePlayerService.checkLastActiveCode(planPlayer.getPlayerId(),systemConfig.getActivationDay()==null?1:systemConfig.getActivationDay(),planPlayer.getInvestNext());
            if (actived) {
                edit.setMoneyIncome(incomel + planPlayer.getMoneyIncome());
            }
        }else {
            edit.setMoneyIncome(incomel + planPlayer.getMoneyIncome());
        }
        // As in the other paths, the order row advances even when the player is not active.
        Boolean isSucc = edit(edit);

        if(!actived&&planPlayer.getActivationNeed() == 1) {
           return false;
        }

        if(isSucc){
            BallPlayer currentPlayer=basePlayerService.findById(planPlayer.getPlayerId());
            // orderMoney records the compounding base, money + moneyIncome, as it stood before
            // today's income.
            NftLoggerPlanIncome loggerPlanIncome = NftLoggerPlanIncome.builder()
                    .playerId(currentPlayer.getId())
                    .playerName(currentPlayer.getUsername())
                    .parentId(currentPlayer.getSuperiorId())
                    .superTree(currentPlayer.getSuperTree())
                    .money(incomel)
                    .orderMoney(planPlayer.getMoney()+planPlayer.getMoneyIncome())
                    .orderNo(planPlayer.getOrderNo())
                    .createdAt(System.currentTimeMillis())
                    .planId(planPlayer.getPlanId())
                    .orderId(planPlayer.getId())
                    .rate(planPlayer.getRate().toString())
                    .fixed(BigDecimalUtil.objToInt(planPlayer.getFixed())+"")
                    .build();
            nftLoggerPlanIncomeService.insert(loggerPlanIncome);

            NftPlayerReport playerReport = NftPlayerReport.builder()
                    .playerId(currentPlayer.getId())
                    .playerName(currentPlayer.getUsername())
                    .version(1)
                    .ymdStamp(TimeUtil.getDayBegin().getTime())
                    .recharge(0l)
                    .income(incomel)
                    .bingo(0l)
                    .withdrawal(0l)
                    .rebate(0l)
                    .superTree(currentPlayer.getSuperTree())
                    .step(currentPlayer.getVipRank())
                    .invest(0l).build();
            nftPlayerReportService.mstatis(currentPlayer, playerReport);
            List<BallCommissionStrategy> commissionStrategies=commissionStrategyService.findByType(2);
            investBack(currentPlayer,incomel,commissionStrategies,planPlayer,systemConfig);

            // The frozenBet update uses the player object read before the commission walk. A
            // version conflict rereads the player without cache and retries until the update
            // applies.
            while (true){
                BallPlayer editPlayer= BallPlayer.builder()
                        .frozenBet(currentPlayer.getFrozenBet()+incomel)
                        .lastInvestTime(System.currentTimeMillis())
                        .build();
                editPlayer.setVersion(currentPlayer.getVersion());
                editPlayer.setId(currentPlayer.getId());
                boolean ztf = basePlayerService.editAndClearCache(editPlayer, currentPlayer);
                //结构变更
                if (ztf) {
                    break;
                }else {
                  currentPlayer=basePlayerService.findByIdNoCache(editPlayer.getId());
                }
            }
            return true;
        }
        return false;
    }

    /**
     * 收益账变
     * @param currentPlayer
     * @param income
     * @param commissionStrategies
     */
    private void investBack(BallPlayer currentPlayer, long income, List<BallCommissionStrategy> commissionStrategies,NftPlanPlayer planPlayer,BallSystemConfig systemConfig) {
        //这笔投资的呀打金
        List<CommissionRules> commissionRules = null;
        // Uses only the first strategy. Its rules JSON is parsed into CommissionRules and sorted
        // by level ascending, so level 0, the investor, comes first and each later rule climbs one
        // upline in investBack2. The balance changes and rebate logs gathered during the walk are
        // inserted in two batches. A batch failure is logged and swallowed, and the balance
        // updates already made stay.
        if(commissionStrategies!=null&&!commissionStrategies.isEmpty()&&commissionStrategies.get(0)!=null){
            BallCommissionStrategy ballCommissionStrategy = commissionStrategies.get(0);
            try {
               commissionRules = JsonUtil.fromJsonToList(ballCommissionStrategy.getRules(), CommissionRules.class);
                // Ascending by level, computed by integer subtraction.
                Collections.sort(commissionRules, new Comparator<CommissionRules>() {
                    @Override
                    public int compare(CommissionRules o1, CommissionRules o2) {
                        return o1.getLevel()-o2.getLevel();
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Without a strategy, or when its rules cannot be parsed, no commission is paid.
        if (commissionRules==null) {
            return;
        }
        List<BallBalanceChange> multBalanceChanges=new ArrayList<>();
        // investBack2 fills multBalanceChanges as a side effect and returns the rebate logs to
        // insert.
        List<BallLoggerBack> ballLoggerBacks = investBack2(currentPlayer, income, commissionRules, commissionStrategies.get(0),multBalanceChanges,planPlayer,systemConfig);
        if (!ballLoggerBacks.isEmpty()) {

            try {
                int i = loggerBackService.insertMult(ballLoggerBacks);
                apiLog.info("{}批量返利插入:{}",planPlayer.getId(),i);
            }catch (Exception e){
                apiLog.warn("批量返利插入失败");
                e.printStackTrace();
            }
        }
        // Balance-change rows exist only for commissions credited at once. Logged-only rebates add
        // none.
        if(!multBalanceChanges.isEmpty()){
            try {
                int i = ballBalanceChangeService.insertMult(multBalanceChanges);
                apiLog.info("{}批量账变插入:{}",planPlayer.getId(),i);
            } catch (Exception e) {
                e.printStackTrace();
                apiLog.warn("批量账变插入失败");
            }
        }
    }



    /**
     * Walks the rules in level order. Level 0 pays the investor, and each later rule moves one
     * step up the superiorId chain and pays that ancestor. Rules with commission ≤ 0 are skipped
     * without moving up, so the distance follows the count of paying rules, not the level value.
     * Example: levels 0, 1 and 2 at 5, 3 and 1 percent on income 1000 pay 50, 30 and 10. With
     * level 1 at 0, the parent gets the 1 percent.
     */
    private List<BallLoggerBack> investBack2(BallPlayer player, long income, List<CommissionRules> commissionRules,
                                             BallCommissionStrategy ballCommissionStrategy, List<BallBalanceChange> multBalanceChanges, NftPlanPlayer planPlayer, BallSystemConfig systemConfig) {
        // A snapshot of the investor's username and vipRank, used as the source on every log even
        // after player moves up the chain.
        BallPlayer fromPlayer = BallPlayer.builder().username(player.getUsername())
                .vipRank(player.getVipRank())
                .build();
        List<BallLoggerBack> backList = new ArrayList<>();
        for (CommissionRules comm : commissionRules) {
            // The commission text is turned into a number by TimeUtil.isDouble, and non-positive
            // values skip the rule.
            Double perDouble = TimeUtil.isDouble(comm.getCommission());
            if (perDouble <= 0) {
                continue;
            }
            // The investor's own share is paid without moving up, so it does not use up an upline
            // step.
            if (comm.getLevel() == 0) {
                //自己
                bingoTo(fromPlayer,player, ballCommissionStrategy, player, perDouble, backList, multBalanceChanges, income, planPlayer, systemConfig);
            } else {

                // The walk stops at the first player without a superior, or whose superior cannot
                // be found. Rules after that pay nothing.
                if (player.getSuperiorId() == null || player.getSuperiorId() == 0L) {
                    break;
                }

                BallPlayer parentPlayer = basePlayerService.findById(player.getSuperiorId());
                if (parentPlayer == null) {
                    break;
                }
                //找上级 算分
                bingoTo(fromPlayer,player, ballCommissionStrategy, parentPlayer, perDouble, backList, multBalanceChanges, income, planPlayer, systemConfig);
                // player becomes the ancestor just paid, so the next positive rule pays that
                // ancestor's superior.
                player = parentPlayer;
            }

        }
        return backList;
    }

    /**
     * Pays one recipient: income × percent / 100, truncated, with zero dropped. With
     * automaticDistribution 1 and switchRebate 0, the money is credited at once to balance and
     * cumulativeActivity under a versioned retry, logged with status 2 and a type 5 balance
     * change. Otherwise only a status 3 rebate log is added and no money moves. Every non-zero
     * amount adds to the recipient's rebate report.
     */
    private void bingoTo(BallPlayer fromPlayer,BallPlayer currPlayer, BallCommissionStrategy comm, BallPlayer player, Double perDouble,  List<BallLoggerBack> backList, List<BallBalanceChange> multBalanceChanges, long income, NftPlanPlayer planPlayer, BallSystemConfig systemConfig) {

        Double per = BigDecimalUtil.div(perDouble.doubleValue(), 100D);
        Double mul = BigDecimalUtil.mul(income, per);
        // Example: 3 percent of income 1000 gives 30. 0.5 percent of income 100 gives 0.5,
        // truncated to 0, so nothing is recorded.
        long money = mul.longValue();
        if (money == 0) {
            return;
        }


        if (comm.getAutomaticDistribution() == 1 && systemConfig.getSwitchRebate() == 0) {

            // optimistic-lock retry until the balance update succeeds
            while (true) {


                // A null balance or a null cumulativeActivity is treated as 0 before adding.
                long nowBalance = player.getBalance() == null ? 0L : player.getBalance();
                long balanceFinal = nowBalance + money;
                BallPlayer editPlayer = BallPlayer.builder().balance(balanceFinal)
                        .cumulativeActivity((player.getCumulativeActivity() == null ? 0L : player.getCumulativeActivity()) + money).version(player.getVersion())
                        .build();
                editPlayer.setId(player.getId());

                // A conflict rereads the recipient without cache. Both the logs below and the
                // balance change use the values from the attempt that succeeded.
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

                    // fromStep is investor vipRank minus recipient vipRank, so it is 0 for the
                    // investor's own share.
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

                    // topUsername comes from the id at index 1 of the recipient's '_'-split tree,
                    // and firstUsername from index 2, or from index 1 again when there are only
                    // two pieces. Lookup failures are printed and the log is still added.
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
                    break;
                } else {

                    player = basePlayerService.findByIdNoCache(player.getId());
                }

            }


        } else if (comm.getAutomaticDistribution() == 1 && systemConfig.getSwitchRebate() == 1) {

            // With the rebate switch on, the rebate is logged with status 3 and no money moves.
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

            // Strategies without automatic distribution also log with status 3 and move no money.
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

        // This report is written for every non-zero amount on all three branches, including those
        // that moved no money.
        NftPlayerReport playerReport =  NftPlayerReport.builder().playerId(player.getId())
                .playerName(player.getUsername()).version(1)
                .ymdStamp(TimeUtil.getDayBegin().getTime())
                .recharge(0L).income(0L).bingo(0L).withdrawal(0L)
                .rebate(money).superTree(planPlayer.getSuperTree()).step(player.getVipRank()).invest(0L)
                .build();
        nftPlayerReportService.mstatis(player,playerReport);
    }

    /**
     * Closes matured orders of types 1 and 2 that have earned something: status 0, finish_time
     * before curr, and money_income above 0. Orders with no income stay active.
     */
    @Override
    public void planTimeout(long curr) {
        QueryWrapper queryWrapper = new QueryWrapper();
        queryWrapper.eq("status", 0);
        queryWrapper.in("type",1,2);
        queryWrapper.lt("finish_time", curr);
        queryWrapper.gt("money_income",0);
        List<NftPlanPlayer> list = list(queryWrapper);

        // inverstFinish is called without a try, so an exception from one order stops the rest of
        // the list.
        for (NftPlanPlayer item : list) {
            inverstFinish(item);
        }
    }

    /**
     * Marks an order finished (status 1, settleTime now) and returns its principal from frozenBet
     * to balance. For auto-invest, settleEnd 1 or msuper 1 orders, moneyIncome returns as well.
     * Example: money 1000, moneyIncome 150 and msuper 1 add 1150 to balance and take 1150 off
     * frozenBet, not below 0. Recorded as balance-change type 9.
     */
    private void inverstFinish(NftPlanPlayer planPlayer) {

        NftPlanPlayer edit = NftPlanPlayer.builder()
                .status(1)
                .settleTime(System.currentTimeMillis())
                .build();
        edit.setId(planPlayer.getId());

        // The status update comes first. When it fails, no money moves and the method ends
        // quietly.
        Boolean isSucc = edit(edit);
        BallPlayer currentPlayer = basePlayerService.findById(planPlayer.getPlayerId());
        if (isSucc) {

            apiLog.info("{}投资到期", planPlayer.getId());

            while (true) {


                // Orders on the income1 path already received their income in balance, so only the
                // principal is added for them.
                long balanceFinal = currentPlayer.getBalance() + planPlayer.getMoney();

                long changeMoney = planPlayer.getMoney();

                if (planPlayer.getAutoInvest() == 1 || (planPlayer.getSettleEnd() != null && planPlayer.getSettleEnd() == 1) || planPlayer.getMsuper() == 1) {
                    balanceFinal += planPlayer.getMoneyIncome();
                    changeMoney += planPlayer.getMoneyIncome();
                }

                // frozen is reduced by the same amounts that balance gains, and it is stored as 0
                // if the result is negative.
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
     * Pays out type 0 orders whose finish_time has passed and that are at least days full days
     * old. It calls settleDay with stop set, which books days × the daily amount at once. Failures
     * are printed per order, and the loop goes on to the rest.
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
            // Example: days 30 means the order must be at least 2,592,000,000 ms old.
            long time = item.getDays() * 86400000L;
            if (System.currentTimeMillis() - item.getCreatedAt() < time) {
                continue;
            }
            try {
                settleDay(item, true);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Sets only the status of the order with the given id.
     */
    @Override
    public Boolean status(NftPlanPlayer ballPlayer) {
        NftPlanPlayer edit = NftPlanPlayer.builder()
                .status(ballPlayer.getStatus())
                .build();
        edit.setId(ballPlayer.getId());
        return updateById(edit);
    }

    /**
     * Short-lived duplicate-request guard keyed by the caller's string. An existing key, or an
     * increment result above 1, means another request got there first.
     */
    @Override
    public boolean syncLock(String key) {

        Object o1 = redisUtil.get(key);
        if (o1 != null) {
            return true;
        }
        // The atomic increment decides between concurrent callers. The first gets 1 and proceeds,
        // and a second gets 2 and is turned away.
        long incr = redisUtil.incr(key, 1L);
        // The key gets an expiry of 3 through RedisUtil.expire, after which the same key can pass
        // again.
        redisUtil.expire(key, 3L);
        if (incr > 1) {
            return true;
        }
        return false;
    }


    /**
     * Rows with periodical 0 are kept and still reported as deleted (true). Other rows are removed
     * by id.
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

    /**
     * Finished (status 1) orders of the given type.
     */
    @Override
    public List<NftPlanPlayer> findAllDeposit(Integer type) {

        QueryWrapper queryWrapper = new QueryWrapper();
        queryWrapper.eq("status", 1);
        queryWrapper.eq("type", type);

       return list(queryWrapper);
    }

    /**
     * Groups the player's orders by status. totalMoney and totalMoneyIncome add up every group,
     * and totalMoneyLock adds only status 0. Example: status 0 with money 500 and status 1 with
     * money 300 give totalMoney 800 and lock 500.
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
        // Each grouped row carries sum(money) and sum(money_income) in the entity's money fields
        // and the group's status.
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
     * Pages the caller's own orders that have earned income, newest first.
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
     * Pages income-earning orders in the caller's downline with the requested cid, newest first.
     */
    @Override
    public BaseResponse playerFriends(MyFriendsSelf myFriendsSelf, BallPlayer currentPlayer, Integer pageNo, Integer pageSize) {

        SearchResponse<NftPlanPlayer> response = new SearchResponse<>();
        Page<NftPlanPlayer> page = new Page(pageNo, pageSize);
        QueryWrapper<NftPlanPlayer> query = new QueryWrapper();
        query.eq("cid", myFriendsSelf.getCid());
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
     * Order number = type prefix + current time in pattern YYMMddHHmmss + TimeUtil.getRandomNum(1,
     * 99999). Orders in the same second differ only by the random part, and the save paths watch
     * for the "Duplicate" message.
     */
    @Override
    public String createOrderno(int type) {

        return ORDER_TYPE[type] + TimeUtil.dateFormat(new Date(), "YYMMddHHmmss")+ TimeUtil.getRandomNum(1,99999);
    }

    /**
     * Settles every active type 1 or 2 order that is due by curr plus one minute, in pages of
     * 1000. Each failure is printed and the loop goes on. It ends at the first empty page.
     */
    @Override
    public void everyMinsIncome(long curr) {
        int pageNo = 1;

        while(true){
            // settleDay moves a settled order's investNext forward by a day, so the same order is
            // not due again on a later run that day.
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
     * Finishes a stop requested through stopInvestYeb: only type 2 orders in status 3 are
     * accepted. The order becomes status 1 with settleTime now, and balance gains the principal.
     * frozenBet drops by the principal and, for auto-invest, settleEnd 1 or msuper 1 orders, by
     * moneyIncome too. synchronized serialises calls on this instance.
     */
    @Override
    public synchronized BaseResponse cancelOrder(Long id) {

        NftPlanPlayer planPlayer = getById(id);
        // Orders of other types or statuses are turned away with a message and nothing changes.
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



                // frozen is floored at 0 before storing, so a frozenBet smaller than the amounts
                // taken off does not go negative.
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


    /**
     * Admin-style immediate cancel of an active type 2 order that skips the status 3 wait. Money
     * moves exactly as in cancelOrder. This method is not synchronized.
     */
    @Override
    public BaseResponse cancelOrder2(Long id) {
        NftPlanPlayer planPlayer = getById(id);
        if (planPlayer.getType() != 2) {
            return BaseResponse.failedWithMsg("not yeb order");
        }
        // Only in-progress orders are accepted here, while cancelOrder accepts only pending-stop
        // ones.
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

    /**
     * Starts a stop of a type 2 order without refunding. After password, ownership and duplicate
     * checks, the order becomes status 3 with a deadline in updatedAt. Example: orderCancelTime 30
     * gives now + 1,800,000 ms. autoCancelOrder or cancelOrder later returns the money.
     */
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
        // Status is checked before type, so a stopped order of another type reports planStopped.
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

    /**
     * Runs only when orderCancelType is 1. Every status 3 order whose updatedAt deadline has
     * passed is cancelled through cancelOrder.
     */
    @Override
    public void autoCancelOrder() {
        BallSystemConfig systemConfig = systemConfigService.getSystemConfig();
        if (systemConfig.getOrderCancelType() != 1) {
            return;
        }
        QueryWrapper queryWrapper = new QueryWrapper();
        // Status 3 orders are the ones stopInvestYeb marked for cancellation, and updated_at holds
        // their deadline.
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

    /**
     * Query for searchProxy2: id, player_id and created_at of downline orders created after
     * begin's midnight and before the midnight after end, both strict.
     */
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
        // Same escaped downline prefix as in search.
        query.likeRight("super_tree", playerProxy.getSuperTree() + playerProxy.getId() + "\\_");

        return query;
    }

    /**
     * Reads the downline orders 2000 at a time, continuing after the last id seen. Each order adds
     * to its day's bucket in dataMap, keyed by yyyy-MM-dd and skipped when that day is absent, and
     * always to total. The betPlayer sets collect distinct players.
     */
    @Override
    public void searchProxy2(BallProxyLogger queryParam, Map<String, ProxyStatis2Dto> dataMap, BallPlayer playerProxy, ProxyStatis2Dto total, BallSystemConfig systemConfig) {
        long lastId = 0L;
        while (true) {
            QueryWrapper<NftPlanPlayer> query = createQuery2(queryParam, playerProxy, systemConfig);
            if (lastId != 0L) {
                query.gt("id", lastId);
            }
            // The limit is appended as raw SQL after the conditions, and the next batch starts
            // above the last id read.
            query.last("limit 2000");
            List<NftPlanPlayer> records = list(query);
            if (null == records || records.isEmpty() || null == records.get(0)) {
                break;
            }
            for (NftPlanPlayer item : records) {
                lastId = item.getId();
                String s = TimeUtil.longToStringYmd(item.getCreatedAt());
                // Orders on days outside dataMap's keys still count toward total.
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

    /**
     * Downline orders not stopped (status other than 2), created before today and finishing no
     * earlier than the start of yesterday.
     */
    private QueryWrapper<NftPlanPlayer> createQuery3(BallProxyLogger queryParam, BallPlayer playerProxy, BallSystemConfig systemConfig) {
        QueryWrapper<NftPlanPlayer> query = new QueryWrapper<>();
        query.select("id", "player_id", "created_at");
        query.likeRight("super_tree", playerProxy.getSuperTree() + playerProxy.getId() + "\\_");

        query.ne("status", 2);
        query.ge("finish_time", TimeUtil.getBeginDayOfYesterday().getTime());
        query.lt("created_at", TimeUtil.getDayBegin().getTime());

        return query;
    }

    /**
     * Adds a player to every bucket's yesterday set, and to total's, when the player appears in
     * nftLoggerPlayerActiveService.search2's map or the order was created yesterday.
     */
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
                    // createQuery3 already limits orders to those created before today, so the
                    // second test means created yesterday.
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

    /**
     * Counts orders and distinct players in a downline over the date window as one aggregate row.
     * getPlayerName() supplies the tree prefix here, joined with getPlayerId() and an escaped '_'.
     */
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


        // The aggregates come back through the entity's id and player_id fields, which is why they
        // are read from there below.
        query.select("count(distinct player_id) player_id,count(id) id");
        NftPlanPlayer one = getOne(query);


        // Null aggregates become 0. The per-row counts are also added into total.
        data.setBetCount(one.getId() == null ? 0 : one.getId().intValue());
        data.setBetPlayer(one.getPlayerId() == null ? 0 : one.getPlayerId().intValue());

        total.setBetCount(total.getBetCount() + data.getBetCount());
        total.setBetPlayer(total.getBetPlayer() + data.getBetPlayer());
    }

    /**
     * For one plan (inOut), counts distinct downline players per tier id whose non-stopped orders
     * were created or finish from yesterday's start on, and were created or finish by today's
     * start. A player counts when the activity map has playerId + yesterday's date, or the order
     * lasts 1 day.
     */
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
        // Each and(...) wraps its or, so the two date tests combine with AND and not with the
        // other conditions.
        queryWrapper.and(wrapper -> wrapper.ge("created_at", yestoday).or().ge("finish_time", yestoday));
        long l = yestoday + 24 * 3600 * 1000;
        queryWrapper.and(wrapper -> wrapper.le("created_at", l).or().le("finish_time", l));

        Map<String, Boolean> actived = nftLoggerPlayerActiveService.search3(queryParam, yestoday);
        List<NftPlanPlayer> list = list(queryWrapper);
        List<String> ymds = new ArrayList<>();
        try {
            // The loop runs exactly once and yields only yesterday's date string.
            for (long i = yestoday; i <= yestoday; i += 24 * 3600 * 1000L) {
                ymds.add(TimeUtil.longToStringYmd(i));
            }
        } catch (Exception ex) {
        }
        for (NftPlanPlayer item : list) {
            for (String ymd : ymds) {
                // The activity map is keyed by player id followed directly by the yyyy-MM-dd
                // string.
                if (actived.get(item.getPlayerId() + ymd) == null && item.getDays() != 1) {
                    continue;
                }

                daysMapTotal.get(item.getItemId()).getPlayerId().add(item.getPlayerId());
                daysMap.get(item.getItemId()).getPlayerId().add(item.getPlayerId());

            }
        }
    }

    /**
     * A single aggregate over all active orders: the money sum in money and the count in id.
     */
    @Override
    public NftPlanPlayer statisInvestting() {
        QueryWrapper queryWrapper = new QueryWrapper();
        queryWrapper.select("sum(money) as money,count(id) as id");
        queryWrapper.eq("status", 0);
        List<NftPlanPlayer> list = list(queryWrapper);
        return list.get(0);
    }

    /**
     * Active-order money sum and distinct players within the report's time window, optionally
     * limited to one player's downline. The sum of loggerBackService.statis for types 1 and 2 is
     * returned as text in orderNo. With no rows, an entity of zeros carries that text.
     */
    @Override
    public Object statisTotal(ReportDataRequest reportDataRequest, BallSystemConfig systemConfig) {
        QueryWrapper queryWrapper = new QueryWrapper();
        queryWrapper.select("sum(money) as money,count(distinct player_id) as player_id");
        queryWrapper.eq("status", 0);
        String timeColumn = ColumnsContant.CREATED_AT;
        BallPlayerServiceImpl.queryByTime(queryWrapper, reportDataRequest.getTime(), reportDataRequest.getBegin(), reportDataRequest.getEnd(), timeColumn, systemConfig);
        BallPlayer player = null;
        // A userId takes precedence over a username. When neither finds a player, no downline
        // filter is applied.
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
            NftPlanPlayer total = list.get(0);
            total.setOrderNo(String.valueOf(backBet.getMoney() + backWin.getMoney()));
            return total;
        }
        return NftPlanPlayer.builder().playerId(0L).money(0L).moneyIncome(0L).
                orderNo(String.valueOf(backBet.getMoney() + backWin.getMoney())).build();
    }

    /**
     * 按NFT类型获取数据
     */
    @Override
    public List<NftPlanPlayer> statisByType(ReportDataRequest reportDataRequest, BallSystemConfig systemConfig) {
        // No group by is set, so the list holds one aggregate row: order count, distinct players,
        // money and income of active orders in the window.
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

    /**
     * Any one active order of the plan with that days value, or null.
     */
    @Override
    public NftPlanPlayer findByPlanAndDays(Long id, Integer days) {
        QueryWrapper queryWrapper = new QueryWrapper();
        queryWrapper.eq("plan_id", id);
        queryWrapper.eq("status", 0);
        queryWrapper.eq("days", days);
        queryWrapper.last("limit 1");
        return getOne(queryWrapper);
    }

    /**
     * Counts downline orders for proxy statistics, 2000 at a time after the last id. With
     * proxyLine 0, only orders whose own player is a key in list2Map are credited. Otherwise every
     * ancestor in the order's tree that is a key, and the player itself, is credited. Orders
     * placed by proxyUser are always added to list1.
     */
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
                    // The candidates are the tree's ids plus the player's own id. Blank pieces
                    // from a leading '_' are skipped.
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
                // The proxy's own orders count toward list1 whether or not they matched a key
                // above.
                if (item.getPlayerId().equals(proxyUser.getId())) {
                    list1.setBetCount(list1.getBetCount() + 1);
                    Set<Long> betPlayer = list1.getBetPlayerSet();
                    betPlayer.add(item.getPlayerId());
                }
            }
        }
    }

    /**
     * For each player with orders, sets step on all of that player's orders to the player's
     * current vipRank. Players that cannot be found are skipped.
     */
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

    /**
     * Money and income sums per plan for the player, each with the plan's name and icon taken from
     * findAllReal.
     */
    @Override
    public BaseResponse statisPlayerSelfItem(BallPlayer currentPlayer) {
        QueryWrapper queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("player_id", currentPlayer.getId());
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
            data.put("plan", planMap.get(item.getPlanId()).getName());
            data.put("planIcon", planMap.get(item.getPlanId()).getImgUrl());
            dataList.add(data);
        }
        return BaseResponse.successWithData(dataList);
    }

    /**
     * Totals for the player's finished (status 1) orders, zero-filled when there are none.
     */
    @Override
    public NftPlanPlayer statisPlayerSelfAll(BallPlayer currentPlayer) {
        QueryWrapper queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("player_id", currentPlayer.getId());
        queryWrapper.eq("status", 1);
        queryWrapper.select("sum(money) money,sum(money_income) money_income");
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

    /**
     * Sums money and income over all of the player's orders with no date condition. Unlike
     * statisPlayerSelfAll, an empty result is not zero-filled.
     */
    @Override
    public NftPlanPlayer statisPlayerSelfToday(BallPlayer currentPlayer) {
        QueryWrapper queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("player_id", currentPlayer.getId());
        queryWrapper.select("sum(money) money,sum(money_income) money_income");
        NftPlanPlayer list = this.getOne(queryWrapper);
        return list;
    }

    /**
     * Sum of the player's active order money, 0 when none. getRealItem adds it to the balance.
     */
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

    /**
     * Distinct players, returned in id, with orders at depth step under the raw tree prefix
     * created from time onward. The caller supplies any escaping.
     */
    @Override
    public NftPlanPlayer statisTree(String tree, int step, long time) {
        QueryWrapper queryWrapper = new QueryWrapper<>();
        queryWrapper.likeRight("super_tree", tree);
        queryWrapper.eq("step", step);
        queryWrapper.ge("created_at", time);
        queryWrapper.select("count(distinct player_id) id");
        NftPlanPlayer one = this.getOne(queryWrapper);
        return one;
    }

    @Override
    public void statis3(BallProxyLogger queryParam, ProxyStatis3Dto total, ProxyStatis3Dto data, BallSystemConfig systemConfig) {
        QueryWrapper<NftPlanPlayer> query = new QueryWrapper<>();
        query.likeRight("super_tree", queryParam.getPlayerName() + queryParam.getPlayerId() + "\\_");
        query.eq("status", 0);
        query.gt("days", 1);
        query.select("count(distinct player_id) player_id,count(id) id");

        NftPlanPlayer one = this.getOne(query);
    }

    /**
     * Reports required 1 when the player has an active order that needs activation and
     * checkActiveCode is false, and 0 otherwise.
     */
    @Override
    public BaseResponse activationNeedDay(BallPlayer currentPlayer) {
        Map<String, Object> required = MapUtil.newMap("required", 0);
        QueryWrapper queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("player_id", currentPlayer.getId());
        queryWrapper.eq("status", 0);
        // One such order is enough, so the query stops at the first match.
        queryWrapper.eq("activation_need", 1);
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

    /**
     * Records an activation. When activationNeedDay reports it is not required, nothing happens.
     * Otherwise the code must exist and its createdAt must not be in the future. Then an active
     * log spanning activationDay days (default 1) is added, updateActivedDay runs for the player,
     * and lastActived is set to now.
     */
    @Override
    public BaseResponse activationDay(BallPlayer currentPlayer, ActivationDayRequest activationDayRequest) {
        BaseResponse baseResponse = activationNeedDay(currentPlayer);
        Map<String, Object> data = (Map<String, Object>) baseResponse.getData();
        // The map built by activationNeedDay holds Integer values, so equals(0) tests for "not
        // required".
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
        // Example: activationDay 3 gives an active window of 259,200,000 ms from now.
        long times = 86400000l * (systemConfig.getActivationDay() == null ? 1 : systemConfig.getActivationDay());
        nftLoggerPlayerActiveService.insert(NftLoggerPlayerActive.builder().activeTime(System.currentTimeMillis())
                .activeTimeFinish(System.currentTimeMillis() + times)
                .playerId(currentPlayer.getId())
                .playerName(currentPlayer.getUsername())
                .superTree(currentPlayer.getSuperTree())
                .step(currentPlayer.getVipRank())
                .build());
        mapper.updateActivedDay(currentPlayer.getId(), systemConfig.getActivationDay() == null ? 1 : systemConfig.getActivationDay());
        BallPlayer edit = BallPlayer.builder().lastActived(System.currentTimeMillis()).build();
        edit.setId(currentPlayer.getId());
        ballPlayerService.editOnly(edit);
        return BaseResponse.SUCCESS;
    }

    /**
     * Looks up an order by its order number. MyBatis-Plus getOne throws when more than one row
     * matches.
     */
    @Override
    public NftPlanPlayer findByOrderNo(String orderNo) {
        QueryWrapper queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("order_no", orderNo);
        NftPlanPlayer one = this.getOne(queryWrapper);
        return one;
    }

    /**
     * Sets newper2 on every bucket to the number of distinct downline players with active orders
     * longer than one day, and adds that number once to total.
     */
    @Override
    public void searchProxy4(BallProxyLogger queryParam, Map<String, ProxyStatis2Dto> dataMap, BallPlayer playerProxy, ProxyStatis2Dto total, BallSystemConfig systemConfig) {
        QueryWrapper<NftPlanPlayer> query = new QueryWrapper<>();
        query.likeRight("super_tree", queryParam.getPlayerName() + queryParam.getPlayerId() + "\\_");
        query.eq("status", 0);
        query.gt("days", 1);
        query.select("count(distinct player_id) player_id,count(id) id");
        NftPlanPlayer one = this.getOne(query);
        for (ProxyStatis2Dto item : dataMap.values()) {
            item.setNewper2(one.getPlayerId() == null ? 0 : one.getPlayerId().intValue());
        }
        total.setNewper2(total.getNewper2() + (one.getPlayerId() == null ? 0 : one.getPlayerId().intValue()));
    }

    /**
     * totalInvest is the money of the player's orders that have earned income, 0 when none. frozen
     * is the passed-in player's frozenBet.
     */
    @Override
    public BaseResponse statisPlayerSelfInvest(BallPlayer currentPlayer) {
        Map<String, Object> data = new HashMap<>();
        data.put("totalInvest", 0);
        QueryWrapper queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("player_id", currentPlayer.getId());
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

    /**
     * currInvest is the number of the player's active orders, 0 when none, alongside the passed-in
     * frozenBet.
     */
    @Override
    public BaseResponse statisPlayerSelfInvest2(BallPlayer currentPlayer) {
        Map<String, Object> data = new HashMap<>();
        data.put("currInvest", 0);
        QueryWrapper queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("player_id", currentPlayer.getId());
        queryWrapper.eq("status", 0);
        queryWrapper.select("count(id) id");
        NftPlanPlayer one = this.getOne(queryWrapper);
        if (one == null || one.getId() == null) {

        } else {
            data.put("currInvest", one.getId());
        }
        data.put("frozen", currentPlayer.getFrozenBet());
        return BaseResponse.successWithData(data);
    }

    /**
     * Manual catch-up of one day's income for an order given by number. A Redis key orderId + ymd,
     * set for 86400 after a repair, blocks a second repair for that day. The tier is found by
     * matching days, and income uses that tier's current rate and fixed rather than the order's.
     * There is no fee or msuper handling, and investNext does not move. Errors are printed and
     * success is still returned.
     */
    @Override
    public BaseResponse repairedOrder(String orderId, String ymd) {
        NftPlanPlayer planPlayer = findByOrderNo(orderId);
        if (planPlayer == null) {
            return BaseResponse.failedWithMsg("订单不存在");
        }
        if (StringUtils.isBlank(ymd)) {
            return BaseResponse.failedWithMsg("必须传日期");
        }
        // The guard key is checked before any work, and it is written only at the end of a run
        // that did not throw.
        Object o = redisUtil.get(orderId + ymd);
        if (o != null) {
            return BaseResponse.failedWithMsg(orderId + ":" + ymd + "已经补过了");
        }

        List<NftPlanRateConfig> nftPlanRateConfigs = null;
        try {
            nftPlanRateConfigs = JsonUtil.fromJsonToList(nftPlanService.findById(planPlayer.getPlanId()).getRateConfig(), NftPlanRateConfig.class);
            NftPlanRateConfig planRateConfig = null;
            for (NftPlanRateConfig itemc : nftPlanRateConfigs) {
                if (planPlayer.getDays() == itemc.getDays()) {
                    planRateConfig = itemc;
                }
            }
            Double income = 0.0;
            // Type 0 pays every day at once. Type 1 auto-invest and type 2 compound on money +
            // moneyIncome, and the rest use money alone.
            if (planPlayer.getType() == 0) {
                income = (BigDecimalUtil.objToInt(planRateConfig.getFixed()) * BigDecimalUtil.PLAYER_MONEY_UNIT)
                        + BigDecimalUtil.div((planPlayer.getMoney() * planRateConfig.getRate()), 100.0);
                income = BigDecimalUtil.mul(income, planPlayer.getDays());
            } else if (planPlayer.getType() == 1) {
                if (planPlayer.getAutoInvest() == 1) {
                    income = (BigDecimalUtil.objToInt(planRateConfig.getFixed()) * BigDecimalUtil.PLAYER_MONEY_UNIT)
                            + BigDecimalUtil.div(((planPlayer.getMoney() + planPlayer.getMoneyIncome()) * planRateConfig.getRate()), 100.0);//复利
                } else {
                    income =  (BigDecimalUtil.objToInt(planRateConfig.getFixed()) * BigDecimalUtil.PLAYER_MONEY_UNIT)
                            + BigDecimalUtil.div((planPlayer.getMoney() * planRateConfig.getRate()), 100.0);//当前日收益
                }
            } else if (planPlayer.getType() == 2) {
                income =  (BigDecimalUtil.objToInt(planRateConfig.getFixed()) * BigDecimalUtil.PLAYER_MONEY_UNIT)
                        + BigDecimalUtil.div(((planPlayer.getMoney() + planPlayer.getMoneyIncome()) * planRateConfig.getRate()), 100.0);//复利(本金+收益)乘上利率除以100等于日收益1天
            }
            long incomel = income.longValue();
            BallSystemConfig systemConfig = systemConfigService.getSystemConfig();
            // Auto-invest orders other than types 0 and 2 go to incomeRepaired2, which puts income
            // into frozenBet. The rest go to incomeRepaired1, which pays into balance.
            if (planPlayer.getAutoInvest() != 0 && planPlayer.getType() != 2 && planPlayer.getType() != 0) {
                incomeRepaired2(planPlayer, incomel, planRateConfig, systemConfig);
            } else {
                incomeRepaired1(planPlayer, incomel, planRateConfig, systemConfig);
            }
            redisUtil.set(orderId + ymd, 1, 86400l);
            apiLog.warn(orderId + ":" + ymd + "补收益");

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return BaseResponse.SUCCESS;
    }

    /**
     * Walks downline orders with status 0, 1 or 3 inside createQuery4's window, 2000 at a time.
     * For players already in dataMap, it adds the order count, the money and every calendar day
     * the order covers. Example: created today with days 3 adds today and the next two dates.
     */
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
                lastId = item.getId();
                BallPlayer bplayer = dataMap.get(item.getPlayerId());
                if (bplayer != null) {
                    bplayer.setBcount(bplayer.getBcount() + 1);
                    bplayer.setAccumulativeBet(bplayer.getAccumulativeBet() + item.getMoney());
                    Set<String> betPlayer = bplayer.getBetDays();
                    // Each covered day is createdAt plus i whole days, turned into a yyyy-MM-dd
                    // string in a set, so overlapping orders count a day once.
                    for (int i = 0; i < item.getDays(); i++) {
                        betPlayer.add(TimeUtil.longToStringYmd(item.getCreatedAt() + i * 86400000l));
                    }
                }
            }
        }
    }

    /**
     * Counts distinct players per tier and the bet counts for each day from begin up to end, or up
     * to now when no end is given. An order counts for a day unless the player has no activity
     * record that day, the order is not a 1-day one, and it was created at or before today's
     * midnight. Example: a 7-day order bought today counts for every day in range even without
     * activity.
     */
    @Override
    public void statisDays(BallProxyLogger queryParam, ProxyStatis3Dto total, ProxyStatis3Dto data, BallSystemConfig systemConfig) {
        Map<Integer, ProxyStatisDays> daysMapTotal = total.getDaysMap();
        Map<Integer, ProxyStatisDays> daysMap = data.getDaysMap();
        QueryWrapper<NftPlanPlayer> queryWrapper = new QueryWrapper<>();
        queryWrapper.select("player_id,days,created_at,item_id");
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
        List<String> ymds = new ArrayList<>();
        try {
            // A missing or unparsable begin leaves ymds empty, so nothing is counted.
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
                // The activity map is keyed by player id followed by the date string.
                if (actived.get(item.getPlayerId() + ymd) == null) {
                    // 当前不是1天期的并且 购买日期小于当天时间凌晨
                    if (item.getDays() != 1 && item.getCreatedAt() <= dayBegin) {
                        continue;
                    }
                }
                daysMapTotal.get(item.getItemId()).getPlayerId().add(item.getPlayerId());
                daysMap.get(item.getItemId()).getPlayerId().add(item.getPlayerId());
                total.setBetCount(total.getBetCount() + 1);
                data.setBetCount(data.getBetCount() + 1);
            }
        }

    }

    /**
     * Same counting rule as statisDays, but the days are dataMap's keys, and counts go into that
     * day's bucket and into total.
     */
    @Override
    public void searchProxyDays(BallProxyLogger queryParam, Map<String, ProxyStatis2Dto> dataMap, BallPlayer playerProxy, ProxyStatis2Dto total, BallSystemConfig systemConfig){
        QueryWrapper<NftPlanPlayer> queryWrapper = new QueryWrapper<>();
        queryWrapper.select("player_id,days,created_at,finish_time,item_id");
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
            // Every order is tested against every day key, so one order can count on several days.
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
                ProxyStatisDays proxyStatisDays = (ProxyStatisDays) proxyStatis2Dto.getDaysMap().get(item.getItemId());
                proxyStatisDays.getPlayerId().add(item.getPlayerId());
                ((ProxyStatisDays) total.getDaysMap().get(item.getItemId())).getPlayerId().add(item.getPlayerId());
                proxyStatis2Dto.setBetCount(proxyStatis2Dto.getBetCount() + 1);
                total.setBetCount(total.getBetCount() + 1);
            }
        }
    }

    /**
     * Tells how many more units of a tier the player may buy: total is maxInvest, and current is
     * maxInvest minus units held, not below 0. For a completed group, the answer becomes 1 of 1
     * once activeDay is reached and 0 before. Whitelisted players, or tiers without maxInvest, get
     * a bare success.
     */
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
        if (planConfig.getMaxInvest() != null && hasLimit(planConfig, currentPlayer.getUsername())){
            Map<Integer, Integer> investedMap = new HashMap<>();
            int invests = statisPlayerInvestting(currentPlayer, planConfig, investedMap, null, null);
            Map<String, Object> data = new HashMap<>();
            data.put("total", planConfig.getMaxInvest());
            // Example: maxInvest 5 with 3 held gives current 2. With 6 held it gives 0.
            int count = planConfig.getMaxInvest() - invests;
            data.put("current", count < 0 ? 0: count);
            //已购买过关联商品时，按活跃天数决定是否可以再买
            if (!StringUtils.isBlank(planConfig.getIds())){
                // Without a group record the grouped tier keeps the plain maxInvest answer
                // computed above.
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

    /**
     * Previews insert's inDays and groups checks without placing an order. Each flag is 1 when met
     * or not applicable and 0 when failing, and whitelisted players always get 1 for both.
     */
    @Override
    public BaseResponse betPre(BallPlayer currentPlayer, InvestItemRequest investRequest) {
        Map<String, Object> data = new HashMap<>();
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
            if(planConfig.getInDays() != null && planConfig.getInDays() > 0) {
                int days = queryPlayerInDays(currentPlayer);
                if (planConfig.getInDays() > days) {
                    data.put("inDays", 0);
                }
            }
            if(planConfig.getSubPlayer() != null && planConfig.getSubPlayer() > 0) {
                int subs = ballPlayerService.statisSubsRecharge(currentPlayer, systemConfig);
                if (planConfig.getSubPlayer() > subs) {
                    data.put("groups", 0);
                }
            }
        }
        return BaseResponse.successWithData(data);
    }

    /**
     * For each tier, returns total (maxInvest), id, and current, the number of the player's active
     * orders whose days, rate and fixed join into the same key as the tier. Each order counts one,
     * whatever its quantity.
     */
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
            // The key is the three values concatenated as text, with no separator.
            String key = "" + item.getDays() + item.getRate() + item.getFixed();
            Map<String, Integer> tm = new HashMap<>();
            tm.put("total", item.getMaxInvest());
            tm.put("current", 0);
            tm.put("id", item.getId());
            mapData.put(key, tm);
        }
        QueryWrapper queryWrapper = new QueryWrapper();
        queryWrapper.eq("player_id", currentPlayer.getId());
        queryWrapper.eq("status", 0);
        List<NftPlanPlayer> plans = this.list(queryWrapper);
        for(NftPlanPlayer item : plans){
            String key = "" + item.getDays() + item.getRate() + item.getFixed();
            Map<String, Integer> stringIntegerMap = mapData.get(key);
            if (stringIntegerMap != null) {
                stringIntegerMap.put("current", stringIntegerMap.get("current") + 1);
            }
        }
        return BaseResponse.successWithData(mapData.values());
    }

    /**
     * Orders with status 0, 1 or 3. The window comes from bbegin and bend when given, otherwise
     * from rbegin and rend, with strict bounds and the end pushed to the next midnight, limited to
     * the player's downline.
     */
    private QueryWrapper<NftPlanPlayer> createQuery4(QueryActivePlayerRequest queryParam, BallPlayer player, BallSystemConfig systemConfig) {
        QueryWrapper<NftPlanPlayer> query = new QueryWrapper<>();
        query.select("id,player_id,money,created_at,days");
        query.in("status", 0,1,3);
        String timeQuery = ColumnsContant.CREATED_AT;
        if (!StringUtils.isEmpty(queryParam.getBbegin())) {
            try {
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
        query.likeRight("super_tree", player.getSuperTree() + player.getId() + "\\_");
        return query;
    }

    /**
     * Adds the repaired income to moneyIncome and to frozenBet, logs it against the tier's rate
     * and fixed, and writes the report and commissions. investNext is left as it is.
     */
    private void incomeRepaired2(NftPlanPlayer planPlayer, long incomel, NftPlanRateConfig planRateConfig, BallSystemConfig systemConfig) {
        NftPlanPlayer edit = NftPlanPlayer.builder().build();
        edit.setMoneyIncome(incomel + planPlayer.getMoneyIncome());
        edit.setId(planPlayer.getId());
        Boolean isSucc = this.edit(edit);
        if (isSucc) {
            BallPlayer currentPlayer = basePlayerService.findById(planPlayer.getPlayerId());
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
            nftPlayerReportService.mstatis(currentPlayer, playerReport);
            List<BallCommissionStrategy> commissionStrategies = commissionStrategyService.findByType(2);
            this.investBack(currentPlayer, incomel, commissionStrategies, planPlayer, systemConfig);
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
        // Adds the repaired income to moneyIncome and pays it into balance as a type 4 change
        // under a versioned retry, followed by the income log, report and commissions.
        NftPlanPlayer edit = NftPlanPlayer.builder().moneyIncome(incomel + planPlayer.getMoneyIncome()).build();
        edit.setId(planPlayer.getId());
        Boolean isSucc = this.edit(edit);
        List<BallCommissionStrategy> commissionStrategies = commissionStrategyService.findByType(2);
        if (isSucc) {
            BallPlayer currentPlayer = basePlayerService.findById(planPlayer.getPlayerId());
            while (true){
                BallPlayer editCurrency = BallPlayer.builder().balance(currentPlayer.getBalance() + incomel)
                        .version(currentPlayer.getVersion()).lastInvestTime(System.currentTimeMillis()).build();
                editCurrency.setId(currentPlayer.getId());
                boolean b = basePlayerService.editAndClearCache(editCurrency, currentPlayer);
                if(b){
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

    /**
     * Base query for search. It covers the proxy's downline, adds the proxy's own orders when self
     * is 1, and with a level set keeps only steps up to the proxy's vipRank plus that level.
     * Example: vipRank 2 and level 3 keep step ≤ 5.
     */
    private QueryWrapper<NftPlanPlayer> createQuery(BallProxyLogger queryParam, BallPlayer proxyUser, BallSystemConfig systemConfig) {
        QueryWrapper<NftPlanPlayer> query = new QueryWrapper<>();

        if (queryParam.getLevel() == null) {
            if (queryParam.getSelf() == 1) {
                // The or is wrapped in and(...) so it stays grouped and does not loosen the step
                // and time conditions added after it.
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
                query.le("step", proxyUser.getVipRank() + queryParam.getLevel());
            } else {
                query.likeRight("super_tree", proxyUser.getSuperTree() + proxyUser.getId() + "\\_");
                query.le("step", proxyUser.getVipRank() + queryParam.getLevel());
            }
        }
        String timeQuery = ColumnsContant.CREATED_AT;
        if (!StringUtils.isEmpty(queryParam.getBegin())) {
            try {
                query.gt(timeQuery, TimeUtil.stringToTimeStamp(queryParam.getBegin(), "yyyy-MM-dd"));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if(!StringUtils.isEmpty(queryParam.getEnd())) {
            try {
                query.lt(timeQuery, TimeUtil.stringToTimeStamp(queryParam.getEnd(), "yyyy-MM-dd") + 86400000L);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return query;
    }


}
