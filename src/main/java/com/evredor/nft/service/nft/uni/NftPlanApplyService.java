/*
 * Stores players' applications for one tier (item) of a plan and answers lookups over them. insert
 * checks the newest application for the same player, plan and tier before saving a new pending
 * one. After a successful write, both insert and edit delete the Redis key "nft_plan::all"
 * followed by the player id. As insert reads the status, 0 means pending and 1 means passed; any
 * other value allows a new application.
 */
package com.evredor.nft.service.nft.uni;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dao.NftPlanApply;
import com.evredor.nft.bean.dto.req.player.nft.InvestItemRequest;
import com.evredor.nft.bean.dto.resp.BaseResponse;
import com.evredor.nft.bean.dto.resp.SearchResponse;
import com.evredor.nft.mapper.NftPlanApplyMapper;
import com.evredor.nft.utils.RedisUtil;
import com.evredor.nft.utils.ResponseMessageUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 方案档位购买申请
 */
@Service
public class NftPlanApplyService extends ServiceImpl<NftPlanApplyMapper, NftPlanApply> {
    /**
     * Used only to delete the player's cache key after a write.
     */
    @Resource
    private RedisUtil redisUtil;

    public SearchResponse<NftPlanApply> search(NftPlanApply queryParam, Integer pageNo, Integer pageSize) {
        SearchResponse<NftPlanApply> response = new SearchResponse<>();
        // pageNo and pageSize unbox to long, so neither may be null. Each filter is added only
        // when its field is set.
        Page<NftPlanApply> page = new Page<>(pageNo, pageSize);
        QueryWrapper<NftPlanApply> query = new QueryWrapper<>();
        if (queryParam.getStatus() != null) {
            query.eq("status", queryParam.getStatus());
        }
        if (queryParam.getPlayerId() != null) {
            query.eq("player_id", queryParam.getPlayerId());
        }
        if (queryParam.getPlanId() != null) {
            query.eq("plan_id", queryParam.getPlanId());
        }
        query.orderByDesc("id");
        IPage<NftPlanApply> pages = page(page, query);
        response.setPageNo(pages.getCurrent());
        response.setPageSize(pages.getSize());
        response.setTotalCount(pages.getTotal());
        response.setTotalPage(pages.getPages());
        response.setResults(pages.getRecords());
        return response;
    }

    /**
     * The player's application for one tier of a plan; null when none.
     */
    public NftPlanApply findOne(Long playerId, Long planId, Integer itemId) {
        QueryWrapper<NftPlanApply> query = new QueryWrapper<>();
        query.eq("player_id", playerId);
        query.eq("plan_id", planId);
        query.eq("item_id", itemId);
        // Newest id first with limit 1, so the latest application decides and earlier rows for the
        // tier are ignored.
        query.orderByDesc("id");
        query.last("limit 1");
        return getOne(query, false);
    }

    /**
     * The player's applications for a plan, by tier id.
     */
    public Map<Integer, NftPlanApply> findByPlayer(Long playerId, Long planId) {
        QueryWrapper<NftPlanApply> query = new QueryWrapper<>();
        query.eq("player_id", playerId);
        query.eq("plan_id", planId);
        // The ascending order matters: later rows overwrite earlier ones in the map, so each tier
        // maps to its newest application.
        query.orderByAsc("id");
        List<NftPlanApply> list = list(query);
        Map<Integer, NftPlanApply> map = new HashMap<>();
        for (NftPlanApply item : list) {
            map.put(item.getItemId(), item);
        }
        return map;
    }

    /**
     * Files the player's application for a tier: planApplying while one waits, planApplyed once
     * one passed, planApplyFail when it cannot be saved.
     */
    public BaseResponse insert(BallPlayer currentPlayer, InvestItemRequest investRequest) {
        NftPlanApply one = findOne(currentPlayer.getId(), investRequest.getPlanId(), investRequest.getId());
        // A null status, or any status other than 0 and 1, falls through, and a new row is filed
        // beside the old one.
        if (one != null && one.getStatus() != null && one.getStatus() == 0) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "planApplying"));
        }
        if (one != null && one.getStatus() != null && one.getStatus() == 1) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "planApplyed"));
        }
        NftPlanApply save = NftPlanApply.builder()
                .playerId(currentPlayer.getId())
                .planId(investRequest.getPlanId())
                .itemId(investRequest.getId())
                .status(0)
                .build();
        save.setCreatedAt(System.currentTimeMillis());
        // save returns false when no row was written. In that case the cache key is left in place.
        if (!save(save)) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "planApplyFail"));
        }
        // Player 15 gives the key "nft_plan::all15". Removing it stops data cached before the
        // application from being read back under that key.
        redisUtil.del("nft_plan::all" + currentPlayer.getId());
        return BaseResponse.successWithData(save);
    }

    /**
     * Writes the non-null fields of the application; a review also drops the player's cached plan
     * list.
     */
    public boolean edit(NftPlanApply nftPlanApply) {
        nftPlanApply.setUpdatedAt(System.currentTimeMillis());
        boolean b = updateById(nftPlanApply);
        if (b) {
            // The stored row is reloaded to get its player id, because the passed object may carry
            // only the id and the changed fields.
            NftPlanApply db = getById(nftPlanApply.getId());
            if (db != null) {
                redisUtil.del("nft_plan::all" + db.getPlayerId());
            }
        }
        return b;
    }
}
