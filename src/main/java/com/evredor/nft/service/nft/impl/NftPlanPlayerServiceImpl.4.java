package com.evredor.nft.service.nft.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.evredor.nft.bean.dao.BallBalanceChange;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dao.NftPlan;
import com.evredor.nft.bean.dao.NftPlanPlayer;
import com.evredor.nft.bean.dao.NftPlayerReport;
import com.evredor.nft.bean.dto.nft.InvestDetailRequest;
import com.evredor.nft.bean.dto.nft.InvestMyRequest;
import com.evredor.nft.bean.dto.req.player.nft.InvestDepositRequest;
import com.evredor.nft.bean.dto.req.player.nft.InvestStopRequest;
import com.evredor.nft.bean.dto.resp.BaseResponse;
import com.evredor.nft.bean.dto.resp.SearchResponse;
import com.evredor.nft.mapper.NftPlanPlayerMapper;
import com.evredor.nft.service.IBasePlayerService;
import com.evredor.nft.service.admin.IBallBalanceChangeService;
import com.evredor.nft.service.nft.INftPlanPlayerService;
import com.evredor.nft.service.nft.INftPlanService;
import com.evredor.nft.service.nft.INftPlayerReportService;
import com.evredor.nft.utils.BigDecimalUtil;
import com.evredor.nft.utils.PasswordUtil;
import com.evredor.nft.utils.ResponseMessageUtil;
import com.evredor.nft.utils.TimeUtil;
import java.sql.SQLException;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class NftPlanPlayerServiceImpl extends ServiceImpl<NftPlanPlayerMapper, NftPlanPlayer> implements INftPlanPlayerService {
    @Autowired
    INftPlanService nftPlanService;
    @Autowired
    IBasePlayerService basePlayerService;
    @Autowired
    private IBallBalanceChangeService ballBalanceChangeService;
    @Resource
    INftPlayerReportService nftPlayerReportService;

    @Override
    public BaseResponse insertDeposit(BallPlayer currentUser, InvestDepositRequest investRequest) throws SQLException {
        if (StringUtils.isBlank(currentUser.getPayPassword())) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("origin", "originNotSet"));
        }
        if (!currentUser.getPayPassword().equals(PasswordUtil.genPasswordMd5(investRequest.getPayPwd()))) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("payPwd", "payPwdError"));
        }
        NftPlanPlayer planPlayer = this.getById(investRequest.getPlanId());
        if (planPlayer == null || !currentUser.getId().equals(planPlayer.getPlayerId())) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "planDisabled"));
        }
        NftPlan plan = nftPlanService.findById(planPlayer.getPlanId());
        if (planPlayer.getStatus() == 0) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "planDisabled"));
        }
        double requestMoney = Double.valueOf(investRequest.getMoney());
        String[] minMax = planPlayer.getMinMax().split("-");
        double min = Double.valueOf(minMax[0]);
        double max = Double.valueOf(minMax[1]);
        if (requestMoney < min) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "betMoneyTooLittle"));
        }
        if (requestMoney > max) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "betMoneyTooMuch"));
        }
        Double realMoneyD = BigDecimalUtil.mul(Double.valueOf(investRequest.getMoney()),BigDecimalUtil.PLAYER_MONEY_UNIT.longValue());
        long realMoney = realMoneyD.longValue();
        BallPlayer player = basePlayerService.findById(currentUser.getId());
        if (player.getBalance() < realMoney) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "balanceNotEnough"));
        }
        NftPlanPlayer save = null;
        boolean isSucc = false;
        do {
            BallPlayer editPlayer = BallPlayer.builder().balance(player.getBalance() - realMoney).version(player.getVersion()).build();
            editPlayer.setId(player.getId());
            boolean b = basePlayerService.editAndClearCache(editPlayer, player);
            if (b) {
                save = NftPlanPlayer.builder()
                        .planId(plan.getId())
                        .playerId(currentUser.getId())
                        .money(realMoney)
                        .rate(planPlayer.getRate() == null ? 0 : planPlayer.getRate())
                        .fixed(planPlayer.getFixed() == null ? 0 : planPlayer.getFixed())
                        .status(0)
                        .moneyIncome(0L)
                        .playerName(currentUser.getUsername())
                        .rateConf(planPlayer.getRateConf())
                        .superTree(currentUser.getSuperTree())
                        .step(currentUser.getVipRank())
                        .periodical(0)
                        .accountType(currentUser.getAccountType())
                        .orderNo(createOrderno(plan.getType()))
                        .build();
                String superTree = player.getSuperTree();
                if (!superTree.equals("0") && !superTree.equals("_")) {
                    String[] split = superTree.split("_");
                    BallPlayer superPlayer = basePlayerService.findById(Long.parseLong(split[1]));
                    save.setTopUsername(superPlayer.getUsername());
                }
                long finishTime = System.currentTimeMillis() + (planPlayer.getDays() * (24 * 60 * 60 * 1000L));
                save.setFinishTime(finishTime);
                save.setCreatedAt(System.currentTimeMillis());
                try {
                    isSucc = save(save);
                } catch (Exception e) {
                    if (e.getMessage().contains("Duplicate")) {
                        save.setOrderNo(createOrderno(plan.getType()));
                    }
                }
                if (isSucc) {
                    BallBalanceChange balanceChange = BallBalanceChange.builder()
                            .playerId(currentUser.getId())
                            .accountType(currentUser.getAccountType())
                            .username(currentUser.getUsername())
                            .parentId(currentUser.getSuperiorId())
                            .superTree(currentUser.getSuperTree())
                            .balanceChangeType(3)
                            .createdAt(System.currentTimeMillis())
                            .dnedMoney(editPlayer.getBalance())
                            .initMoney(currentUser.getBalance())
                            .changeMoney(-realMoney)
                            .orderNo(save.getOrderNo())
                            .build();
                    ballBalanceChangeService.insert(balanceChange);

                    //保存报表
                    NftPlayerReport playerReport = NftPlayerReport.builder().playerId(currentUser.getId()).playerName(currentUser.getUsername()).version(1)
                            .ymdStamp(TimeUtil.getDayBegin().getTime())
                            .recharge(0L).income(0L)
                            .bingo(0L)
                            .withdrawal(0L)
                            .rebate(0L)
                            .superTree(currentUser.getSuperTree())
                            .step(currentUser.getVipRank()).invest(realMoney).build();
                    nftPlayerReportService.mstatis(currentUser, playerReport);
                }
                if (!isSucc) {
                    throw new SQLException();
                }
                return BaseResponse.successWithData(save);
            } else {
                player = basePlayerService.findByIdNoCache(player.getId());
                if (player.getBalance() < realMoney) {
                    return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "balanceNotEnough"));
                }
            }
        } while (true);
    }

    @Override
    public BaseResponse insertDeposit(NftPlanPlayer nftPlanPlayer) throws SQLException {
        nftPlanPlayer.setPeriodical(1);
        boolean save = save(nftPlanPlayer);
        return BaseResponse.successWithData(save);
    }

    @Override
    public Boolean edit(NftPlanPlayer nftPlanPlayer) {
        return updateById(nftPlanPlayer);
    }

    @Override
    public SearchResponse<NftPlanPlayer> searchPlayer(BallPlayer currentUser, InvestMyRequest investRequest) {
        SearchResponse<NftPlanPlayer> response = new SearchResponse<>();
        Page<NftPlanPlayer> page = new Page(investRequest.getPageNo(), investRequest.getPageSize());
        QueryWrapper<NftPlanPlayer> query = new QueryWrapper<>();
        query.eq("player_id", currentUser.getId());
        if (investRequest.getStatus() != null) {
            query.eq("status", investRequest.getStatus());
        }
        if (investRequest.getType() != null) {
            query.eq("type", investRequest.getType());
        }
        if (investRequest.getTime() != null) {
            if (investRequest.getTime() == 0) {
                query.ge("created_at", TimeUtil.getDayBegin().getTime());
            } else if (1 == investRequest.getTime()) {

            } else if (2 == investRequest.getTime()) {
                query.ge("created_at", TimeUtil.getDayBegin().getTime() - (7 * 24 * 60 * 60 * 1000L));
            } else if (3 == investRequest.getTime()) {
                query.ge("created_at", TimeUtil.getDayBegin().getTime() - (30 * 24 * 60 * 60 * 1000L));
            } else if (4 == investRequest.getTime()) {
                query.between("created_at", TimeUtil.getBeginDayOfYesterday().getTime(), TimeUtil.getEndDayOfYesterday().getTime());
            }
        }
        query.orderByDesc("id");
        IPage<NftPlanPlayer> pages = page(page, query);
        response.setPageNo(pages.getCurrent());
        response.setPageSize(pages.getSize());
        response.setTotalCount(pages.getTotal());
        response.setTotalPage(pages.getPages());
        response.setResults(pages.getRecords());
        return response;
    }

    @Override
    public BaseResponse searchPlayerById(BallPlayer currentPlayer, InvestDetailRequest investRequest) {
        QueryWrapper query = new QueryWrapper();
        query.eq("id", investRequest.getId());
        query.eq("player_id", currentPlayer.getId());
        NftPlanPlayer one = (NftPlanPlayer) getOne(query);
        if (one != null) {
            NftPlan byId = nftPlanService.findById(one.getPlanId());
            if (byId != null) {
                one.setPlan(byId);
            }
            //类型2计划：统计该玩家进行中的总投入
            if(one.getType() == 2){
                QueryWrapper queryWrapper = new QueryWrapper();
                queryWrapper.eq("player_id",currentPlayer.getId());
                queryWrapper.eq("status",0);
                queryWrapper.eq("type",2);
                queryWrapper.select("sum(money) money");
                NftPlanPlayer one1 = (NftPlanPlayer) getOne(queryWrapper);
                one.setInvestTotal(one1 == null ? 0 : one1.getMoney());
            }
        }
        return BaseResponse.successWithData(one);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, isolation = Isolation.READ_UNCOMMITTED)
    public BaseResponse stopInvest(BallPlayer currentPlayer, InvestStopRequest investRequest) {
        if (StringUtils.isBlank(currentPlayer.getPayPassword())) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("origin", "originNotSet"));
        }
        if (!currentPlayer.getPayPassword().equals(PasswordUtil.genPasswordMd5(investRequest.getPayPwd()))) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("payPwd", "payPwdError"));
        }
        NftPlanPlayer planPlayer = this.getById(investRequest.getId());
        if (planPlayer != null && planPlayer.getPlayerId().equals(currentPlayer.getId())) {
            //防止重复停订
            String key = "player_nft_plan_stop:" + investRequest.getId();
            boolean b2 = this.syncLock(key);
            if (b2) {
                return BaseResponse.successWithMsg("ok");
            }
            if (planPlayer.getType() == 2) {
                return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "planTypeError"));
            }
            if (planPlayer.getStatus() != 0) {
                return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "planStopped"));
            }
            NftPlanPlayer edit = NftPlanPlayer.builder().status(2).finishTime(System.currentTimeMillis()).build();
            edit.setId(investRequest.getId());
            Boolean isSucc = edit(edit);
            if (isSucc) {
                while (true) {
                    long changeMoney = planPlayer.getMoney();
                    //剩余的冻结
                    long frozen = currentPlayer.getFrozenBet() - planPlayer.getMoney();
                    //满足任一条件时连同收益一并返还
                    if (planPlayer.getAutoInvest() == 1 || (planPlayer.getSettleEnd() != null && planPlayer.getSettleEnd() == 1) || planPlayer.getMsuper() == 1) {
                        frozen -= planPlayer.getMoneyIncome();
                    }
                    BallPlayer editCurrency = BallPlayer.builder().balance(currentPlayer.getBalance() + changeMoney)
                            .frozenBet(frozen < 0 ? 0 : frozen)
                            .version(currentPlayer.getVersion()).build();
                    editCurrency.setId(currentPlayer.getId());
                    if (planPlayer.getAutoInvest() == 1 || (planPlayer.getSettleEnd() != null && planPlayer.getSettleEnd() == 1) || planPlayer.getMsuper() == 1) {
                        changeMoney += planPlayer.getMoneyIncome();
                        editCurrency.setBalance(currentPlayer.getBalance() + changeMoney);
                    }
                    boolean b = basePlayerService.editAndClearCache(editCurrency, currentPlayer);
                    if (b) {
                        BallBalanceChange balanceChange = BallBalanceChange.builder()
                                .playerId(currentPlayer.getId())
                                .accountType(currentPlayer.getAccountType())
                                .username(currentPlayer.getUsername())
                                .parentId(currentPlayer.getSuperiorId())
                                .superTree(currentPlayer.getSuperTree())
                                .balanceChangeType(9)
                                .createdAt(System.currentTimeMillis())
                                .dnedMoney(editCurrency.getBalance())
                                .initMoney(currentPlayer.getBalance())
                                .changeMoney(changeMoney)
                                .orderNo(planPlayer.getOrderNo())
                                .build();
                        ballBalanceChangeService.insert(balanceChange);
                        break;
                    } else {
                        currentPlayer = basePlayerService.findByIdNoCache(currentPlayer.getId());
                    }
                }
            }
            return BaseResponse.successWithMsg("ok");
        } else {
            return BaseResponse.failedWithMsg("not your id");
        }
    }

    @Override
    public void stopInvestAdmin(Long id) {
        NftPlanPlayer planPlayer = this.getById(id);
        String key = "player_nft_plan_stop:" + planPlayer.getId();
        boolean b2 = this.syncLock(key);
        if (b2) {
            return;
        }
        if (planPlayer.getStatus() != 0) {
            return;
        }
        NftPlanPlayer edit = NftPlanPlayer.builder().status(2).finishTime(System.currentTimeMillis()).build();
        edit.setId(planPlayer.getId());
        Boolean isSucc = edit(edit);
        BallPlayer currentPlayer = basePlayerService.findByIdNoCache(planPlayer.getPlayerId());
        if (isSucc) {
            while (true) {
                long changeMoney = planPlayer.getMoney();
                //剩余的冻结
                long frozen = currentPlayer.getFrozenBet() - planPlayer.getMoney();
                //满足任一条件时连同收益一并返还
                if (planPlayer.getAutoInvest() == 1 || (planPlayer.getSettleEnd() != null && planPlayer.getSettleEnd() == 1) || planPlayer.getMsuper() == 1) {
                    frozen -= planPlayer.getMoneyIncome();
                }
                BallPlayer editCurrency = BallPlayer.builder().balance(currentPlayer.getBalance() + changeMoney)
                        .frozenBet(frozen < 0 ? 0 : frozen)
                        .version(currentPlayer.getVersion()).build();
                editCurrency.setId(currentPlayer.getId());
                if (planPlayer.getAutoInvest() == 1 || (planPlayer.getSettleEnd() != null && planPlayer.getSettleEnd() == 1) || planPlayer.getMsuper() == 1) {
                    changeMoney += planPlayer.getMoneyIncome();
                    editCurrency.setBalance(currentPlayer.getBalance() + changeMoney);
                }
                boolean b = basePlayerService.editAndClearCache(editCurrency, currentPlayer);
                if (b) {
                    BallBalanceChange balanceChange = BallBalanceChange.builder()
                            .playerId(currentPlayer.getId())
                            .accountType(currentPlayer.getAccountType())
                            .username(currentPlayer.getUsername())
                            .parentId(currentPlayer.getSuperiorId())
                            .superTree(currentPlayer.getSuperTree())
                            .balanceChangeType(9)
                            .createdAt(System.currentTimeMillis())
                            .dnedMoney(editCurrency.getBalance())
                            .initMoney(currentPlayer.getBalance())
                            .changeMoney(changeMoney)
                            .orderNo(planPlayer.getOrderNo())
                            .build();
                    ballBalanceChangeService.insert(balanceChange);
                    break;
                } else {
                    currentPlayer = basePlayerService.findByIdNoCache(currentPlayer.getId());
                }
            }
        }

    }

    @Override
    public void everyDaysIncome() {
        int pageNo = 1;
        List<NftPlanPlayer> results;
        do {
            SearchResponse<NftPlanPlayer> search = search(NftPlanPlayer.builder().status(0).build(), pageNo++, 1000);
            results = search.getResults();
            if (results == null || results.isEmpty() || results.get(0) == null) {
                break;
            }
            int i = 0;
            for (NftPlanPlayer item : results) {
                this.settleDay(item, false);
            }
        } while (true);
    }
}
