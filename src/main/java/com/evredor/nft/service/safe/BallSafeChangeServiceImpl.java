/*
 * Reads and writes BallSafeChange rows through the MyBatis-Plus base service. Both paged searches
 * build a QueryWrapper from optional filters, sort by highest id first, and copy the page's
 * current number, size, total, page count and records into a SearchResponse. The single-row
 * lookups match on change_type and order_no, and one also matches player_id. insert and edit hand
 * off to save and updateById. statisHidden returns one summed change_money per change_type inside
 * a created_at window.
 */
package com.evredor.nft.service.safe;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dao.BallSafeChange;
import com.evredor.nft.bean.dto.req.player.SafeChangeRequest;
import com.evredor.nft.bean.dto.resp.SearchResponse;
import com.evredor.nft.contant.ColumnsContant;
import com.evredor.nft.mapper.BallSafeChangeMapper;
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

@Service
public class BallSafeChangeServiceImpl extends ServiceImpl<BallSafeChangeMapper, BallSafeChange> implements IBallSafeChangeService {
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
     * Player-side search. A null currentUser adds no player_id filter, so it searches every
     * player's rows, but queryParam itself must be non-null because its getters are called
     * unconditionally. time 1, 2 and 3 select today, yesterday and a seven-day window, and any
     * other value adds no date filter. created_at is compared with the millisecond values from
     * getTime().
     */
    @Override
    public SearchResponse<BallSafeChange> search(BallPlayer currentUser, SafeChangeRequest queryParam, Integer pageNo, Integer pageSize) {
        SearchResponse<BallSafeChange> response = new SearchResponse<>();
        Page<BallSafeChange> page = new Page<>(pageNo, pageSize);
        QueryWrapper<BallSafeChange> query = new QueryWrapper<>();
        if(currentUser !=null) {
            query.eq("player_id", currentUser.getId());
        }
        if(queryParam.getChangeType()!=null){
            query.eq("change_type",queryParam.getChangeType());
        }
        if (queryParam.getTime()!=null){
            switch (queryParam.getTime()){
                case 1: //今天
                    query.ge(ColumnsContant.CREATED_AT,TimeUtil.getDayBegin().getTime());
                    query.le(ColumnsContant.CREATED_AT,TimeUtil.getDayEnd().getTime());
                    break;
                case 2: //昨日
                    query.ge(ColumnsContant.CREATED_AT,TimeUtil.getBeginDayOfYesterday().getTime());
                    query.le(ColumnsContant.CREATED_AT,TimeUtil.getEndDayOfYesterday().getTime());
                    break;
                case 3://七天
                    // 7*24*3600*1000 is 604,800,000, which still fits in an int before it is
                    // subtracted from the long. The window therefore starts at midnight seven days
                    // before today and ends at the end of today, which is eight calendar days in
                    // all.
                    query.ge(ColumnsContant.CREATED_AT,TimeUtil.getDayBegin().getTime()-7*24*3600*1000);
                    query.le(ColumnsContant.CREATED_AT,TimeUtil.getDayEnd().getTime());
                    break;
            }
        }
        query.orderByDesc("id");
        IPage<BallSafeChange> pages = page(page, query);
        response.setPageNo(pages.getCurrent());
        response.setPageSize(pages.getSize());
        response.setTotalCount(pages.getTotal());
        response.setTotalPage(pages.getPages());
        response.setResults(pages.getRecords());
        return response;
    }



    /**
     * Admin search by player name, player id, change type and order number. All conditions present
     * are ANDed together, so a name resolving to id 5 combined with playerId 6 matches nothing.
     */
    @Override
    public SearchResponse<BallSafeChange> search(BallSafeChange queryParam, Integer pageNo, Integer pageSize) {
        SearchResponse<BallSafeChange> response = new SearchResponse<>();
        Page<BallSafeChange> page = new Page<>(pageNo, pageSize);
        QueryWrapper<BallSafeChange> query = new QueryWrapper<>();
        if(!StringUtils.isBlank(queryParam.getPlayerName())){
            BallPlayer byUsername = basePlayerService.findByUsername(queryParam.getPlayerName());
            if(byUsername!=null){
                query.eq("player_id",byUsername.getId());
            }else {
                query.eq("player_id",0);
            }
        }
        if(queryParam.getPlayerId()!=null){
            query.eq("player_id",queryParam.getPlayerId());
        }
        if(queryParam.getChangeType()!=null){
            query.eq("change_type",queryParam.getChangeType());
        }
        if(!StringUtils.isBlank(queryParam.getOrderNo())){
            query.eq("order_no",queryParam.getOrderNo());
        }
        query.orderByDesc("id");
        IPage<BallSafeChange> pages = page(page, query);
        response.setPageNo(pages.getCurrent());
        response.setPageSize(pages.getSize());
        response.setTotalCount(pages.getTotal());
        response.setTotalPage(pages.getPages());
        response.setResults(pages.getRecords());
        return response;
    }


    @Override
    public boolean insert(BallSafeChange balanceChange) {
        return save(balanceChange);
    }

    /**
     * getOne(query) throws if more than one row shares this change_type and order_no, so callers
     * rely on that pair being unique.
     */
    @Override
    public BallSafeChange findByOrderId(Integer type, String orderNo) {
        QueryWrapper<BallSafeChange> query = new QueryWrapper<>();
        query.eq("change_type",type);
        query.eq("order_no",orderNo);
        return getOne(query);
    }


    @Override
    public BallSafeChange findByPlayerOrderId(Integer type, String orderNo,Long playerId) {
        QueryWrapper<BallSafeChange> query = new QueryWrapper<>();
        query.eq("player_id",playerId);
        query.eq("change_type",type);
        query.eq("order_no",orderNo);
        // "limit 1" plus getOne(query, false) returns the first match instead of throwing when
        // duplicates exist. There is no ordering, so the database decides which duplicate comes
        // back.
        query.last("limit 1");
        return getOne(query,false);
    }

    @Override
    public Boolean edit(BallSafeChange balanceChange) {
        return updateById(balanceChange);
    }

    /**
     * Each returned entity carries only change_type and the aliased sum in change_money. start is
     * an inclusive lower bound. end equal to 0 means no upper bound, and end must not be null
     * because it is unboxed for the comparison.
     */
    @Override
    public List<BallSafeChange> statisHidden(Long start, Long end) {
        QueryWrapper queryWrapper = new QueryWrapper();
        queryWrapper.select("sum(change_money) change_money,change_type");
        queryWrapper.ge("created_at",start);
        if(end!=0){
            queryWrapper.le("created_at",end);
        }
        queryWrapper.groupBy("change_type");
        return list(queryWrapper);
    }


}
