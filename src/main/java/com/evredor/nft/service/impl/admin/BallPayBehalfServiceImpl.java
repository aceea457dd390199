/*
 * Reads pay-on-behalf channel rows by id or by pay_type2. A static helper records a finished
 * payout in the player's daily report: it builds a report row for today and leaves the merging to
 * the report service's mstatis.
 */
package com.evredor.nft.service.impl.admin;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.evredor.nft.bean.dao.BallLoggerWithdrawal;
import com.evredor.nft.bean.dao.BallPayBehalf;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dao.BallPlayerReport;
import com.evredor.nft.mapper.BallPayBehalfMapper;
import com.evredor.nft.service.IBasePlayerService;
import com.evredor.nft.service.admin.IBallBalanceChangeService;
import com.evredor.nft.service.admin.IBallBankCardService;
import com.evredor.nft.service.admin.IBallPayBehalfService;
import com.evredor.nft.service.admin.IBallPlayerReportService;
import com.evredor.nft.service.admin.IBallPlayerService;
import com.evredor.nft.utils.TimeUtil;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * (BallPayBehalf)表服务实现类
 *
 */
@Service
public class BallPayBehalfServiceImpl extends ServiceImpl<BallPayBehalfMapper, BallPayBehalf> implements IBallPayBehalfService {

    @Override
    public BallPayBehalf findById(Long id) {
        // A null id returns null without a database call.
        return id == null ? null : getById(id);
    }

    @Override
    public List<BallPayBehalf> findByType(Integer payType2) {
        QueryWrapper<BallPayBehalf> query = new QueryWrapper<>();
        query.eq("pay_type2", payType2);
        // Ascending id keeps the list order the same between calls.
        query.orderByAsc("id");
        return list(query);
    }

    /**
     * A payout the provider reports done: its amount goes into the player's withdrawal figure of
     * today's report. The money itself left the balance when the withdrawal was made.
     */
    public static void onWithdrawalSuccess(BallLoggerWithdrawal withdrawal, BallPlayer player,
                                           IBallPlayerService ballPlayerService,
                                           IBallBalanceChangeService ballBalanceChangeService,
                                           IBallBankCardService bankCardService,
                                           IBasePlayerService basePlayerService,
                                           IBallPlayerReportService ballPlayerReportService) {
        // A null player ends the call before any report is built.
        if (player == null) {
            return;
        }
        // Every figure except withdrawal is 0, with version 1 and ymdStamp at today's start, so
        // the report carries only this payout's amount; a null usdtMoney counts as 0.
        BallPlayerReport report = BallPlayerReport.builder()
                .playerId(player.getId())
                .version(1)
                .ymdStamp(TimeUtil.getDayBegin().getTime())
                .recharge(0L)
                .withdrawal(withdrawal.getUsdtMoney() == null ? 0L : withdrawal.getUsdtMoney())
                .bet(0L)
                .bingo(0L)
                .rebate(0L)
                .build();
        ballPlayerReportService.mstatis(player, report);
    }
}
