/*
 * Declares a MyBatis-Plus service for BallLoggerBingoPlayer rows. It adds a paged search by
 * example entity, a single insert-or-update entry point, and a lookup keyed by a Long player id.
 */
package com.evredor.nft.service.admin;

import com.baomidou.mybatisplus.extension.service.IService;
import com.evredor.nft.bean.dao.BallLoggerBingoPlayer;
import com.evredor.nft.bean.dto.resp.SearchResponse;

public interface IBallLoggerBingoPlayerService extends IService<BallLoggerBingoPlayer> {

    SearchResponse<BallLoggerBingoPlayer> search(BallLoggerBingoPlayer loggerBingoPlayer, Integer pageNum, Integer pageSize);

    void insertOrUpdate(BallLoggerBingoPlayer bingoPlayer);

    BallLoggerBingoPlayer findByPlayer(Long id);
}
