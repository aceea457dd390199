/*
 * Declares storage for deposit orders on top of the generic IService: insert, lookup by order
 * number and partial update by id.
 */
package com.evredor.nft.service.admin;

import com.baomidou.mybatisplus.extension.service.IService;
import com.evredor.nft.bean.dao.BallLoggerRecharge;

/**
 * (BallLoggerRecharge)表服务接口: the players' deposit orders
 *
 */
public interface IBallLoggerRechargeService extends IService<BallLoggerRecharge> {

    /**
     * 新增数据; the saved order gets its id
     */
    BallLoggerRecharge insert(BallLoggerRecharge recharge);

    /**
     * Finds the deposit order that carries this order number.
     */
    BallLoggerRecharge findByOrderNo(String orderNo);

    /**
     * Saves the set fields by id.
     */
    boolean edit(BallLoggerRecharge recharge);
}
