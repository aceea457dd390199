/*
 * Serves rebate records: batch insert, filtered paging, money sums by type, status or friend
 * level, and per-level team statistics. Both searches share createQuery and the private page
 * helper; the player-facing search is restricted to status 2. The two friend statistics share
 * sumMoney and friendsQuery. A friend level is found by prefix-matching super_tree on the player's
 * own tree plus its id, and by a vip_rank one to three above the player's rank.
 */
package com.evredor.nft.service.impl.admin;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.evredor.nft.bean.dao.BallLoggerBack;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dao.BallSystemConfig;
import com.evredor.nft.bean.dao.NftPlanPlayer;
import com.evredor.nft.bean.dto.req.report.ReportDataRequest;
import com.evredor.nft.bean.dto.resp.BaseResponse;
import com.evredor.nft.bean.dto.resp.SearchResponse;
import com.evredor.nft.contant.ColumnsContant;
import com.evredor.nft.mapper.BallLoggerBackMapper;
import com.evredor.nft.mapper.BallPlayerMapper;
import com.evredor.nft.service.IBasePlayerService;
import com.evredor.nft.service.admin.IBallLoggerBackService;
import com.evredor.nft.service.admin.IBallSystemConfigService;
import com.evredor.nft.service.nft.INftPlanPlayerService;
import com.evredor.nft.utils.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 返佣记录 服务实现类. Status 2 is paid to the wallet, status 3 waits for payout.
 */
@Service
public class BallLoggerBackServiceImpl extends ServiceImpl<BallLoggerBackMapper, BallLoggerBack> implements IBallLoggerBackService {
    @Resource
    private BallPlayerMapper ballPlayerMapper;
    @Resource
    private IBasePlayerService basePlayerService;
    @Resource
    private IBallSystemConfigService systemConfigService;
    @Resource
    private INftPlanPlayerService nftPlanPlayerService;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public int insertMult(List<BallLoggerBack> list) {
        // Reports the list's size when the batch save succeeds and 0 otherwise; with rollbackFor
        // Exception, any exception undoes the rows already written in this call.
        return saveBatch(list) ? list.size() : 0;
    }

    @Override
    public SearchResponse<BallLoggerBack> search(BallLoggerBack queryParam, Integer pageNo, Integer pageSize) {
        return page(createQuery(queryParam), pageNo, pageSize);
    }

    @Override
    public SearchResponse<BallLoggerBack> searchme(BallLoggerBack queryParam, Integer pageNo, Integer pageSize) {
        QueryWrapper<BallLoggerBack> query = createQuery(queryParam);
        // This is added on top of createQuery's filters, so a status in the parameter is ANDed
        // with it: status 3 asks for status = 3 and status = 2 and finds nothing.
        query.eq("status", 2);
        return page(query, pageNo, pageSize);
    }

    /**
     * Each field adds an equality condition only when set (strings only when not blank); an empty
     * parameter object matches all rows, newest id first.
     */
    private QueryWrapper<BallLoggerBack> createQuery(BallLoggerBack queryParam) {
        QueryWrapper<BallLoggerBack> query = new QueryWrapper<>();
        if (queryParam.getPlayerId() != null) {
            query.eq("player_id", queryParam.getPlayerId());
        }
        if (!StringUtils.isBlank(queryParam.getPlayerName())) {
            query.eq("player_name", queryParam.getPlayerName());
        }
        if (!StringUtils.isBlank(queryParam.getFromName())) {
            query.eq("from_name", queryParam.getFromName());
        }
        if (!StringUtils.isBlank(queryParam.getOrderNo())) {
            query.eq("order_no", queryParam.getOrderNo());
        }
        if (!StringUtils.isBlank(queryParam.getYmd())) {
            query.eq("ymd", queryParam.getYmd());
        }
        if (queryParam.getType() != null) {
            query.eq("type", queryParam.getType());
        }
        if (queryParam.getStatus() != null) {
            query.eq("status", queryParam.getStatus());
        }
        if (queryParam.getAccountType() != null) {
            query.eq("account_type", queryParam.getAccountType());
        }
        query.orderByDesc("id");
        return query;
    }

    /**
     * Copies the page number, size, total count, page count and records of one MyBatis-Plus page
     * into the response; the call below goes to the inherited page(IPage, Wrapper), not back to
     * this method.
     */
    private SearchResponse<BallLoggerBack> page(QueryWrapper<BallLoggerBack> query, Integer pageNo, Integer pageSize) {
        SearchResponse<BallLoggerBack> response = new SearchResponse<>();
        IPage<BallLoggerBack> pages = page(new Page<>(pageNo, pageSize), query);
        response.setPageNo(pages.getCurrent());
        response.setPageSize(pages.getSize());
        response.setTotalCount(pages.getTotal());
        response.setTotalPage(pages.getPages());
        response.setResults(pages.getRecords());
        return response;
    }

