/*
 * Drives the hidden maintenance endpoints under /test/hidden over HTTP and checks each result in
 * the database and in the admin lists. The invest helper creates a new 30-day plan and a 500
 * investment for a new player, and every test starts from such an order. Each keyed endpoint is
 * first called with a wrong key or with no key, and must answer "fail"; it is then called with its
 * own key. Per the comment in the activation test, each key answers only once in 10 seconds. That
 * test replaces the controller's request map with an empty one so it can use the same key a second
 * time.
 */
package com.evredor.nft.admin;

import static org.assertj.core.api.Assertions.assertThat;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.evredor.nft.bean.dao.BallCommissionStrategy;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dao.BallSystemConfig;
import com.evredor.nft.bean.dao.NftActivationCode;
import com.evredor.nft.bean.dao.NftPlan;
import com.evredor.nft.bean.dao.NftPlanPlayer;
import com.evredor.nft.bean.dto.nft.NftPlanRateConfig;
import com.evredor.nft.controller.Test2Controller;
import com.evredor.nft.player.PlayerTestHelper;
import com.evredor.nft.service.admin.IBallCommissionStrategyService;
import com.evredor.nft.service.admin.IBallSystemConfigService;
import com.evredor.nft.service.nft.INftActivationCodeService;
import com.evredor.nft.service.nft.INftPlanPlayerService;
import com.evredor.nft.service.nft.INftPlanService;
import com.evredor.nft.utils.JsonUtil;
import com.evredor.nft.utils.TimeUtil;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * The hidden jobs under /test/hidden: the daily income settlement (its commission logs shown on
 * /ball/nft/inverts/back), an order's repair, the plan ids' fix, clearing a day's activation and
 * the report notice.
 */
class HiddenJobsTest extends AdminTestBase {
    @Autowired
    INftPlanPlayerService nftPlanPlayerService;
    @Autowired
    INftPlanService nftPlanService;
    @Autowired
    IBallCommissionStrategyService commissionStrategyService;
    @Autowired
    IBallSystemConfigService systemConfigService;
    @Autowired
    INftActivationCodeService activationCodeService;
    /**
     * Injected only so that its requestMap field can be replaced through reflection in the
     * activation test.
     */
    @Autowired
    Test2Controller test2Controller;

    /**
     * A running order of 500 on a new 30-day plan at 1.5 a day; the order's id.
     */
    NftPlanPlayer invest(BallPlayer player) throws Exception {
        // Each call posts a new plan through the admin endpoint and reads the plan's id from
        // data.id. The order is then placed on that 30-day, 1.5-a-day plan.
        String planId = postJson("/ball/nft/plan/add", AdminPlanTest.plan(PlayerTestHelper.newName("ph"), 30, 1.5))
                .path("data").path("id").asText();
        // Pays 500 with the pay password and auto-invest off. Balances and incomes are read back
        // in hundredths, so this order counts as 50000 and the player keeps 50000 of its 100000.
        long id = post("/player/invest", player, "planId", planId, "id", "0", "money", "500", "days", "30",
                "autoInvest", "0", "payPwd", PAY_PWD).path("data").path("id").asLong();
        // Re-read from the database so the caller gets the stored order, including its order
        // number.
        return nftPlanPlayerService.getById(id);
    }

