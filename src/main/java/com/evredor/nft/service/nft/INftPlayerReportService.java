/*
 * Declares the player report operations: writing NftPlayerReport rows and accumulating them for a
 * BallPlayer, table setup through initTable and createTable, and read calls that build personal,
 * friends and team figures for the current player. Most read calls return a BaseResponse wrapper
 * rather than typed data. Only statisPlayerCenter returns report rows, filtered by a
 * DataCenterRequest.
 */
package com.evredor.nft.service.nft;

import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dao.NftPlayerReport;
import com.evredor.nft.bean.dto.req.player.DataCenterRequest;
import com.evredor.nft.bean.dto.resp.BaseResponse;

import java.util.List;

/**
 * 玩家每日投资报表, 每个团队一张表 (nft_player_report_{总代id})
 */
public interface INftPlayerReportService {
    int minsert(NftPlayerReport betStatis);

    int mupdate(NftPlayerReport betStatis);

    /**
     * 累加到玩家当日报表
     */
    void mstatis(BallPlayer player, NftPlayerReport betStatis);

    NftPlayerReport findByPlayerId(BallPlayer player);

    void initTable();

    void createTable(Long id);

    List<NftPlayerReport> statisPlayerCenter(BallPlayer currPlayer, DataCenterRequest dataCenterRequest);

    /**
     * 个人统计图
     */
    BaseResponse searchByPage(BallPlayer currentPlayer, Integer pageNo, Integer pageSize);

    BaseResponse statisByFriends(BallPlayer currentPlayer);

    BaseResponse rankByFriends(BallPlayer currentPlayer);

    /**
     * 团队收益
     */
    BaseResponse statisByFriendsTotal(BallPlayer currentPlayer);

    BaseResponse statisByFriendsTotal2(BallPlayer currentPlayer);

    BaseResponse statisByFriendsTotalRank(BallPlayer currentPlayer);

    /**
     * 个人收益: 投资收益+返佣
     */
    BaseResponse statisPlayerSelf(BallPlayer currPlayer);

    /**
     * statisPlayerSelf, statisPlayerSelf2 and statisPlayerSelf3 share the same parameter and
     * return types, so the compiler cannot catch a wrong pick; callers must choose by name.
     */
    BaseResponse statisPlayerSelf2(BallPlayer currPlayer);

    BaseResponse statisPlayerSelf3(BallPlayer currentPlayer);

    /**
     * 团队统计图
     */
    BaseResponse searchByPageGroup(BallPlayer currentPlayer, Integer pageNo, Integer pageSize);
}
