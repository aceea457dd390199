/*
 * Drives orders through the player endpoints and checks the balance after each step. The first
 * test places two orders, lists them, reads one and stops it, and the money comes back. The second
 * tries each refusal in turn and shows that none of them moved the balance. The last two append
 * combination tiers to a plan's rateConfig, store the matching unlock rows for the player, and
 * then list and buy those tiers.
 */
package com.evredor.nft.invest;

import static org.assertj.core.api.Assertions.assertThat;

import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dao.NftPlan;
import com.evredor.nft.bean.dao.NftPlanItem;
import com.evredor.nft.service.nft.uni.NftPlanItemService;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * POST /player/invest, my, my/detail, my/stop: the balance moves into the orders and back.
 */
class InvestOrderTest extends InvestTestBase {
    @Autowired
    NftPlanItemService nftPlanItemService;

    @Test
    void investTwiceListAndStopOne() throws Exception {
        BallPlayer player = newPlayer(null, 100000);
        NftPlan plan = newPlan();
        String planId = plan.getId().toString();

        JsonNode first = post("/player/invest", player, "planId", planId, "id", "0", "money", "500", "days", "30", "autoInvest", "0", "payPwd", PAY_PWD);
        JsonNode second = post("/player/invest", player, "planId", planId, "id", "0", "money", "300", "days", "30", "autoInvest", "0", "payPwd", PAY_PWD);
        assertThat(first.path("code").asInt()).isEqualTo(200);
        assertThat(second.path("code").asInt()).isEqualTo(200);
        // Posted money is stored times 100, so 500 and 300 take 50000 and 30000 out of 100000.
        assertThat(balance(player)).isEqualTo(100000 - 50000 - 30000);

        JsonNode my = post("/player/invest/my", player, "pageNo", "1", "pageSize", "10");
        assertThat(my.path("data").path("totalCount").asInt()).isEqualTo(2);
        // Entry 0 is the 300 order that was placed last, so the list comes newest first.
        assertThat(my.path("data").path("results").path(0).path("money").asLong()).isEqualTo(30000);
        assertThat(my.path("data").path("results").path(0).path("plan").path("name").asText()).isEqualTo(plan.getName());

        long secondId = second.path("data").path("id").asLong();
        JsonNode detail = post("/player/invest/my/detail", player, "id", String.valueOf(secondId));
        assertThat(detail.path("data").path("orderNo").asText()).isEqualTo(second.path("data").path("orderNo").asText());

        // Stopping returns the 300 order's 30000 to the balance, leaving only the first order's
        // 50000 taken.
        JsonNode stop = post("/player/invest/my/stop", player, "id", String.valueOf(secondId), "payPwd", PAY_PWD);
        assertThat(stop.path("code").asInt()).isEqualTo(200);
        assertThat(balance(player)).isEqualTo(100000 - 50000);
        JsonNode running = post("/player/invest/my", player, "status", "0");
        assertThat(running.path("data").path("totalCount").asInt()).isEqualTo(1);
        // The remaining 500 order is still counted in frozenBet as 50000.
        assertThat(basePlayerService.findByIdNoCache(player.getId()).getFrozenBet()).isEqualTo(50000);
    }

