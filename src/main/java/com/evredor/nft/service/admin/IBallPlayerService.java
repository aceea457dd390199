package com.evredor.nft.service.admin;

import com.baomidou.mybatisplus.extension.service.IService;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dao.BallSystemConfig;

import java.util.List;
import java.util.Map;

/**
 * Players as the admin side and the team statistics see them.
 */
public interface IBallPlayerService extends IService<BallPlayer> {

    /**
     * Saves the given fields by id, without clearing the player caches.
     */
    boolean editOnly(BallPlayer edit);

    /**
     * The proxy (agent) accounts.
     */
    List<BallPlayer> findProxys();

    /**
     * How many players each of the three levels under the player holds: keyed by level (1 to 3),
     * the count in each value's id.
     */
    Map<Integer, BallPlayer> getSubUsersStep3(BallPlayer player);

    /**
     * How many direct subordinates of the superior registered between begin and end with a first
     * top-up within [min, max).
     */
    int searchFire(long begin, long end, Long superiorId, long min, long max);

    /**
     * Records which kind of payment detail the player last edited.
     */
    void setEditPay(BallPlayer player, int type);

    /**
     * The sums of balance and frozen bet over the player's team.
     */
    BallPlayer statisGroup(BallPlayer player);

    /**
     * How many direct subordinates of the player have invested (the settings' validType 1) or recharged.
     */
    int statisSubsRecharge(BallPlayer player, BallSystemConfig systemConfig);
}