    @Test
    void dailyIncomeIsSettledOnceWithItsKeyAndCommissionsAreListed() throws Exception {
        // Makes sure a type-2 commission strategy exists, paying 10 at level 1 and 5 at level 2.
        // An existing strategy is left unchanged, so the test reads its settings back instead of
        // assuming them.
        if (commissionStrategyService.findByType(2).isEmpty()) {
            commissionStrategyService.save(BallCommissionStrategy.builder().type(2).automaticDistribution(1)
                    .rules("[{\"level\":1,\"commission\":\"10\"},{\"level\":2,\"commission\":\"5\"}]").build());
        }
        BallCommissionStrategy strategy = commissionStrategyService.findByType(2).get(0);
        BallSystemConfig systemConfig = systemConfigService.getSystemConfig();
        // Commission is credited to the inviter's balance right away only when the strategy
        // distributes automatically and the system's rebate switch is 0. Otherwise it is only
        // logged. This flag decides both the expected balance and the backme count.
        boolean paidNow = strategy.getAutomaticDistribution() == 1 && systemConfig.getSwitchRebate() == 0;
        // The inviter starts at 0, so its balance afterwards equals exactly the commission paid,
        // if any.
        BallPlayer inviter = newPlayer(null, 0);
        BallPlayer player = newPlayer(inviter, 100000);
        NftPlanPlayer order = invest(player);

        // The wrong key is refused. The right key answers 200, and the immediate repeat with the
        // same key answers "fail", so the income checked below is a single day's.
        assertThat(get("/test/hidden/10001", "queryKey", "wrong").path("msg").asText()).isEqualTo("fail");
        assertThat(get("/test/hidden/10001", "queryKey", "QUERY_KEY_PLACEHOLDER_1").path("code").asInt()).isEqualTo(200);
        assertThat(get("/test/hidden/10001", "queryKey", "QUERY_KEY_PLACEHOLDER_1").path("msg").asText()).isEqualTo("fail");

        // One day at 1.5% of 50000: 50000 × 15 = 750000, divided by 1000 gives 750. Multiplying
        // before dividing keeps the integer result exact.
        long income = 50000 * 15 / 1000;
        assertThat(nftPlanPlayerService.getById(order.getId()).getMoneyIncome()).isEqualTo(income);
        // The player started at 100000 and paid 50000, so its balance is at least 50000 plus the
        // day's 750.
        assertThat(balance(player)).isGreaterThanOrEqualTo(50000 + income);
        // Lists the order's daily detail rows; the first row holds the settled day's income.
        JsonNode details = call(org.springframework.http.HttpMethod.PUT, "/ball/nft/plan/list", null, "id", order.getId().toString());
        assertThat(details.path("data").path("results").path(0).path("money").asLong()).isEqualTo(income);

        // Filtered by order and inviter, there is exactly one commission log, and it names the
        // investor as its source.
        JsonNode backs = post("/ball/nft/inverts/back", null, "orderNo", order.getOrderNo(), "playerId", inviter.getId().toString()).path("data");
        assertThat(backs.path("totalCount").asInt()).isEqualTo(1);
        long commission = backs.path("results").path(0).path("money").asLong();
        assertThat(commission).isPositive();
        assertThat(backs.path("results").path(0).path("fromName").asText()).isEqualTo(player.getUsername());
        assertThat(balance(inviter)).isEqualTo(paidNow ? commission : 0);
        List<List<String>> sheet = sheet(get("/ball/nft/inverts/back", "orderNo", order.getOrderNo()));
        // The export has a header row plus one row per commission log of the order. The rows are
        // counted here without the player filter.
        assertThat(sheet.size()).isEqualTo(1 + post("/ball/nft/inverts/back", null, "orderNo", order.getOrderNo()).path("data").path("totalCount").asInt());
        // The order number column is located by its header name, not by its position.
        assertThat(sheet.get(1).get(sheet.get(0).indexOf("orderNo"))).isEqualTo(order.getOrderNo());
        // backme lists only the commissions actually paid: one when they are paid right away,
        // otherwise none.
        int paid = post("/ball/nft/inverts/backme", null, "orderNo", order.getOrderNo(), "playerId", inviter.getId().toString()).path("data").path("totalCount").asInt();
        assertThat(paid).isEqualTo(paidNow ? 1 : 0);
        assertThat(sheet(get("/ball/nft/inverts/backme", "orderNo", order.getOrderNo(), "playerId", inviter.getId().toString()))).hasSize(1 + paid);
    }

