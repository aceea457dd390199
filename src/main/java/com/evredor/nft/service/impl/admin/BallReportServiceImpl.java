/*
 * Sends the day's investment and rebate totals to Telegram. tgReportu reads the system config and
 * asks the plan-player service for today's investment total. With the same request it asks the
 * back logger for both rebate kinds, 1 and 2. It turns the stored amounts into money and hands the
 * text to the API service with the second token and chat of the API config.
 */
package com.evredor.nft.service.impl.admin;

import com.evredor.nft.bean.dao.BallApiConfig;
import com.evredor.nft.bean.dao.BallLoggerBack;
import com.evredor.nft.bean.dao.BallSystemConfig;
import com.evredor.nft.bean.dao.NftPlanPlayer;
import com.evredor.nft.bean.dto.req.report.ReportDataRequest;
import com.evredor.nft.service.admin.IApiService;
import com.evredor.nft.service.admin.IBallApiConfigService;
import com.evredor.nft.service.admin.IBallLoggerBackService;
import com.evredor.nft.service.admin.IBallReportService;
import com.evredor.nft.service.admin.IBallSystemConfigService;
import com.evredor.nft.service.nft.INftPlanPlayerService;
import com.evredor.nft.utils.BigDecimalUtil;
import com.evredor.nft.utils.TimeUtil;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class BallReportServiceImpl implements IBallReportService {
    @Resource
    private IApiService apiService;
    @Resource
    private IBallApiConfigService apiConfigService;
    @Resource
    private IBallSystemConfigService systemConfigService;
    @Resource
    private INftPlanPlayerService planPlayerService;
    @Resource
    private IBallLoggerBackService loggerBackService;

    /**
     * The figures of today (report time 1) go out as one message to the second Telegram token and
     * chat of the API config.
     */
    @Override
    public void tgReportu() {
        BallSystemConfig systemConfig = systemConfigService.getSystemConfig();
        ReportDataRequest today = new ReportDataRequest();
        today.setTime(1);
        // The statisTotal result is cast to NftPlanPlayer. Its money is the invested sum, and its
        // playerId field, printed in parentheses, falls back to 0 when null.
        NftPlanPlayer invest = (NftPlanPlayer) planPlayerService.statisTotal(today, systemConfig);
        BallLoggerBack back1 = loggerBackService.statis(today, 1, systemConfig);
        BallLoggerBack back2 = loggerBackService.statis(today, 2, systemConfig);
        // The date comes from the current server time, and the rebate line adds both kinds before
        // formatting.
        String msg = "日报 " + TimeUtil.longToStringYmd(System.currentTimeMillis())
                + "\n投资: " + money(invest.getMoney()) + " (" + (invest.getPlayerId() == null ? 0 : invest.getPlayerId()) + ")"
                + "\n返佣: " + money(back1.getMoney() + back2.getMoney());
        BallApiConfig apiConfig = apiConfigService.getApiConfig();
        apiService.tgNotice(msg, apiConfig.getTg2Token(), apiConfig.getTg2Chat());
    }

    /**
     * Stored amounts are divided by PLAYER_MONEY_UNIT and passed to format2; a null amount counts
     * as 0.
     */
    private static String money(Long stored) {
        return BigDecimalUtil.format2(BigDecimalUtil.div(stored == null ? 0 : stored, BigDecimalUtil.PLAYER_MONEY_UNIT));
    }
}
