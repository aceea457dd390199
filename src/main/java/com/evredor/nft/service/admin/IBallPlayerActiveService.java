/*
 * Declares player-activity operations over BallPlayer without a MyBatis-Plus base. They cover an
 * active-player query driven by a QueryActivePlayerRequest, a message send that takes only text,
 * and two paged inactive-player queries with identical signatures.
 */
package com.evredor.nft.service.admin;

import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dto.req.admin.QueryActivePlayerRequest;
import com.evredor.nft.bean.dto.resp.SearchResponse;

import java.util.List;

public interface IBallPlayerActiveService {
    List<BallPlayer> queryActivePlayer(QueryActivePlayerRequest activePlayerRequest);

    void sendMessageToPlayer(String msg);

    SearchResponse<BallPlayer> queryUnActivePlayer(BallPlayer player, Integer pageNum, Integer pageSize);
    SearchResponse<BallPlayer> queryUnActivePlayer2(BallPlayer player, Integer pageNum, Integer pageSize);
}
