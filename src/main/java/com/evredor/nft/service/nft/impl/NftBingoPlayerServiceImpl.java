package com.evredor.nft.service.nft.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dao.NftBingoPlayer;
import com.evredor.nft.bean.dto.resp.BaseResponse;
import com.evredor.nft.bean.dto.resp.SearchResponse;
import com.evredor.nft.mapper.NftBingoPlayerMapper;
import com.evredor.nft.service.IBasePlayerService;
import com.evredor.nft.service.nft.INftBingoPlayerService;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 中奖玩家 服务实现类
 * </p>
 *
 */
@Service
public class NftBingoPlayerServiceImpl extends ServiceImpl<NftBingoPlayerMapper, NftBingoPlayer> implements INftBingoPlayerService {


    @Resource
    IBasePlayerService basePlayerService;

    @Override
    public SearchResponse<NftBingoPlayer> search(NftBingoPlayer queryParam, Integer pageNo, Integer pageSize) {

        SearchResponse<NftBingoPlayer> response = new SearchResponse<>();

        Page<NftBingoPlayer> page = new Page<>(pageNo, pageSize);
        QueryWrapper<NftBingoPlayer> query = new QueryWrapper<>();
        query.orderByDesc("id");


        IPage<NftBingoPlayer> pages = page(page, query);
        response.setPageNo(pages.getCurrent());
        response.setPageSize(pages.getSize());
        response.setTotalCount(pages.getTotal());
        response.setTotalPage(pages.getPages());
        response.setResults(pages.getRecords());

        return response;
    }


    /**
     * limit 1 keeps getOne from seeing several rows. Only a row with bingo_count above 0 counts as
     * a win, and null is returned when there is none. The row stays locked until the draw's
     * transaction ends, so a second draw waits and sees the count it left.
     */
    @Override
    public NftBingoPlayer findByPlayer(Long playerId) {
        QueryWrapper queryWrapper = new QueryWrapper();
        queryWrapper.eq("player_id", playerId);
        queryWrapper.gt("bingo_count", 0);
        queryWrapper.last("limit 1 for update");


        NftBingoPlayer query = getOne(queryWrapper);

        return query;
    }

    /**
     * The player is looked up by playerName, and that player's id overwrites any playerId the
     * caller sent.
     */
    @Override
    public BaseResponse insert(NftBingoPlayer bingoPlayer) {
        BallPlayer byUsername = basePlayerService.findByUsername(bingoPlayer.getPlayerName());


        if (byUsername == null) {
            return BaseResponse.failedWithMsg("用户未找到");

        }

        bingoPlayer.setCreatedAt(System.currentTimeMillis());
        // type must be non-null because it is unboxed here. Type 0 keeps a caller-supplied
        // bingoCount (default 1). Every other type is forced to 1.
        if (bingoPlayer.getType() == 0) {
            if (bingoPlayer.getBingoCount() == null) {
                bingoPlayer.setBingoCount(1);
            }
        } else {
            bingoPlayer.setBingoCount(1);
        }

        bingoPlayer.setPlayerId(byUsername.getId());
        try {
            save(bingoPlayer);
        } catch (Exception e) {
            return BaseResponse.failedWithMsg("添加失败");
        }
        return BaseResponse.SUCCESS;
    }

    @Override
    public Boolean edit(NftBingoPlayer bingoPlayer) {
        bingoPlayer.setUpdatedAt(System.currentTimeMillis());
        boolean b = updateById(bingoPlayer);

        return b;
    }

    /**
     * Reports SUCCESS whatever removeById returns, including when the id does not exist.
     */
    @Override
    public BaseResponse del(Long id) {
        removeById(id);

        return BaseResponse.SUCCESS;
    }





}
