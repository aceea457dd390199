/*
 * Declares access to the balance-change ledger: one lookup by change type, order number and
 * player, single and batch inserts, and one player's income total for today.
 */
package com.evredor.nft.service.admin;

import com.baomidou.mybatisplus.extension.service.IService;
import com.evredor.nft.bean.dao.BallBalanceChange;
import com.evredor.nft.bean.dao.BallPlayer;

import java.util.List;

/**
 * The players' balance changes.
 */
public interface IBallBalanceChangeService extends IService<BallBalanceChange> {

    BallBalanceChange findByPlayerOrderId(Integer type, String orderNo, Long playerId);

    boolean insert(BallBalanceChange balanceChange);

    /**
     * Returns the number of rows saved.
     */
    int insertMult(List<BallBalanceChange> balanceChanges);

    /**
     * The player's income recorded today.
     */
    long statisPlayerToday(BallPlayer player);
}
