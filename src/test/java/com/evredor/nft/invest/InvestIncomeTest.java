/*
 * Runs one day's settlement on an order and compares balances, rebate records and figures pages
 * with numbers worked out here. strategy supplies the commission rules, and share turns them into
 * the amount that each level receives. The test builds a three-level chain of top, inviter and
 * player, so that both level 1 and level 2 have someone to pay. Whether commission reaches
 * balances at once depends on the strategy and the system config, so the expected values branch on
 * paidNow.
 */
package com.evredor.nft.invest;

import static org.assertj.core.api.Assertions.assertThat;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.evredor.nft.bean.dao.BallCommissionStrategy;
import com.evredor.nft.bean.dao.BallLoggerBack;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dao.BallSystemConfig;
import com.evredor.nft.bean.dao.NftPlanPlayer;
import com.evredor.nft.bean.dto.CommissionRules;
import com.evredor.nft.service.admin.IBallCommissionStrategyService;
import com.evredor.nft.service.admin.IBallLoggerBackService;
import com.evredor.nft.service.admin.IBallSystemConfigService;
import com.evredor.nft.service.nft.INftPlanPlayerService;
import com.evredor.nft.utils.JsonUtil;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Comparator;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The daily settlement of an order: its income goes to the player, and the commission rules pay
 * the inviters a share of it. Then the figures pages show those numbers.
 */
class InvestIncomeTest extends InvestTestBase {
    @Autowired
    INftPlanPlayerService nftPlanPlayerService;
    @Autowired
    IBallCommissionStrategyService commissionStrategyService;
    @Autowired
    IBallLoggerBackService loggerBackService;
    @Autowired
    IBallSystemConfigService systemConfigService;

    /**
     * The strategy the settlement uses (the first of type 2), made when none is stored: 10% to
     * the inviter, 5% to the inviter's inviter.
     */
    BallCommissionStrategy strategy() {
        // A strategy already in the shared database is reused, so every expectation follows
        // whatever rules it holds.
        List<BallCommissionStrategy> list = commissionStrategyService.findByType(2);
        if (list.isEmpty()) {
            commissionStrategyService.save(BallCommissionStrategy.builder().type(2).automaticDistribution(1)
                    .rules("[{\"level\":1,\"commission\":\"10\"},{\"level\":2,\"commission\":\"5\"}]").build());
            // The strategy is read back after saving, so the caller gets the stored row that the
            // settlement will also find.
            list = commissionStrategyService.findByType(2);
        }
        return list.get(0);
    }

    /**
     * The share the k-th ancestor (0 = the player) gets of income under the rules.
     */
    static long share(BallCommissionStrategy strategy, long income, int ancestor) throws Exception {
        // Rules may be stored in any order; sorting them by level makes the walk count ancestors
        // upward.
        List<CommissionRules> rules = JsonUtil.fromJsonToList(strategy.getRules(), CommissionRules.class);
        rules.sort(Comparator.comparingInt(CommissionRules::getLevel));
        // climbed counts only rules above level 0 that pay something, so a rule of zero or below
        // does not use up an ancestor's turn.
        int climbed = 0;
        long self = 0;
        for (CommissionRules rule : rules) {
            double per = Double.parseDouble(rule.getCommission());
            if (per <= 0) {
                continue;
            }
            // The share is a percentage of income cut toward zero. With income 750, a rule of 10
            // gives 75 and a rule of 5 gives 37, since 37.5 is truncated.
            long money = (long) (income * per / 100);
            // Level 0 is the player's own rebate, and several such rules add up in self.
            if (rule.getLevel() == 0) {
                self += money;
                continue;
            }
            climbed++;
            if (climbed == ancestor) {
                return money;
            }
        }
        // Asking for ancestor 0 returns the summed own rebate; an ancestor beyond the last paying
        // rule gets 0.
        return ancestor == 0 ? self : 0;
    }

