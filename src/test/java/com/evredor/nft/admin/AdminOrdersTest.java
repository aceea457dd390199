/*
 * Drives the admin order endpoints over HTTP against the real services. A player invests in a
 * fresh plan, the admin lists, exports and cancels, and the balance is checked after each step.
 * Money is sent in whole units but balances are kept at 100 per unit, so 500 becomes 50000. The
 * second test covers the balance-treasure plan, whose orders are cancelled through two edit
 * endpoints depending on their status.
 */
package com.evredor.nft.admin;

import static org.assertj.core.api.Assertions.assertThat;

import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dao.NftPlan;
import com.evredor.nft.bean.dao.NftPlanPlayer;
import com.evredor.nft.player.PlayerTestHelper;
import com.evredor.nft.service.nft.INftPlanPlayerService;
import com.evredor.nft.service.nft.INftPlanService;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The players' orders as the admin sees them: list, export, cancel; the balance-treasure orders.
 */
class AdminOrdersTest extends AdminTestBase {
    @Autowired
    INftPlanPlayerService nftPlanPlayerService;
    @Autowired
    INftPlanService nftPlanService;

    @Test
    void ordersAreListedExportedAndCancelled() throws Exception {
        String planId = postJson("/ball/nft/plan/add", AdminPlanTest.plan(PlayerTestHelper.newName("po"), 30, 1.5))
                .path("data").path("id").asText();
        BallPlayer player = newPlayer(null, 100000);
        // Two orders on the same 30-day tier: 500 and 300, i.e. 50000 and 30000 in stored units.
        String first = post("/player/invest", player, "planId", planId, "id", "0", "money", "500", "days", "30",
                "autoInvest", "0", "payPwd", PAY_PWD).path("data").path("orderNo").asText();
        JsonNode second = post("/player/invest", player, "planId", planId, "id", "0", "money", "300", "days", "30",
                "autoInvest", "0", "payPwd", PAY_PWD).path("data");
        // 100000 - 50000 - 30000 = 20000 is left after both orders.
        assertThat(balance(player)).isEqualTo(100000 - 80000);

        JsonNode list = post("/ball/nft/plan/list", null, "playerName", player.getUsername()).path("data");
        assertThat(list.path("totalCount").asInt()).isEqualTo(2);
        // The list puts the newer order first, so the first order sits at index 1.
        assertThat(list.path("results").path(1).path("orderNo").asText()).isEqualTo(first);

        List<List<String>> sheet = sheet(get("/ball/nft/plan/list", "playerName", player.getUsername()));
        // The header line plus the two orders.
        assertThat(sheet).hasSize(3);
        // Columns are found by header name, so their place in the export may change without
        // breaking the test.
        int orderNo = sheet.get(0).indexOf("orderNo");
        int money = sheet.get(0).indexOf("money");
        assertThat(sheet.get(2).get(orderNo)).isEqualTo(first);
        // Row 2 is the first order; its money column holds the stored amount 50000, not 500.
        assertThat(Double.parseDouble(sheet.get(2).get(money))).isEqualTo(50000);

        // An order on the tier: it can't be deleted.
        assertThat(get("/ball/nft/plan/status", "id", planId, "days", "30").path("code").asInt()).isEqualTo(103);

        // Cancelling the 300 order sets status 2 and refunds 30000, leaving 100000 - 50000.
        assertThat(post("/ball/nft/plan/cancel", null, "id", second.path("id").asText()).path("code").asInt()).isEqualTo(200);
        assertThat(nftPlanPlayerService.getById(second.path("id").asLong()).getStatus()).isEqualTo(2);
        assertThat(balance(player)).isEqualTo(100000 - 50000);
    }

    @Test
    void balanceTreasureOrdersAreCancelled() throws Exception {
        // Reuses the open type-2 plan if there is one.
        yebPlan();
        BallPlayer player = newPlayer(null, 100000);
        // The player opens the balance-treasure page and agrees before buying.
        post("/player/invest/plan/yeb", player);
        post("/player/invest/plan/yeb/agree", player);
        JsonNode running = post("/player/invest/plan/yeb/buy", player, "money", "100", "autoInvest", "0", "payPwd", PAY_PWD).path("data");
        // A fresh buy comes back with type 2, and 100 takes 10000 from the balance.
        assertThat(running.path("type").asInt()).isEqualTo(2);
        assertThat(balance(player)).isEqualTo(100000 - 10000);

        // A running order is cancelled by the GET; the POST takes only orders waiting to stop.
        assertThat(post("/ball/nft/plan/yeb/edit", null, "id", running.path("id").asText()).path("msg").asText()).isEqualTo("order status error");
        assertThat(get("/ball/nft/plan/yeb/edit", "id", running.path("id").asText()).path("code").asInt()).isEqualTo(200);
        assertThat(balance(player)).isEqualTo(100000);

        JsonNode waiting = post("/player/invest/plan/yeb/buy", player, "money", "100", "autoInvest", "0", "payPwd", PAY_PWD).path("data");
        // Status 3 is written directly, making this an order waiting to stop, which the POST edit
        // accepts.
        NftPlanPlayer stop = NftPlanPlayer.builder().status(3).build();
        stop.setId(waiting.path("id").asLong());
        nftPlanPlayerService.edit(stop);
        JsonNode yeb = post("/ball/nft/plan/yeb", null, "playerName", player.getUsername()).path("data");
        assertThat(yeb.path("totalCount").asInt()).isEqualTo(1);
        // Editing the waiting order sets status 1 and refunds it, so the balance is back to
        // 100000.
        assertThat(post("/ball/nft/plan/yeb/edit", null, "id", waiting.path("id").asText()).path("code").asInt()).isEqualTo(200);
        assertThat(nftPlanPlayerService.getById(waiting.path("id").asLong()).getStatus()).isEqualTo(1);
        assertThat(balance(player)).isEqualTo(100000);
    }

    /**
     * The balance-treasure plan (type 2) the service picks, added by the admin when none is open.
     */
    void yebPlan() throws Exception {
        // findOne(2) is the plan the service picks for type 2, so a second one is not added.
        if (nftPlanService.findOne(2) != null) {
            return;
        }
        Map<String, Object> plan = AdminPlanTest.plan(PlayerTestHelper.newName("py"), 1, 0.5);
        plan.put("type", 2);
        postJson("/ball/nft/plan/add", plan);
    }
}
