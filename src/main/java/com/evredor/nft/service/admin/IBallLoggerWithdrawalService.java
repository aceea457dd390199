/*
 * Declares storage for withdrawal orders: lookup by order number, partial update by id, and
 * generation of order numbers counted per day.
 */
package com.evredor.nft.service.admin;

import com.baomidou.mybatisplus.extension.service.IService;
import com.evredor.nft.bean.dao.BallLoggerWithdrawal;

/**
 * (BallLoggerWithdrawal)表服务接口: the players' withdrawal (payout) orders
 *
 */
public interface IBallLoggerWithdrawalService extends IService<BallLoggerWithdrawal> {

    /**
     * Finds the withdrawal order that carries this order number.
     */
    BallLoggerWithdrawal findByOrderNo(String orderNo);

    /**
     * Saves the set fields by id.
     */
    boolean edit(BallLoggerWithdrawal withdrawal);

    /**
     * A new order number: the day (yyyyMMdd) followed by that day's running count.
     */
    String getDayOrderNo();
}
