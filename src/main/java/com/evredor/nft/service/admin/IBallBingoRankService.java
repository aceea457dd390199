package com.evredor.nft.service.admin;

import com.baomidou.mybatisplus.extension.service.IService;
import com.evredor.nft.bean.dao.BallBingoRank;
import com.evredor.nft.bean.dto.resp.SearchResponse;

/**
 * (BallBingoRank)表服务接口
 *
 */
public interface IBallBingoRankService extends IService<BallBingoRank> {

    /**
     * 搜索
     *
     * @param queryParam
     * @param pageNo
     * @param pageSize
     * @return
     */
    SearchResponse<BallBingoRank> search(BallBingoRank queryParam, Integer pageNo, Integer pageSize);

    /**
     * 中奖积分累加到玩家的排名
     *
     * @param bingoRank 玩家名及本次积分
     */
    void insertOrUpdate(BallBingoRank bingoRank);

    /**
     * 后台设定玩家的排名积分
     *
     * @param bingoRank 玩家名及积分
     */
    void insertOrUpdateTest(BallBingoRank bingoRank);
}