    @Test
    void settlementPaysIncomeAndCommissionAndFiguresShowIt() throws Exception {
        BallCommissionStrategy strategy = strategy();
        BallSystemConfig systemConfig = systemConfigService.getSystemConfig();
        // Expected balances include commission only when automatic distribution is 1 and the
        // switchRebate flag is 0.
        boolean paidNow = strategy.getAutomaticDistribution() == 1 && systemConfig.getSwitchRebate() == 0;
        // The chain is built from the top down, so each newPlayer call can extend its inviter's
        // superTree.
        BallPlayer top = newPlayer(null, 0);
        BallPlayer inviter = newPlayer(top, 0);
        BallPlayer player = newPlayer(inviter, 100000);
        String planId = newPlan().getId().toString();

        JsonNode order = post("/player/invest", player, "planId", planId, "id", "0", "money", "500", "days", "30", "autoInvest", "0", "payPwd", PAY_PWD);
        // This second order is never settled, which lets the summary show its 30000 as still
        // locked.
        post("/player/invest", player, "planId", planId, "id", "0", "money", "300", "days", "30", "autoInvest", "0", "payPwd", PAY_PWD);
        NftPlanPlayer planPlayer = nftPlanPlayerService.getById(order.path("data").path("id").asLong());
        // stop = true: the day is settled and the order ends, as the daily job does at the end.
        nftPlanPlayerService.settleDay(planPlayer, true);

        // The settled order is 500, stored as 50000, at the tier's rate of 1.5 percent, so income
        // is 50000 * 15 / 1000 = 750.
        long income = 50000 * 15 / 1000;
        long self = share(strategy, income, 0);
        long toInviter = share(strategy, income, 1);
        long toTop = share(strategy, income, 2);
        // The balance is 100000 less both orders (80000) plus the income; with the default rules
        // self is 0, because none of them has level 0.
        assertThat(balance(player)).isEqualTo(100000 - 80000 + income + (paidNow ? self : 0));
        assertThat(balance(inviter)).isEqualTo(paidNow ? toInviter : 0);
        assertThat(balance(top)).isEqualTo(paidNow ? toTop : 0);
        // The rebate record is looked up by the settled order's number and the inviter, and it
        // must exist only when the inviter's share is positive.
        List<BallLoggerBack> backs = loggerBackService.list(new QueryWrapper<BallLoggerBack>().eq("order_no", planPlayer.getOrderNo()).eq("player_id", inviter.getId()));
        assertThat(backs).hasSize(toInviter > 0 ? 1 : 0);
        if (toInviter > 0) {
            assertThat(backs.get(0).getMoney()).isEqualTo(toInviter);
            assertThat(backs.get(0).getFromName()).isEqualTo(player.getUsername());
            assertThat(backs.get(0).getFromStep()).isEqualTo(1);
        }

        // The player's own figures.
        JsonNode log = post("/player/invest/my/detail/log", player, "id", planPlayer.getId().toString());
        assertThat(log.path("data").path("results").path(0).path("money").asLong()).isEqualTo(income);
        JsonNode summary = get("/player/invest/summary", player);
        // totalMoney counts both orders, totalMoneyIncome only the settled one, and totalMoneyLock
        // only the running 300 order.
        assertThat(summary.path("data").path("totalMoney").asLong()).isEqualTo(80000);
        assertThat(summary.path("data").path("totalMoneyIncome").asLong()).isEqualTo(income);
        assertThat(summary.path("data").path("totalMoneyLock").asLong()).isEqualTo(30000);
        // statis adds the player's own rebate when it was paid, while statis2 and statis3 count
        // the income alone.
        assertThat(get("/player/invest/my/statis", player).path("data").path("total").asLong()).isEqualTo(income + (paidNow ? self : 0));
        assertThat(get("/player/invest/my/statis2", player).path("data").path("total").asLong()).isEqualTo(income);
        assertThat(get("/player/invest/my/statis3", player).path("data").path("today").asLong()).isEqualTo(income);
        // my/total reports 50000, the amount of the settled order, and not the 80000 of both
        // orders.
        assertThat(get("/player/invest/my/total", player).path("data").path("totalInvest").asLong()).isEqualTo(50000);
        assertThat(get("/player/invest/my/t2", player).path("data").path("currInvest").asInt()).isEqualTo(1);
        JsonNode items = get("/player/invest/my/statis/items", player);
        assertThat(items.path("data").path(0).path("money").asLong()).isEqualTo(80000);
        assertThat(items.path("data").path(0).path("moneyIncome").asLong()).isEqualTo(income);
        assertThat(post("/player/invest/my/statis", player).path("data").path("values").size()).isEqualTo(7);
        assertThat(get("/player/deposit/logs", player).path("data").path("totalMoney").asLong()).isEqualTo(80000);

        // The inviter's team figures.
        JsonNode friends = get("/player/invest/my/statis/friends", inviter);
        // Both friends figures equal the player's income, because the player is the inviter's only
        // downline.
        assertThat(friends.path("data").path("friends").asLong()).isEqualTo(income);
        assertThat(friends.path("data").path("friendsToday").asLong()).isEqualTo(income);
        JsonNode three = get("/player/invest/my/statis/friends/three", inviter);
        // Entry 0 of three is the direct level and entry 1 the level below. The inviter has one
        // direct friend and nothing under it, while top sees the player at entry 1 with the
        // level-2 share.
        assertThat(three.path("data").path(0).path("friendsCount").asLong()).isEqualTo(1);
        assertThat(three.path("data").path(0).path("todayInvest").asLong()).isEqualTo(1);
        assertThat(three.path("data").path(0).path("total").asLong()).isEqualTo(toInviter);
        assertThat(three.path("data").path(1).path("friendsCount").asLong()).isEqualTo(0);
        JsonNode three2 = get("/player/invest/my/statis/friends/three2", inviter);
        assertThat(three2.path("data").path(0).path("actived").asLong()).isEqualTo(1);
        assertThat(three2.path("data").path(0).path("todayReg").asLong()).isEqualTo(1);
        JsonNode topThree = get("/player/invest/my/statis/friends/three", top);
        assertThat(topThree.path("data").path(1).path("friendsCount").asLong()).isEqualTo(1);
        assertThat(topThree.path("data").path(1).path("total").asLong()).isEqualTo(toTop);
        assertThat(get("/player/invest/my/statis/friends2", inviter).path("code").asInt()).isEqualTo(200);
        JsonNode groupChart = post("/player/invest/friends/statis", inviter);
        assertThat(groupChart.path("data").path("values").size()).isEqualTo(7);
    }
}
