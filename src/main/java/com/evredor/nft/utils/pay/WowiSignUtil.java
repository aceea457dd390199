/*
 * Passes the recharge record and the recharge service straight to
 * PlayerPayServiceImplOne2.testRechargeSafe and returns its response unchanged. What is stored,
 * and the response, are decided entirely there.
 */
package com.evredor.nft.utils.pay;

import com.evredor.nft.bean.dao.BallLoggerSafeRecharge;
import com.evredor.nft.bean.dto.resp.BaseResponse;
import com.evredor.nft.service.pay.one.PlayerPayServiceImplOne2;
import com.evredor.nft.service.safe.IBallLoggerSafeRechargeService;

/**
 * The test path of the pay services' safe-box recharges.
 */
public class WowiSignUtil {

    /**
     * Stores the order with a test pay URL instead of asking the provider, as
     * PlayerPayServiceImplOne2.testRechargeSafe does.
     */
    public static BaseResponse testRecharge(BallLoggerSafeRecharge build, IBallLoggerSafeRechargeService loggerSafeRechargeService) {
        return PlayerPayServiceImplOne2.testRechargeSafe(build, loggerSafeRechargeService);
    }
}
