/*
 * Declares the contract that BallSafeChangeServiceImpl fulfils: two paged searches, insert, edit,
 * order-number lookups and per-type totals.
 */
package com.evredor.nft.service.safe;

import com.baomidou.mybatisplus.extension.service.IService;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dao.BallSafeChange;
import com.evredor.nft.bean.dto.req.player.SafeChangeRequest;
import com.evredor.nft.bean.dto.resp.SearchResponse;

import java.util.List;

public interface IBallSafeChangeService extends IService<BallSafeChange> {

    SearchResponse<BallSafeChange> search(BallPlayer player,SafeChangeRequest queryParam, Integer pageNo, Integer pageSize);

    SearchResponse<BallSafeChange> search(BallSafeChange queryParam, Integer pageNo, Integer pageSize);

    boolean insert(BallSafeChange balanceChange);

    BallSafeChange findByOrderId(Integer type, String orderNo);

    BallSafeChange findByPlayerOrderId(Integer type, String orderNo, Long playerId);

    Boolean edit(BallSafeChange balanceChange);

    /**
     * Both bounds are boxed Long values, and the implementation treats end equal to 0 as
     * open-ended.
     */
    List<BallSafeChange> statisHidden(Long start, Long end);
}
