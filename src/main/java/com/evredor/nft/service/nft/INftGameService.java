package com.evredor.nft.service.nft;

import com.baomidou.mybatisplus.extension.service.IService;
import com.evredor.nft.bean.dao.NftGame;
import com.evredor.nft.bean.dto.resp.SearchResponse;

import java.io.IOException;

/**
 * 赛事 服务接口
 *
 */
public interface INftGameService extends IService<NftGame> {

    /**
     * 拉取即将开始的赛事
     */
    void gameNotStarted(long pageNo, long pageSize) throws IOException;

    /**
     * 拉取进行中的赛事
     */
    void gameStarted(long pageNo, long pageSize) throws IOException;

    /**
     * 拉取已结束的赛事
     */
    void gameStopped(long pageNo, long pageSize) throws IOException;

    /**
     * 刷新全部赛事
     */
    void refreshGameData();

    /**
     * 搜索
     *
     * @param status   0.即将开始 1.进行中 2.已结束
     * @param pageNo
     * @param pageSize
     * @return
     */
    SearchResponse<NftGame> search(Integer status, long pageNo, long pageSize) throws IOException;

    /**
     * 开始时间已过的赛事转为进行中
     */
    void whenGameStart();

    /**
     * 查询进行中的赛事是否结束
     */
    void gameStatus();
}
