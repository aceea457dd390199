package com.evredor.nft.service.safe;

import com.baomidou.mybatisplus.extension.service.IService;
import com.evredor.nft.auth.ToBalanceNotEnoughException;
import com.evredor.nft.bean.dao.BallLoggerSafeRecharge;
import com.evredor.nft.bean.dto.resp.BaseResponse;

import java.io.IOException;
import java.text.ParseException;

/**
 * Service contract for safe recharge log records, on top of the generic MyBatis-Plus IService.
 */
public interface IBallLoggerSafeRechargeService extends IService<BallLoggerSafeRecharge> {

    BallLoggerSafeRecharge insert(BallLoggerSafeRecharge recharge);

    BallLoggerSafeRecharge findByOrderNo(String batchId);

    /**
     * Declares IOException, ParseException and ToBalanceNotEnoughException, all checked, so every
     * caller must handle or rethrow them.
     */
    BaseResponse editRe(BallLoggerSafeRecharge recharge) throws IOException, ParseException, ToBalanceNotEnoughException;
}