    @Test
    void limitsPasswordAndBalanceAreChecked() throws Exception {
        BallPlayer player = newPlayer(null, 20000);
        String planId = newPlan().getId().toString();

        // The tier accepts 100 to 10000, so 50 is too little and 20000 is too much.
        JsonNode little = post("/player/invest", player, "planId", planId, "id", "0", "money", "50", "days", "30", "autoInvest", "0", "payPwd", PAY_PWD);
        assertThat(key(little)).isEqualTo("betMoneyTooLittle");
        JsonNode much = post("/player/invest", player, "planId", planId, "id", "0", "money", "20000", "days", "30", "autoInvest", "0", "payPwd", PAY_PWD);
        assertThat(key(much)).isEqualTo("betMoneyTooMuch");
        // 150 is within the limits and affordable, so only the wrong password can fail it.
        JsonNode pwd = post("/player/invest", player, "planId", planId, "id", "0", "money", "150", "days", "30", "autoInvest", "0", "payPwd", "wrong");
        assertThat(key(pwd)).isEqualTo("payPwdError");
        // 300 is within the tier but needs 30000 against a balance of 20000.
        JsonNode poor = post("/player/invest", player, "planId", planId, "id", "0", "money", "300", "days", "30", "autoInvest", "0", "payPwd", PAY_PWD);
        assertThat(key(poor)).isEqualTo("balanceNotEnough");
        NftPlan closed = newPlan();
        closed.setStatus(0);
        nftPlanService.updateById(closed);
        JsonNode disabled = post("/player/invest", player, "planId", closed.getId().toString(), "id", "0", "money", "150", "days", "30", "autoInvest", "0", "payPwd", PAY_PWD);
        assertThat(key(disabled)).isEqualTo("planDisabled");
        // None of the refused calls may have touched the balance.
        assertThat(balance(player)).isEqualTo(20000);
        // Id -1 is no order of this player; the answer carries a plain msg rather than an error
        // key in data.
        JsonNode stopOther = post("/player/invest/my/stop", player, "id", "-1", "payPwd", PAY_PWD);
        assertThat(stopOther.path("msg").asText()).isEqualTo("not your id");
    }

    @Test
    void buyingACombinationTierStampsThePlayersUnlock() throws Exception {
        BallPlayer player = newPlayer(null, 100000);
        NftPlan plan = newPlan();
        // Tier 1 is appended after tier 0 by replacing the list's closing brace and bracket; its
        // ids value 0,1 is the same string as the unlock row's item.
        plan.setRateConfig(plan.getRateConfig().replace("}]", "},{\"id\":1,\"ids\":\"0,1\",\"activeDay\":0,\"days\":30,\"rate\":1.5,"
                + "\"fixed\":0,\"min\":100,\"max\":10000,\"validTime\":0,\"show\":1,\"showAuto\":1,\"sold\":0,\"maxInvest\":1,\"sort\":2,\"lock\":0,\"testing\":1}]"));
        nftPlanService.updateById(plan);
        // The unlock row is stored before the order, so its createdAt can be compared after the
        // purchase.
        NftPlanItem unlock = nftPlanItemService.insert(NftPlanItem.builder().item("0,1").playerId(player.getId()).build());

        JsonNode order = post("/player/invest", player, "planId", plan.getId().toString(), "id", "1", "money", "200", "days", "30", "autoInvest", "0", "payPwd", PAY_PWD);
        assertThat(order.path("code").asInt()).isEqualTo(200);
        // Buying the tier must rewrite the unlock row's createdAt with a later time.
        assertThat(nftPlanItemService.getById(unlock.getId()).getCreatedAt()).isGreaterThan(unlock.getCreatedAt());
    }

    @Test
    void unlockedCombinationTiersWithoutBanAreListedAndBought() throws Exception {
        BallPlayer player = newPlayer(null, 100000);
        NftPlan plan = newPlan();
        String tiers = "";
        // Two tiers are built, with ids 1 and 2 and ids values 0,1 and 0,2, and each gets an
        // unlock row for the player whose item equals those ids.
        for (int id = 1; id <= 2; id++) {
            tiers += ",{\"id\":" + id + ",\"ids\":\"0," + id + "\",\"activeDay\":0,\"days\":30,\"rate\":1.5,\"fixed\":0,\"min\":100,"
                    + "\"max\":10000,\"validTime\":0,\"show\":1,\"showAuto\":1,\"sold\":0,\"maxInvest\":1,\"sort\":2,\"lock\":0,\"testing\":1}";
            nftPlanItemService.insert(NftPlanItem.builder().item("0," + id).playerId(player.getId()).build());
        }
        // Each extra tier starts with a comma, so it lands inside the JSON list after tier 0.
        plan.setRateConfig(plan.getRateConfig().replace("}]", "}" + tiers + "]"));
        nftPlanService.updateById(plan);

        // Listing plans must succeed with several unlocked combination tiers in place, before one
        // of them is bought.
        assertThat(post("/player/invest/plans", player).path("code").asInt()).isEqualTo(200);
        JsonNode order = post("/player/invest", player, "planId", plan.getId().toString(), "id", "1", "money", "200", "days", "30", "autoInvest", "0", "payPwd", PAY_PWD);
        assertThat(order.path("code").asInt()).isEqualTo(200);
    }
}
