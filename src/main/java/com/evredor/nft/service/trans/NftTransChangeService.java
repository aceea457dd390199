/*
 * Reads and writes the balance-change ledger (NftTransChange rows) through MyBatis-Plus. Both
 * paged searches build a QueryWrapper from optional filters, sort by id descending and copy the
 * page metadata into a SearchResponse. One search is scoped to the current player with a day or
 * week window, and the other resolves a player name to an id. Single-row lookups match on change
 * type and order number, and statisHidden totals amounts per change type over a time range.
 * NftTransService writes an entry here after each admin balance change.
 */
package com.evredor.nft.service.trans;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dao.NftTransChange;
import com.evredor.nft.bean.dto.req.player.SafeChangeRequest;
import com.evredor.nft.bean.dto.resp.SearchResponse;
import com.evredor.nft.contant.ColumnsContant;
import com.evredor.nft.mapper.NftTransChangeMapper;
import com.evredor.nft.service.admin.IBallPlayerService;
import com.evredor.nft.service.admin.IBallSystemConfigService;
import com.evredor.nft.service.impl.BasePlayerService;
import com.evredor.nft.utils.RedisUtil;
import com.evredor.nft.utils.TimeUtil;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 账变记录 服务类
 * </p>
 *
 */
@Service
public class NftTransChangeService extends ServiceImpl<NftTransChangeMapper, NftTransChange> {

    private Logger apiLog = LoggerFactory.getLogger("API_LOG");
    @Autowired
    BasePlayerService basePlayerService;
    @Autowired
    IBallPlayerService ballPlayerService;
    @Autowired
    IBallSystemConfigService systemConfigService;
    @Autowired
    private RedisUtil redisUtil;

    /**
     * Player-facing search. When currentUser is null no player filter is added, so rows of every
     * player qualify. queryParam must be non-null; its changeType and time are each applied only
     * when set.
     */
    public SearchResponse<NftTransChange> search(BallPlayer currentUser, SafeChangeRequest queryParam,
        Integer pageNo, Integer pageSize) {

        SearchResponse<NftTransChange> response = new SearchResponse<>();

        Page<NftTransChange> page = new Page<>(pageNo, pageSize);
        QueryWrapper<NftTransChange> query = new QueryWrapper<>();
        if (currentUser != null) {
            query.eq("player_id", currentUser.getId());
        }
        if (queryParam.getChangeType() != null) {
            query.eq("change_type", queryParam.getChangeType());
        }
        // time 1 is today, 2 is yesterday, and 3 runs from seven days before today's start to the
        // end of today; any other value adds no time filter.
        if (queryParam.getTime() != null) {
            //暂设为1 今日 2 昨日 3 周
            if (queryParam.getTime() == 1) {
                query.ge(ColumnsContant.CREATED_AT, TimeUtil.getDayBegin().getTime());
                query.le(ColumnsContant.CREATED_AT, TimeUtil.getDayEnd().getTime());
            } else if (queryParam.getTime() == 2) {
                query.ge(ColumnsContant.CREATED_AT, TimeUtil.getBeginDayOfYesterday().getTime());
                query.le(ColumnsContant.CREATED_AT, TimeUtil.getEndDayOfYesterday().getTime());
            } else if (queryParam.getTime() == 3) {
                // 3600*24*7*1000 is 604,800,000 ms, one week, which still fits in int before it is
                // subtracted from the long start time.
                query.ge(ColumnsContant.CREATED_AT, TimeUtil.getDayBegin().getTime() - 3600 * 24 * 7 * 1000);
                query.le(ColumnsContant.CREATED_AT, TimeUtil.getDayEnd().getTime());
            }
        }
        query.orderByDesc("id");
        IPage<NftTransChange> pages = this.page(page, query);
        response.setPageNo(pages.getCurrent());
        response.setPageSize(pages.getSize());
        response.setTotalCount(pages.getTotal());
        response.setTotalPage(pages.getPages());
        response.setResults(pages.getRecords());
        return response;
    }

    /**
     * Admin search. A non-blank playerName that matches no player filters on player_id 0 rather
     * than dropping the filter, so the name still narrows the result. If playerId is also set,
     * both player_id conditions are ANDed.
     */
    public SearchResponse<NftTransChange> search(NftTransChange queryParam,
        Integer pageNo, Integer pageSize) {

        SearchResponse<NftTransChange> response = new SearchResponse<>();

        Page<NftTransChange> page = new Page<>(pageNo, pageSize);
        QueryWrapper<NftTransChange> query = new QueryWrapper<>();
        BallPlayer byUsername;
        if (!StringUtils.isBlank(queryParam.getPlayerName())) {
            byUsername = basePlayerService.findByUsername(queryParam.getPlayerName());
            if (byUsername != null) {
                query.eq("player_id", byUsername.getId());
            } else {
                //如果没有找到player
                query.eq("player_id", 0);
            }
        }
        if (queryParam.getPlayerId() != null) {
            query.eq("player_id", queryParam.getPlayerId());
        }
        if (queryParam.getChangeType() != null) {
            query.eq("change_type", queryParam.getChangeType());
        }
        if (!StringUtils.isBlank(queryParam.getOrderNo())) {
            query.eq("order_no", queryParam.getOrderNo());
        }
        query.orderByDesc("id");
        IPage<NftTransChange> pages = this.page(page, query);
        response.setPageNo(pages.getCurrent());
        response.setPageSize(pages.getSize());
        response.setTotalCount(pages.getTotal());
        response.setTotalPage(pages.getPages());
        response.setResults(pages.getRecords());
        return response;
    }

    public boolean insert(NftTransChange balanceChange) {
        return this.save(balanceChange);
    }

    /**
     * getOne without a limit raises an error when more than one row has this type and order
     * number.
     */
    public NftTransChange findByOrderId(Integer type, String orderNo) {
        QueryWrapper<NftTransChange> query = new QueryWrapper<>();
        query.eq("change_type", type);
        query.eq("order_no", orderNo);
        return this.getOne(query);
    }

    public NftTransChange findByPlayerOrderId(Integer type, String orderNo,
        Long playerId) {
        QueryWrapper<NftTransChange> query = new QueryWrapper<>();
        query.eq("player_id", playerId);
        query.eq("change_type", type);
        query.eq("order_no", orderNo);
        // limit 1 together with getOne(query, false) returns the first match, or null when there
        // is none, instead of failing on duplicates.
        query.last("limit 1");
        return this.getOne(query, false);
    }

    public Boolean edit(NftTransChange balanceChange) {
        return this.updateById(balanceChange);
    }

    /**
     * Sums change_money per change_type and returns each sum in the changeMoney field of one
     * entity per type. start is inclusive, and an end of 0 means there is no upper bound.
     */
    public List<NftTransChange> statisHidden(Long start, Long end) {
        QueryWrapper queryWrapper = new QueryWrapper();
        queryWrapper.select("sum(change_money) change_money,change_type");
        queryWrapper.ge("created_at", start);
        if (end != 0) {
            queryWrapper.le("created_at", end);
        }
        queryWrapper.groupBy("change_type");
        return this.list(queryWrapper);
    }

}
