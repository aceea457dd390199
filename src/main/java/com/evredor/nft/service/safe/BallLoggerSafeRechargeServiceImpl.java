package com.evredor.nft.service.safe;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.evredor.nft.auth.ToBalanceNotEnoughException;
import com.evredor.nft.bean.dao.BallLoggerSafeRecharge;
import com.evredor.nft.bean.dao.BallPaymentManagement;
import com.evredor.nft.bean.dao.BallPlayerSafe;
import com.evredor.nft.bean.dao.BallSafeChange;
import com.evredor.nft.bean.dto.resp.BaseResponse;
import com.evredor.nft.mapper.BallLoggerSafeRechargeMapper;
import com.evredor.nft.mapper.BallPlayerSafeMapper;
import com.evredor.nft.service.admin.IBallPaymentManagementService;
import com.evredor.nft.utils.BigDecimalUtil;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Safe-box deposit orders. editRe books a paid order: the order is marked paid and the safe box
 * of its player gets the amount, with a safe change of type 1 under the order number.
 */
@Service
public class BallLoggerSafeRechargeServiceImpl extends ServiceImpl<BallLoggerSafeRechargeMapper, BallLoggerSafeRecharge>
        implements IBallLoggerSafeRechargeService {

    @Autowired
    private BallPlayerSafeMapper playerSafeMapper;
    @Autowired
    private IBallSafeChangeService safeChangeService;
    @Autowired
    private IBallPaymentManagementService paymentManagementService;

    @Override
    public BallLoggerSafeRecharge insert(BallLoggerSafeRecharge recharge) {
        save(recharge);
        return recharge;
    }

    @Override
    public BallLoggerSafeRecharge findByOrderNo(String orderNo) {
        QueryWrapper<BallLoggerSafeRecharge> query = new QueryWrapper<>();
        query.eq("order_no", orderNo);
        query.last("limit 1");
        return getOne(query, false);
    }

    /**
     * moneyParam holds the paid amount as the provider sent it; the safe box gets it at the
     * channel's rate.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResponse editRe(BallLoggerSafeRecharge recharge) throws ToBalanceNotEnoughException {
        long moneyReal = Double.valueOf(BigDecimalUtil.mul(Double.parseDouble(recharge.getMoneyParam()),
                BigDecimalUtil.PLAYER_MONEY_UNIT)).longValue();
        double rate = 1;
        BallPaymentManagement payment = paymentManagementService.findById(recharge.getPayId());
        if (payment != null && !StringUtils.isBlank(payment.getRate())) {
            rate = Double.parseDouble(payment.getRate());
        }
        long moneySys = Double.valueOf(BigDecimalUtil.mul(moneyReal, rate)).longValue();

        BallLoggerSafeRecharge edit = BallLoggerSafeRecharge.builder()
                .status(2)
                .moneyReal(moneyReal)
                .moneySys(moneySys)
                .build();
        edit.setId(recharge.getId());
        edit.setUpdatedAt(System.currentTimeMillis());
        updateById(edit);

        BallPlayerSafe safe = addMoney(recharge, moneySys);
        safeChangeService.insert(BallSafeChange.builder()
                .playerId(recharge.getPlayerId())
                .playerName(recharge.getPlayerName())
                .superTree(recharge.getSuperTree())
                .step(recharge.getStep())
                .orderNo(recharge.getOrderNo())
                .changeType(1)
                .initMoney(safe.getMoney() - moneySys)
                .changeMoney(moneySys)
                .dnedMoney(safe.getMoney())
                .createdAt(System.currentTimeMillis())
                .build());
        return BaseResponse.SUCCESS;
    }

    /**
     * Adds the money to the player's safe box (made on first use), retrying on a version clash;
     * returns the saved totals.
     */
    private BallPlayerSafe addMoney(BallLoggerSafeRecharge recharge, long money) throws ToBalanceNotEnoughException {
        do {
            BallPlayerSafe db = playerSafeMapper.selectOne(new QueryWrapper<BallPlayerSafe>()
                    .eq("player_id", recharge.getPlayerId()));
            if (db == null) {
                BallPlayerSafe init = BallPlayerSafe.builder()
                        .version(1L)
                        .playerId(recharge.getPlayerId())
                        .playerName(recharge.getPlayerName())
                        .superTree(recharge.getSuperTree())
                        .step(recharge.getStep() == null ? 0 : recharge.getStep())
                        .money(0L).todayIncome(0L).totalIncome(0L).totalRecharge(0L)
                        .build();
                init.setCreatedAt(System.currentTimeMillis());
                playerSafeMapper.insert(init);
                continue;
            }
            if (db.getMoney() + money < 0) {
                throw new ToBalanceNotEnoughException();
            }
            BallPlayerSafe edit = BallPlayerSafe.builder()
                    .version(db.getVersion())
                    .money(db.getMoney() + money)
                    .totalRecharge(db.getTotalRecharge() + money)
                    .build();
            edit.setId(db.getId());
            edit.setUpdatedAt(System.currentTimeMillis());
            if (playerSafeMapper.updateById(edit) == 1) {
                return edit;
            }
        } while (true);
    }
}