    @Test
    void orderIsRepairedOnceADayAndPlanIdsAreFixed() throws Exception {
        BallPlayer player = newPlayer(null, 100000);
        NftPlanPlayer order = invest(player);
        // Today's date as TimeUtil formats it; this is the day whose settlement is repaired.
        String ymd = TimeUtil.longToStringYmd(System.currentTimeMillis());
        assertThat(get("/test/hidden/20001", "queryKey", "wrong", "orderNo", order.getOrderNo(), "ymd", ymd).path("msg").asText()).isEqualTo("fail");
        assertThat(get("/test/hidden/20001", "queryKey", "QUERY_KEY_PLACEHOLDER_2", "orderNo", order.getOrderNo(), "ymd", ymd).path("code").asInt()).isEqualTo(200);
        // One repair credits one day: 750 on the order, and exactly 50000 + 750 in the balance.
        assertThat(nftPlanPlayerService.getById(order.getId()).getMoneyIncome()).isEqualTo(750);
        assertThat(balance(player)).isEqualTo(50000 + 750);

        // fixedId sets every running type-1 order's tier by its days in the general plan
        // (findOne(1)); an order whose days that plan lacks makes an empty update, which fails. The
        // tests' plans all have a 30-day tier.
        NftPlan general = nftPlanService.findOne(1);
        // Holds the id of the general plan's 30-day entry. If several entries have 30 days the
        // last one wins, and if none has 30 days it stays null.
        Integer tier = null;
        for (NftPlanRateConfig config : JsonUtil.fromJsonToList(general.getRateConfig(), NftPlanRateConfig.class)) {
            if (config.getDays() == 30) {
                tier = config.getId();
            }
        }
        // Moves the order to itemId 99 so that the fix has a tier to put back.
        NftPlanPlayer moved = NftPlanPlayer.builder().itemId(99).build();
        moved.setId(order.getId());
        nftPlanPlayerService.edit(moved);
        assertThat(get("/test/hidden/20002", "queryKey", "wrong").path("msg").asText()).isEqualTo("fail");
        assertThat(get("/test/hidden/20002", "queryKey", "QUERY_KEY_PLACEHOLDER_3").path("code").asInt()).isEqualTo(200);
        // The fix returns the order to the general plan's 30-day tier, which matches the order's
        // 30 days.
        assertThat(nftPlanPlayerService.getById(order.getId()).getItemId()).isEqualTo(tier);
    }

    @Test
    void dayActivationIsClearedAndTheReportAnswers() throws Exception {
        BallPlayer player = newPlayer(null, 100000);
        // Only the id and activationNeed are set, which flags the invested order as needing daily
        // activation.
        NftPlanPlayer needs = NftPlanPlayer.builder().activationNeed(1).build();
        needs.setId(invest(player).getId());
        nftPlanPlayerService.updateById(needs);
        NftActivationCode code = NftActivationCode.builder().inviteCode(PlayerTestHelper.newName("ac")).status(0).build();
        code.setCreatedAt(System.currentTimeMillis() - 1000);
        activationCodeService.save(code);
        // Activates today with an unused code (status 0); after this, no activation is required.
        post("/player/invest/dayActive", player, "activeCode", code.getInviteCode());
        assertThat(call(org.springframework.http.HttpMethod.GET, "/player/invest/dayActive", player).path("data").path("required").asInt()).isEqualTo(0);
        // Without a queryKey the report is refused.
        assertThat(get("/test/hidden/10004", "username", player.getUsername()).path("msg").asText()).isEqualTo("fail");
        // Uses the right key with a username that no player has.
        assertThat(get("/test/hidden/10004", "queryKey", "QUERY_KEY_PLACEHOLDER_4", "username", "nobody" + player.getId()).path("msg").asText()).isEqualTo("user not found");
        // each key answers once in 10 seconds
        ReflectionTestUtils.setField(test2Controller, "requestMap", new HashMap<>());
        assertThat(get("/test/hidden/10004", "queryKey", "QUERY_KEY_PLACEHOLDER_4", "username", player.getUsername()).path("code").asInt()).isEqualTo(200);
        // Clearing the day's activation makes activation required again.
        assertThat(call(org.springframework.http.HttpMethod.GET, "/player/invest/dayActive", player).path("data").path("required").asInt()).isEqualTo(1);

        // The report notice is called with no key and no parameters, and answers 200.
        assertThat(get("/test/hidden/10005").path("code").asInt()).isEqualTo(200);
    }
}