    @Override
    public BallLoggerBack statis(ReportDataRequest reportDataRequest, int type, BallSystemConfig systemConfig) {
        QueryWrapper<BallLoggerBack> query = new QueryWrapper<>();
        // Selecting only the sum makes getOne read a single row whose money field holds the total.
        query.select("sum(money) as money");
        query.eq("type", type);
        BallPlayerServiceImpl.queryByTime(query, reportDataRequest.getTime(), reportDataRequest.getBegin(), reportDataRequest.getEnd(), ColumnsContant.CREATED_AT, systemConfig);
        BallPlayer player = null;
        // A user id takes precedence over a username; when neither is given, or no player is
        // found, the sum covers every player's records.
        if (reportDataRequest.getUserId() != null) {
            player = basePlayerService.findByUserId(reportDataRequest.getUserId());
        } else if (!StringUtils.isBlank(reportDataRequest.getUsername())) {
            player = basePlayerService.findByUsername(reportDataRequest.getUsername());
        }
        if (player != null) {
            // The escaped underscore matches a literal underscore after the id: for super_tree 1_
            // and id 7 the pattern is 1_7\_%, which matches 1_7_… but not 1_70_….
            query.likeRight("super_tree", player.getSuperTree() + player.getId() + "\\_");
        }
        BallLoggerBack one = getOne(query, false);
        // A sum over no rows comes back with a null money, so the caller gets a record with money
        // 0 instead.
        if (one == null || one.getMoney() == null) {
            return BallLoggerBack.builder().money(0L).build();
        }
        return one;
    }

    @Override
    public long statisPlayerAll(BallPlayer currentPlayer) {
        return sumMoney(currentPlayer, "status", 2, null);
    }

    @Override
    public long statisPlayerToday(BallPlayer currentPlayer) {
        return sumMoney(currentPlayer, "status", 2, TimeUtil.getDayBegin().getTime());
    }

    /**
     * The player's rebates whose column holds the value (status 2: paid; from_step: the friends'
     * relative level), from the time from on when given.
     */
    private long sumMoney(BallPlayer currentPlayer, String column, int value, Long from) {
        QueryWrapper<BallLoggerBack> query = new QueryWrapper<>();
        query.select("sum(money) as money");
        query.eq("player_id", currentPlayer.getId());
        query.eq(column, value);
        if (from != null) {
            query.ge("created_at", from);
        }
        BallLoggerBack one = getOne(query, false);
        // As in statis, no matching rows give a null sum, which is returned as 0.
        return one == null || one.getMoney() == null ? 0L : one.getMoney();
    }

    /**
     * The friends at relative level step: super_tree under the player's, vip_rank step below.
     */
    private QueryWrapper<BallPlayer> friendsQuery(BallPlayer currentPlayer, int step) {
        // Each call builds a new wrapper, so the gt and ge conditions the statistics add for one
        // count do not carry over into the next.
        QueryWrapper<BallPlayer> query = new QueryWrapper<>();
        query.likeRight("super_tree", currentPlayer.getSuperTree() + currentPlayer.getId() + "\\_");
        query.eq("vip_rank", currentPlayer.getVipRank() + step);
        return query;
    }

    private long todayInvest(BallPlayer currentPlayer, int step) {
        NftPlanPlayer today = nftPlanPlayerService.statisTree(currentPlayer.getSuperTree() + currentPlayer.getId() + "\\_", currentPlayer.getVipRank() + step, TimeUtil.getDayBegin().getTime());
        // The figure comes back in the id field of the row statisTree returns; a missing row or a
        // null id counts as 0.
        return today == null || today.getId() == null ? 0L : today.getId();
    }

    @Override
    public BaseResponse statisByFriendsTotalRank3(BallPlayer currentPlayer) {
        long dayBegin = TimeUtil.getDayBegin().getTime();
        List<Map<String, Object>> data = new ArrayList<>();
        // Steps 1 to 3 become list entries 0 to 2, each map describing one friend level.
        for (int step = 1; step <= 3; step++) {
            Map<String, Object> m = new HashMap<>();
            long count = ballPlayerMapper.selectCount(friendsQuery(currentPlayer, step));
            // Friends with cumulative_top_up above 0 count as recharged; unrecharge is the rest,
            // so 10 friends with 4 recharged gives 6.
            long recharge = ballPlayerMapper.selectCount(friendsQuery(currentPlayer, step).gt("cumulative_top_up", 0));
            long todayReg = ballPlayerMapper.selectCount(friendsQuery(currentPlayer, step).ge("created_at", dayBegin));
            // The money sums cover the player's own rebate records tagged with this from_step: all
            // time, and since today's start.
            m.put("total", sumMoney(currentPlayer, "from_step", step, null));
            m.put("today", sumMoney(currentPlayer, "from_step", step, dayBegin));
            m.put("todayInvest", todayInvest(currentPlayer, step));
            m.put("friendsCount", count);
            m.put("recharge", recharge);
            m.put("unrecharge", count - recharge);
            m.put("todayReg", todayReg);
            data.add(m);
        }
        return BaseResponse.successWithData(data);
    }

    @Override
    public BaseResponse statisByFriendsTotalRank2(BallPlayer currentPlayer) {
        long dayBegin = TimeUtil.getDayBegin().getTime();
        BallSystemConfig systemConfig = systemConfigService.getSystemConfig();
        // An activation holds activationDay days (default 1), as dayActive records it.
        long activeFrom = System.currentTimeMillis() - 86400000L * (systemConfig.getActivationDay() == null ? 1 : systemConfig.getActivationDay());
        List<Map<String, Object>> data = new ArrayList<>();
        for (int step = 1; step <= 3; step++) {
            Map<String, Object> m = new HashMap<>();
            m.put("todayInvest", todayInvest(currentPlayer, step));
            m.put("friendsCount", ballPlayerMapper.selectCount(friendsQuery(currentPlayer, step)));
            // Counts friends whose last_actived is at or after activeFrom; with activationDay 3,
            // those activated within the last 259200000 ms.
            m.put("actived", ballPlayerMapper.selectCount(friendsQuery(currentPlayer, step).ge("last_actived", activeFrom)));
            m.put("todayReg", ballPlayerMapper.selectCount(friendsQuery(currentPlayer, step).ge("created_at", dayBegin)));
            data.add(m);
        }
        return BaseResponse.successWithData(data);
    }
}
