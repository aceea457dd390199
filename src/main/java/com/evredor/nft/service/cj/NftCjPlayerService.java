/*
 * Handles per-player NftCj records: a paged admin-style search and a get-or-create lookup by
 * player. search turns optional filters into a MyBatis-Plus QueryWrapper, resolving a player name
 * to an id through IBasePlayerService, and copies the page metadata into a SearchResponse.
 * getByPlayerId guarantees a row exists by inserting a zeroed record for a player who has none,
 * then reading it back. insert and edit pass straight through to save and updateById.
 */
package com.evredor.nft.service.cj;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dao.NftCjPlayer;
import com.evredor.nft.bean.dto.resp.SearchResponse;
import com.evredor.nft.config.SomeConfig;
import com.evredor.nft.mapper.NftCjPlayerMapper;
import com.evredor.nft.service.IBasePlayerService;
import com.evredor.nft.utils.RedisUtil;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class NftCjPlayerService extends ServiceImpl<NftCjPlayerMapper, NftCjPlayer> {


    @Autowired
    RedisUtil redisUtil;
    @Autowired SomeConfig someConfig;
    @Resource
    private IBasePlayerService basePlayerService;





    /**
     * Every filter is optional and the filters are ANDed together, newest id first. If both
     * playerName and playerId are given, both player_id conditions apply, so rows match only when
     * the name resolves to that same id.
     */
    public SearchResponse<NftCjPlayer> search(NftCjPlayer queryParam, Integer pageNo, Integer pageSize) {
        SearchResponse<NftCjPlayer> response = new SearchResponse<>();
        Page<NftCjPlayer> page = new Page<>(pageNo, pageSize);
        QueryWrapper<NftCjPlayer> query = new QueryWrapper<>();
        if(!StringUtils.isBlank(queryParam.getPlayerName())){
            BallPlayer ballPlayer = basePlayerService.findByUsername(queryParam.getPlayerName());
            if(ballPlayer != null){
                query.eq("player_id",ballPlayer.getId());
            }else {
                // An unknown name still adds a filter, on player_id 0, so the result is limited to
                // rows with that id rather than left unfiltered.
                query.eq("player_id",0);
            }
        }
        if(queryParam.getPlayerId() != null){
            query.eq("player_id",queryParam.getPlayerId());
        }

        if(queryParam.getStatus() != null){
            query.eq("status",queryParam.getStatus());
        }
        // Descending id returns the most recently inserted records first; pageNo and pageSize go
        // unchanged into Page, which counts pages from 1.
        query.orderByDesc("id");
        IPage<NftCjPlayer> pages = page(page, query);
        response.setPageNo(pages.getCurrent());
        response.setPageSize(pages.getSize());
        response.setTotalCount(pages.getTotal());
        response.setTotalPage(pages.getPages());
        response.setResults(pages.getRecords());
        return response;
    }

    public boolean insert(NftCjPlayer balanceChange) {
        return save(balanceChange);
    }

    public boolean edit(NftCjPlayer edit) {
        return updateById(edit);
    }

    /**
     * Get-or-create: a player with no row gets one with spins 0 and status 0, keyed by id and
     * carrying the username. The same wrapper is reused to re-read the row, so the returned object
     * holds the database-assigned id.
     */
    public NftCjPlayer getByPlayerId(BallPlayer player) {
        QueryWrapper queryWrapper = new QueryWrapper();
        queryWrapper.eq("player_id",player.getId());
        NftCjPlayer one = getOne(queryWrapper);
        if(one == null){
            insert(NftCjPlayer.builder().playerId(player.getId()).playerName(player.getUsername()).spins(0).status(0).build());
            // The insert result is not checked; if the save fails, this second read can return
            // null.
            one = getOne(queryWrapper);
        }
        return one;
    }
}
