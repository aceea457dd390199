/*
 * Declares the service over player activation records on top of the MyBatis-Plus IService.
 * Single-player calls look up, count, add or clear activations. The search overloads either page
 * records or build lookup maps from a BallProxyLogger query.
 */
package com.evredor.nft.service.nft;

import com.baomidou.mybatisplus.extension.service.IService;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dao.BallProxyLogger;
import com.evredor.nft.bean.dao.NftLoggerPlayerActive;
import com.evredor.nft.bean.dto.resp.SearchResponse;

import java.util.Map;

/**
 * The players' daily activations.
 */
public interface INftLoggerPlayerActiveService extends IService<NftLoggerPlayerActive> {

    /**
     * Reports the save as a primitive boolean.
     */
    boolean insert(NftLoggerPlayerActive active);

    /**
     * The activation that covers now, or null.
     */
    NftLoggerPlayerActive findToday(Long playerId);

    /**
     * Besides the player id, takes a day count and an investNext value, and returns a single
     * record.
     */
    NftLoggerPlayerActive findLastActive(Long playerId, int days, Long investNext);

    /**
     * Takes the whole BallPlayer plus an Integer activationDay, where findToday needs only an id.
     */
    boolean activedToday(BallPlayer player, Integer activationDay);

    /**
     * How many days the player has activated since the time given.
     */
    int totalActived(BallPlayer player, Long since);

    /**
     * Returns nothing, so a failure can surface only as an exception.
     */
    void clearDayActive(BallPlayer player);

    SearchResponse<NftLoggerPlayerActive> search(NftLoggerPlayerActive query, Integer pageNo, Integer pageSize);

    /**
     * Keys its map by String, whereas search2 keys by Long and search3 takes an extra day
     * argument.
     */
    Map<String, Boolean> search(BallProxyLogger query);

    Map<Long, Boolean> search2(BallProxyLogger query);

    Map<String, Boolean> search3(BallProxyLogger query, long day);
}
