package com.evredor.nft.service.nft.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dao.NftPlanItem;
import com.evredor.nft.bean.dao.NftPlanPlayer;
import com.evredor.nft.bean.dto.nft.NftPlanRateConfig;
import com.evredor.nft.bean.dto.resp.SearchResponse;
import com.evredor.nft.mapper.NftPlanPlayerMapper;
import com.evredor.nft.service.IBasePlayerService;
import com.evredor.nft.service.admin.IBallBalanceChangeService;
import com.evredor.nft.service.admin.IBallCommissionStrategyService;
import com.evredor.nft.service.admin.IBallLoggerBackService;
import com.evredor.nft.service.admin.IBallPlayerGroupReportService;
import com.evredor.nft.service.admin.IBallPlayerService;
import com.evredor.nft.service.admin.IBallSystemConfigService;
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
import com.evredor.nft.utils.RedisUtil;
import com.evredor.nft.utils.TimeUtil;
import java.text.ParseException;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class NftPlanPlayerServiceImpl extends ServiceImpl<NftPlanPlayerMapper, NftPlanPlayer> implements INftPlanPlayerService {

    private Logger apiLog = LoggerFactory.getLogger("API_LOG");

    public static String[] ORDER_TYPE = {"ND", "NL", "NY"};

    @Autowired
    INftPlanService nftPlanService;
    @Autowired
    IBasePlayerService basePlayerService;
    @Autowired
    private IBallBalanceChangeService ballBalanceChangeService;
    @Autowired
    private RedisUtil redisUtil;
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
            // A type of -1 selects both type 1 and type 2 rows.
            if (queryParam.getType() == -1) {
                query.in("type", 1, 2);
            } else {
                query.eq("type", queryParam.getType());
            }
        }
        if (queryParam.getPlanId() != null) {
            query.eq("plan_id", queryParam.getPlanId());
        }
        // This exact-player filter applies only without treeType; with treeType the name selects
        // that player's downline further below.
        if (!StringUtils.isBlank(queryParam.getPlayerName()) && queryParam.getTreeType() == null) {
            BallPlayer player = basePlayerService.findByUsername(queryParam.getPlayerName());
            if (player != null) {
                query.eq("player_id", player.getId());
            } else {
                // An unknown name must still narrow the result, so it matches an id no row has,
                // which gives an empty page instead of every player.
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
            // Widens the bound by 60,000, one minute for millisecond timestamps, so rows due
            // within the next minute are included.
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
        // A date that fails to parse is ignored and that bound is left off.
        if (!StringUtils.isBlank(queryParam.getBegin())) {
            try {
                long l = TimeUtil.stringToTimeStamp(queryParam.getBegin(), "yyyy-MM-dd");
                query.ge("created_at", l);
            } catch (ParseException e) {
            }
        }
        if (!StringUtils.isBlank(queryParam.getEnd())) {
            try {
                long l = TimeUtil.stringToTimeStamp(queryParam.getEnd(), "yyyy-MM-dd");
                // The end date parses to the start of that day; adding one day in milliseconds
                // keeps the whole end day inside the range.
                l += 86400000;
                query.le("created_at", l);
            } catch (ParseException e) {
            }
        }
        if (!StringUtils.isBlank(queryParam.getPlayerName()) && queryParam.getTreeType() != null) {
            BallPlayer byUsername = basePlayerService.findByUsername(queryParam.getPlayerName());
            if (byUsername != null) {
                // Prefix match on the player's own tree path plus id finds every row below that
                // player. The escaped underscore is literal, not a LIKE wildcard, so id 9 cannot
                // match id 91.
                query.likeRight("super_tree", byUsername.getSuperTree() + byUsername.getId() + "\\_");
                // A positive treeType keeps one depth only, step equal to the player's vipRank
                // plus treeType; otherwise all depths match.
                if (queryParam.getTreeType() > 0) {
                    query.eq("step", byUsername.getVipRank() + queryParam.getTreeType());
                }
            }
        }
        // With finishTime set, only later rows are returned and no order is applied; otherwise the
        // newest ids come first.
        if (queryParam.getFinishTime() != null) {
            query.gt("finish_time", queryParam.getFinishTime());
        } else {
            query.orderByDesc("id");
        }
        IPage<NftPlanPlayer> pages = page(page, query);
        response.setPageNo(pages.getCurrent());
        response.setPageSize(pages.getSize());
        response.setTotalCount(pages.getTotal());
        response.setTotalPage(pages.getPages());
        response.setResults(pages.getRecords());
        return response;
    }


    /**
     * Picks the rate tier for the player: among configs with non-blank ids, the one with the
     * highest ban that the player's plan money plus balance reaches. Returns null when one is
     * null, when the list is empty, or when no tier qualifies.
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
                        NftPlanPlayer nftPlanPlayer = statisPlayerSelfing(currentPlayer);
                        totalBan = nftPlanPlayer.getMoney() + currentPlayer.getBalance();
                    }
                    // Ban is multiplied by PLAYER_MONEY_UNIT to put it on the same scale as money
                    // and balance before comparing.
                    if (item2.getBan() != null && totalBan >= item2.getBan() * BigDecimalUtil.PLAYER_MONEY_UNIT) {
                        if (show == null) {
                            show = item2;
                        } else {
                            if (item2.getBan() > show.getBan()) {
                                show = item2;
                            }
                        }
                    } else {
                        // A tier without a ban counts as reachable by anyone.
                        if (item2.getBan() == null) {
                            if (show == null) {
                                show = item2;
                            } else {
                                if (item2.getBan() > show.getBan()) {
                                    show = item2;
                                }
                            }
                        }
                    }
                }
            }
        }
        return show;
    }


}
