/*
 * Gives the provider classes one place to call when a deposit is paid. The work itself stays in
 * PlayerServiceImpl.
 */
package com.evredor.nft.service.pay.impl;

import com.evredor.nft.bean.dao.BallLoggerRecharge;
import com.evredor.nft.bean.dao.BallPaymentManagement;
import com.evredor.nft.service.admin.IBallLoggerRechargeService;
import com.evredor.nft.service.admin.IBallSystemConfigService;
import com.evredor.nft.service.impl.player.PlayerServiceImpl;
import com.evredor.nft.ws.WebSocketManager;

import org.slf4j.Logger;

/**
 * What the provider classes share when a deposit is paid.
 */
public class PlayerPayServiceImpl {

    /**
     * A paid deposit order: the player is credited as PlayerServiceImpl.onIndSuccess does.
     */
    public static void onIndSuccess(BallLoggerRecharge payOrder, BallPaymentManagement paymentManagement, Double mul,
                                    BallLoggerRecharge edit, boolean editRes, IBallSystemConfigService systemConfigService,
                                    IBallLoggerRechargeService loggerRechargeService, WebSocketManager webSocketManager,
                                    Logger apiLog) {
        // Every argument is passed through unchanged, including editRes and the logger, so this
        // behaves exactly as PlayerServiceImpl.onIndSuccess does for the same inputs.
        PlayerServiceImpl.onIndSuccess(payOrder, paymentManagement, mul, edit, editRes, systemConfigService,
                loggerRechargeService, webSocketManager, apiLog);
    }
}
