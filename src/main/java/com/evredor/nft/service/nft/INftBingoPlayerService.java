/*
 * Declares the bingo-player service on top of the MyBatis-Plus IService. It offers paged search,
 * lookup of a player's setting that still has uses left, and insert, edit and delete.
 */
package com.evredor.nft.service.nft;

import com.baomidou.mybatisplus.extension.service.IService;
import com.evredor.nft.bean.dao.NftBingoPlayer;
import com.evredor.nft.bean.dto.resp.BaseResponse;
import com.evredor.nft.bean.dto.resp.SearchResponse;

/**
 * 中奖玩家(NftBingoPlayer)表服务接口
 *
 */
public interface INftBingoPlayerService extends IService<NftBingoPlayer> {

    /**
     * Returns one page of records in a SearchResponse, with page arguments boxed as Integer.
     */
    SearchResponse<NftBingoPlayer> search(NftBingoPlayer queryParam, Integer pageNo, Integer pageSize);

    /**
     * 玩家还有次数的中奖设定
     *
     * @param playerId 玩家id
     * @return 无则null
     */
    NftBingoPlayer findByPlayer(Long playerId);

    /**
     * Answers with a BaseResponse, so a refused insert comes back as a response rather than a
     * Boolean.
     */
    BaseResponse insert(NftBingoPlayer bingoPlayer);

    Boolean edit(NftBingoPlayer bingoPlayer);

    /**
     * Deletes by id and reports the outcome as a BaseResponse, not a Boolean.
     */
    BaseResponse del(Long id);
}
