package com.evredor.nft.service.nft.impl;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.evredor.nft.bean.dao.BallBalanceChange;
import com.evredor.nft.bean.dao.BallCommissionStrategy;
import com.evredor.nft.bean.dao.BallLoggerBack;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dao.BallSystemConfig;
import com.evredor.nft.bean.dao.NftLoggerPlanIncome;
import com.evredor.nft.bean.dao.NftPlan;
import com.evredor.nft.bean.dao.NftPlanPlayer;
import com.evredor.nft.bean.dao.NftPlayerReport;
import com.evredor.nft.bean.dao.NftYeb;
import com.evredor.nft.bean.dto.CommissionRules;
import com.evredor.nft.bean.dto.nft.NftPlanRateConfig;
import com.evredor.nft.mapper.NftPlanPlayerMapper;
import com.evredor.nft.service.IBasePlayerService;
import com.evredor.nft.service.admin.IBallBalanceChangeService;
import com.evredor.nft.service.admin.IBallCommissionStrategyService;
import com.evredor.nft.service.admin.IBallLoggerBackService;
import com.evredor.nft.service.admin.IBallSystemConfigService;
import com.evredor.nft.service.nft.INftLoggerPlanIncomeService;
import com.evredor.nft.service.nft.INftPlanPlayerService;
import com.evredor.nft.service.nft.INftPlanService;
import com.evredor.nft.service.nft.INftPlayerReportService;
import com.evredor.nft.service.yeb.NftYebService;
import com.evredor.nft.utils.BigDecimalUtil;
import com.evredor.nft.utils.JsonUtil;
import com.evredor.nft.utils.TimeUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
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

    @Resource
    IBallCommissionStrategyService commissionStrategyService;
    @Resource
    private IBallLoggerBackService loggerBackService;
    @Resource
    IBallSystemConfigService systemConfigService;

    @Resource
    INftLoggerPlanIncomeService nftLoggerPlanIncomeService;
    @Resource
    NftYebService yebService;

    /**
     * 日志记录
     */
    private Logger apiLog = LoggerFactory.getLogger("API_LOG");


    @Override
    @Transactional(rollbackFor = Exception.class,isolation = Isolation.READ_UNCOMMITTED)
    public void settleDay(NftPlanPlayer planPlayer, boolean stop) {
        Double income=0d;
        // A null quantity counts as one unit.
        int quantity=planPlayer.getQuantity()==null?1:planPlayer.getQuantity().intValue();
              if(planPlayer.getType()==0){
            // Type 0 is the fixed part per unit plus money * rate / 100. For example, money 10000
            // at rate 1.5 gives 150 as the rate part.
            income=  BigDecimalUtil.objToInt(planPlayer.getFixed())* quantity* BigDecimalUtil.PLAYER_MONEY_UNIT +
                    BigDecimalUtil.div(planPlayer.getMoney() * planPlayer.getRate().doubleValue(), 100);
            // Type 0 pays the whole term in one settlement: the per-day sum times days.
            income= BigDecimalUtil.mul(income,planPlayer.getDays());
        }else if(planPlayer.getType()==1){
                //加速复投
                if(planPlayer.getMsuper()==1){
                    // For msuper orders, msuperAdd is added to money before the rate is applied.
                    income= BigDecimalUtil.objToInt(planPlayer.getFixed())*quantity* BigDecimalUtil.PLAYER_MONEY_UNIT +
                            BigDecimalUtil.div((planPlayer.getMoney()+planPlayer.getMsuperAdd()) * planPlayer.getRate().doubleValue(), 100);
                    // msuperIn is an extra percentage of the income just computed. For example,
                    // 200 with msuperIn "10" becomes 220. A non-numeric value throws
                    // NumberFormatException.
                    if(!StringUtils.isBlank(planPlayer.getMsuperIn())){
                        //加速加成
                        income+=BigDecimalUtil.div(BigDecimalUtil.mul(income,Double.valueOf(planPlayer.getMsuperIn())), 100);
                    }
                } else
                    //收益复投
                    if(planPlayer.getAutoInvest()==1){
                    // With compounding, the income collected so far (moneyIncome) earns the rate
                    // together with money.
                    income= BigDecimalUtil.objToInt(planPlayer.getFixed())*quantity* BigDecimalUtil.PLAYER_MONEY_UNIT +
                            BigDecimalUtil.div((planPlayer.getMoney() +planPlayer.getMoneyIncome()) * planPlayer.getRate().doubleValue(), 100);
                }else {
                    //不复投
                    income= BigDecimalUtil.objToInt(planPlayer.getFixed())*quantity* BigDecimalUtil.PLAYER_MONEY_UNIT +
                            BigDecimalUtil.div(planPlayer.getMoney() * planPlayer.getRate().doubleValue(), 100);
                }
            }else if(planPlayer.getType()==2){
            //yeb活期
            if(planPlayer.getMsuper()==1){
                //加速复投
                income= BigDecimalUtil.objToInt(planPlayer.getFixed())*quantity* BigDecimalUtil.PLAYER_MONEY_UNIT +
                        BigDecimalUtil.div((planPlayer.getMoney()+planPlayer.getMsuperAdd()) * planPlayer.getRate().doubleValue(), 100);
                if(!StringUtils.isBlank(planPlayer.getMsuperIn())){
                    //加速加成
                    income+=BigDecimalUtil.div(BigDecimalUtil.mul(income,Double.valueOf(planPlayer.getMsuperIn())), 100);
                }
            } else
                //收益复投
                if(planPlayer.getAutoInvest()==1){
                income= BigDecimalUtil.objToInt(planPlayer.getFixed())*quantity* BigDecimalUtil.PLAYER_MONEY_UNIT +
                        BigDecimalUtil.div((planPlayer.getMoney() +planPlayer.getMoneyIncome()) * planPlayer.getRate().doubleValue(), 100);
            }else {
                //不复投
                income= BigDecimalUtil.objToInt(planPlayer.getFixed())*quantity* BigDecimalUtil.PLAYER_MONEY_UNIT +
                        BigDecimalUtil.div(planPlayer.getMoney() * planPlayer.getRate().doubleValue(), 100);
            }
        }
        //管理费
           if(planPlayer.getRateConf()!=null){
               // The fee is a percentage taken after all bonuses. For example, 220 with rateConf
               // "5" loses 11 and leaves 209. A non-numeric value throws NumberFormatException.
               Double  aDouble=Double.valueOf(planPlayer.getRateConf());
               double fee = BigDecimalUtil.div(BigDecimalUtil.mul(income,aDouble), 100);
               income-=fee;
           }
        // longValue truncates toward zero, so any fraction of income is dropped. A result below 1
        // returns here without writing anything, so investNext is not moved forward for this
        // order.
        long incomel = income.longValue();
        if (incomel == 0) {
            apiLog.error("收益结算为0{}", planPlayer);
            return;
        }
        BallSystemConfig systemConfig = systemConfigService.getSystemConfig();
         boolean succ=false;
        // Routing rule: a nonzero autoInvest on type 1 or 2 goes to income2, even when msuper is
        // 1. Type 0 never goes to income2. Otherwise settleEnd 1 or msuper 1 goes to income3, and
        // everything else goes to income1.
        if (planPlayer.getAutoInvest() != 0&&planPlayer.getType()!=0) {
            //复利投资
            succ = income2(planPlayer, incomel,systemConfig);
        } else {
            if((planPlayer.getSettleEnd() != null && planPlayer.getSettleEnd()==1)||planPlayer.getMsuper()==1){
                //加速收益复投奖励
                 succ = income3(planPlayer, stop, incomel,systemConfig);
            }else {
                 succ = income1(planPlayer, stop, incomel,systemConfig);
            }
        }
        //活期的清算
        if(succ&&planPlayer.getType()==2){
            NftPlan one = nftPlanService.findOne(2);
            //判断yeb状态
            if(one==null){
                // Without the plan with id 2, the tier check is skipped. The settlement itself is
                // already written.
                return;
            }
            NftPlanPlayer l= statisPlayerInvesttingYeb(planPlayer.getPlayerId());
            NftYeb yeb=yebService.findByPlayerId(planPlayer.getPlayerId(),null);
            // An IOException from parsing rateConfig leaves the NftYeb record unchanged, and the
            // settlement already written stands.
            try {
                List<NftPlanRateConfig> nftPlanRateConfigs= JsonUtil.fromJsonToList(one.getRateConfig(), NftPlanRateConfig.class);
                NftPlanRateConfig planRateConfig=null;
                // A null pid selects the first tier; otherwise pid is used directly as a list
                // index. yeb must be non-null here.
                if(yeb.getPid()==null)
                 planRateConfig = nftPlanRateConfigs.get(0);
                else
                planRateConfig = nftPlanRateConfigs.get(yeb.getPid());
                // When the player's total counted by statisPlayerInvesttingYeb reaches the tier
                // max, today's incomel is stored as max on the player's NftYeb record.
                if(l.getMoney()>=planRateConfig.getMax()){
                    yebService.edit(NftYeb.builder().max(incomel).playerId(planPlayer.getPlayerId()).build());
                }
            } catch (IOException e) {
            }
        }

    }

    /**
     * 三期,收益复制
     * @param planPlayer
     * @param stop
     * @param incomel
     * @return
     */
    private boolean income3(NftPlanPlayer planPlayer, boolean stop, long incomel,BallSystemConfig systemConfig) {
        // Settles one day by adding income to frozenBet instead of balance, so no balance change
        // row is written.
        NftPlanPlayer edit = NftPlanPlayer.builder().build();
        //第二天备注
        long next = 86400000;
        edit.setInvestNext(planPlayer.getInvestNext() + next);
        edit.setId(planPlayer.getId());
        boolean actived=false;
        if(planPlayer.getActivationNeed() == 1){
            // A missing activationDay defaults to 1. The check is made against the investNext from
            // before this settlement.
            actived =  basePlayerService.checkLastActiveCode(planPlayer.getPlayerId(),systemConfig.getActivationDay()==null?1:systemConfig.getActivationDay(),planPlayer.getInvestNext());
            if (actived) {
                edit.setMoneyIncome(incomel + planPlayer.getMoneyIncome());
            }
        }else {
            edit.setMoneyIncome(incomel + planPlayer.getMoneyIncome());
        }
        //超期复投
        if (edit.getInvestNext() > planPlayer.getNextPhase() && planPlayer.getMsuperCurr() < planPlayer.getPhase()) {
            edit.setNextPhase(planPlayer.getNextPhase() + (next * planPlayer.getDays()));
            edit.setMsuperAdd(edit.getMoneyIncome());
            edit.setMsuperCurr(planPlayer.getMsuperCurr()+1);
        }
        // The order row is written before the activation check below. For an order that needs
        // activation but is not active, investNext still moves one day ahead while moneyIncome is
        // left unset, so that day produces no credit.
        Boolean isSucc = edit(edit);

        if(!actived&&planPlayer.getActivationNeed() == 1) {
            apiLog.info("{}未激活", planPlayer.getId());
            return false;
        }

        List<BallCommissionStrategy> commissionStrategies=commissionStrategyService.findByType(2);
        if(isSucc){
            BallPlayer currentPlayer=basePlayerService.findById(planPlayer.getPlayerId());
            // Retry loop with no limit. It repeats until editAndClearCache returns true,
            // re-reading the player without cache each time, so frozenBet is added to the latest
            // stored value and version.
            while (true){
                BallPlayer editCurrency= BallPlayer.builder()
                        .frozenBet(currentPlayer.getFrozenBet()+incomel)
                        .version(currentPlayer.getVersion())
                        .lastInvestTime(System.currentTimeMillis())
                        .build();
                editCurrency.setId(currentPlayer.getId());
                boolean ztf = basePlayerService.editAndClearCache(editCurrency, currentPlayer);
                //结构变更
                if (ztf) {
                    NftLoggerPlanIncome loggerPlanIncome = NftLoggerPlanIncome.builder()
                            .playerId(currentPlayer.getId())
                            .playerName(currentPlayer.getUsername())
                            .parentId(currentPlayer.getSuperiorId())
                            .superTree(currentPlayer.getSuperTree())
                            .money(incomel)
                            .orderMoney(planPlayer.getMoney())
                            .orderNo(planPlayer.getOrderNo())
                            .createdAt(System.currentTimeMillis())
                            .planId(planPlayer.getPlanId())
                            .orderId(planPlayer.getId())
                            .rate(planPlayer.getRate().toString())
                            .fixed(BigDecimalUtil.objToInt(planPlayer.getFixed())+"")
                            .build();
                    // For msuper orders, the logged order money includes msuperAdd, matching the
                    // base used in settleDay.
                    if(planPlayer.getMsuper()==1){
                        loggerPlanIncome.setOrderMoney(planPlayer.getMoney()+planPlayer.getMsuperAdd());
                    }

                    nftLoggerPlanIncomeService.insert(loggerPlanIncome);

                    // A day report row holding only this income, with every other counter zero.
                    NftPlayerReport playerReport = NftPlayerReport.builder()
                            .playerId(currentPlayer.getId())
                            .playerName(currentPlayer.getUsername())
                            .version(1)
                            .ymdStamp(TimeUtil.getDayBegin().getTime())
                            .recharge(0l)
                            .income(incomel)
                            .bingo(0l)
                            .withdrawal(0l)
                            .rebate(0l)
                            .superTree(currentPlayer.getSuperTree())
                            .step(currentPlayer.getVipRank())
                            .invest(0l).build();
                    nftPlayerReportService.mstatis(currentPlayer, playerReport);

                    investBack(currentPlayer,incomel,commissionStrategies,planPlayer,systemConfig);
                    break;
                }else {
                    currentPlayer=basePlayerService.findByIdNoCache(currentPlayer.getId());
                }
            }
            return true;
        }
        return false;
    }

    /**
     * 1 活期不复投
     * @param planPlayer
     * @param stop
     * @param incomel
     * @param systemConfig
     * @return
     */
    private boolean income1(NftPlanPlayer planPlayer, boolean stop, long incomel, BallSystemConfig systemConfig) {
        // Settles one day into the spendable balance. When stop is set, the order also gets status
        // 1 and a settle time.
        NftPlanPlayer edit = NftPlanPlayer.builder().build();
        //活期可终止
        if (stop) {
            edit.setStatus(1);
            edit.setSettleTime(System.currentTimeMillis());
        }
        //第二天备注
        long next = 86400000;
        edit.setInvestNext(planPlayer.getInvestNext() + next);
        edit.setId(planPlayer.getId());
        boolean actived=false;
        if(planPlayer.getActivationNeed() == 1){
             actived =  basePlayerService.checkLastActiveCode(planPlayer.getPlayerId(),systemConfig.getActivationDay()==null?1:systemConfig.getActivationDay(),planPlayer.getInvestNext());
            if (actived) {
                edit.setMoneyIncome(incomel + planPlayer.getMoneyIncome());
            }
        }else {
            edit.setMoneyIncome(incomel + planPlayer.getMoneyIncome());
        }
        //超期复投
        if (edit.getInvestNext() > planPlayer.getNextPhase() && planPlayer.getMsuperCurr() < planPlayer.getPhase()) {
            edit.setNextPhase(planPlayer.getNextPhase() + (next * planPlayer.getDays()));
            edit.setMsuperAdd(edit.getMoneyIncome());
            edit.setMsuperCurr(planPlayer.getMsuperCurr()+1);
        }
        Boolean isSucc = edit(edit);

        if(!actived&&planPlayer.getActivationNeed() == 1) {
            apiLog.info("{}未激活", planPlayer.getId());
            return false;
        }

        List<BallCommissionStrategy> commissionStrategies=commissionStrategyService.findByType(2);
        if(isSucc){
            BallPlayer currentPlayer=basePlayerService.findById(planPlayer.getPlayerId());
            while (true){
                BallPlayer editCurrency= BallPlayer.builder()
                        .balance(currentPlayer.getBalance()+incomel)
                        .version(currentPlayer.getVersion())
                        .lastInvestTime(System.currentTimeMillis())
                        .build();
                editCurrency.setId(currentPlayer.getId());
                boolean ztf = basePlayerService.editAndClearCache(editCurrency, currentPlayer);
                //结构变更
                if (ztf) {
                    // The row records the balance before and after. For example, balance 1000 with
                    // income 50 gives initMoney 1000, dnedMoney 1050 and changeMoney 50.
                    BallBalanceChange balanceChange = BallBalanceChange.builder()
                            .playerId(currentPlayer.getId())
                            .accountType(currentPlayer.getAccountType())
                            .username(currentPlayer.getUsername())
                            .parentId(currentPlayer.getSuperiorId())
                            .superTree(currentPlayer.getSuperTree())
                            .balanceChangeType(4)
                            .createdAt(System.currentTimeMillis())
                            .dnedMoney(editCurrency.getBalance())
                            .initMoney(currentPlayer.getBalance())
                            .changeMoney(incomel)
                            .orderNo(planPlayer.getOrderNo()).build();

                    ballBalanceChangeService.insert(balanceChange);
                    NftLoggerPlanIncome loggerPlanIncome = NftLoggerPlanIncome.builder()
                            .playerId(currentPlayer.getId())
                            .playerName(currentPlayer.getUsername())
                            .parentId(currentPlayer.getSuperiorId())
                            .superTree(currentPlayer.getSuperTree())
                            .money(incomel)
                            .orderMoney(planPlayer.getMoney())
                            .orderNo(planPlayer.getOrderNo())
                            .createdAt(System.currentTimeMillis())
                            .planId(planPlayer.getPlanId())
                            .orderId(planPlayer.getId())
                            .rate(planPlayer.getRate().toString())
                            .fixed(BigDecimalUtil.objToInt(planPlayer.getFixed())+"")
                            .build();
                    nftLoggerPlanIncomeService.insert(loggerPlanIncome);

                    NftPlayerReport playerReport = NftPlayerReport.builder()
                            .playerId(currentPlayer.getId())
                            .playerName(currentPlayer.getUsername())
                            .version(1)
                            .ymdStamp(TimeUtil.getDayBegin().getTime())
                            .recharge(0l)
                            .income(incomel)
                            .bingo(0l)
                            .withdrawal(0l)
                            .rebate(0l)
                            .superTree(currentPlayer.getSuperTree())
                            .step(currentPlayer.getVipRank())
                            .invest(0l).build();
                    nftPlayerReportService.mstatis(currentPlayer, playerReport);

                    // Rebates are worked out only after the player's own credit has been stored.
                    investBack(currentPlayer,incomel,commissionStrategies,planPlayer,systemConfig);
                    break;
                }else {
                    currentPlayer=basePlayerService.findByIdNoCache(currentPlayer.getId());
                }
            }
            return true;
        }
        return false;

    }
    /**
     * Compounding settlement. It needs no stop flag, because nothing here ends the order.
     */
    private boolean income2(NftPlanPlayer planPlayer, long incomel, BallSystemConfig systemConfig) {
        NftPlanPlayer edit = NftPlanPlayer.builder().build();
        //第二天备注
        long next = 86400000;
        edit.setInvestNext(planPlayer.getInvestNext() + next);
        edit.setId(planPlayer.getId());
        boolean actived=false;
        if(planPlayer.getActivationNeed() == 1){
             actived =  basePlayerService.checkLastActiveCode(planPlayer.getPlayerId(),systemConfig.getActivationDay()==null?1:systemConfig.getActivationDay(),planPlayer.getInvestNext());
            if (actived) {
                edit.setMoneyIncome(incomel + planPlayer.getMoneyIncome());
            }
        }else {
            edit.setMoneyIncome(incomel + planPlayer.getMoneyIncome());
        }
        // Unlike income1 and income3, there is no phase rollover here. moneyIncome only
        // accumulates, and settleDay adds it to money when autoInvest is 1.
        Boolean isSucc = edit(edit);

        // Returns false without logging, unlike income1 and income3.
        if(!actived&&planPlayer.getActivationNeed() == 1) {
           return false;
        }

        if(isSucc){
            BallPlayer currentPlayer=basePlayerService.findById(planPlayer.getPlayerId());
            NftLoggerPlanIncome loggerPlanIncome = NftLoggerPlanIncome.builder()
                    .playerId(currentPlayer.getId())
                    .playerName(currentPlayer.getUsername())
                    .parentId(currentPlayer.getSuperiorId())
                    .superTree(currentPlayer.getSuperTree())
                    .money(incomel)
                    .orderMoney(planPlayer.getMoney()+planPlayer.getMoneyIncome())
                    .orderNo(planPlayer.getOrderNo())
                    .createdAt(System.currentTimeMillis())
                    .planId(planPlayer.getPlanId())
                    .orderId(planPlayer.getId())
                    .rate(planPlayer.getRate().toString())
                    .fixed(BigDecimalUtil.objToInt(planPlayer.getFixed())+"")
                    .build();
            nftLoggerPlanIncomeService.insert(loggerPlanIncome);

            NftPlayerReport playerReport = NftPlayerReport.builder()
                    .playerId(currentPlayer.getId())
                    .playerName(currentPlayer.getUsername())
                    .version(1)
                    .ymdStamp(TimeUtil.getDayBegin().getTime())
                    .recharge(0l)
                    .income(incomel)
                    .bingo(0l)
                    .withdrawal(0l)
                    .rebate(0l)
                    .superTree(currentPlayer.getSuperTree())
                    .step(currentPlayer.getVipRank())
                    .invest(0l).build();
            nftPlayerReportService.mstatis(currentPlayer, playerReport);
            List<BallCommissionStrategy> commissionStrategies=commissionStrategyService.findByType(2);
            investBack(currentPlayer,incomel,commissionStrategies,planPlayer,systemConfig);

            // The frozenBet credit comes after the income log, the report and the rebates. The
            // orderMoney logged above is money plus the moneyIncome from before this day's income.
            while (true){
                BallPlayer editPlayer= BallPlayer.builder()
                        .frozenBet(currentPlayer.getFrozenBet()+incomel)
                        .lastInvestTime(System.currentTimeMillis())
                        .build();
                editPlayer.setVersion(currentPlayer.getVersion());
                editPlayer.setId(currentPlayer.getId());
                boolean ztf = basePlayerService.editAndClearCache(editPlayer, currentPlayer);
                //结构变更
                if (ztf) {
                    break;
                }else {
                  currentPlayer=basePlayerService.findByIdNoCache(editPlayer.getId());
                }
            }
            return true;
        }
        return false;
    }

    /**
     * 收益账变
     * @param currentPlayer
     * @param income
     * @param commissionStrategies
     */
    private void investBack(BallPlayer currentPlayer, long income, List<BallCommissionStrategy> commissionStrategies,NftPlanPlayer planPlayer,BallSystemConfig systemConfig) {
        //这笔投资的呀打金
        List<CommissionRules> commissionRules = null;
        // Only the first strategy of the list is used. A rules string that fails to parse leaves
        // commissionRules null, and then no rebates are written.
        if(commissionStrategies!=null&&!commissionStrategies.isEmpty()&&commissionStrategies.get(0)!=null){
            BallCommissionStrategy ballCommissionStrategy = commissionStrategies.get(0);
            try {
               commissionRules = JsonUtil.fromJsonToList(ballCommissionStrategy.getRules(), CommissionRules.class);
                // Rules are ordered by ascending level before investBack2 walks them.
                Collections.sort(commissionRules, new Comparator<CommissionRules>() {
                    @Override
                    public int compare(CommissionRules o1, CommissionRules o2) {
                        return o1.getLevel()-o2.getLevel();
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (commissionRules==null) {
            return;
        }
        List<BallBalanceChange> multBalanceChanges=new ArrayList<>();
        // investBack2 also fills multBalanceChanges, which is inserted as a batch below.
        List<BallLoggerBack> ballLoggerBacks = investBack2(currentPlayer, income, commissionRules, commissionStrategies.get(0),multBalanceChanges,planPlayer,systemConfig);
        if (!ballLoggerBacks.isEmpty()) {

            // Both batch inserts catch every exception and only log it, so these failures do not
            // propagate out of settleDay.
            try {
                int i = loggerBackService.insertMult(ballLoggerBacks);
                apiLog.info("{}批量返利插入:{}",planPlayer.getId(),i);
            }catch (Exception e){
                apiLog.warn("批量返利插入失败");
                e.printStackTrace();
            }
        }
        if(!multBalanceChanges.isEmpty()){
            try {
                int i = ballBalanceChangeService.insertMult(multBalanceChanges);
                apiLog.info("{}批量账变插入:{}",planPlayer.getId(),i);
            } catch (Exception e) {
                e.printStackTrace();
                apiLog.warn("批量账变插入失败");
            }
        }
    }

}
