/*
 * Exercises deposits into an order that has been turned into a held one. heldOrder places a tier-0
 * order of 200 and then overwrites its status and range. The first test finds the order in
 * deposit/plans, tries the deposit floor and the pay password, and checks the balance and the
 * logged total. The second test shows that a deposit leaves the plan open to further investing and
 * its tier readable.
 */
package com.evredor.nft.invest;

import static org.assertj.core.api.Assertions.assertThat;

import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dao.NftPlanPlayer;
import com.evredor.nft.service.nft.INftPlanPlayerService;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * /player/deposit: the held orders, adding money to one, the totals.
 */
class InvestDepositTest extends InvestTestBase {
    @Autowired
    INftPlanPlayerService nftPlanPlayerService;

    @Test
    void depositsIntoAHeldOrder() throws Exception {
        BallPlayer player = newPlayer(null, 100000);
        long orderId = heldOrder(player, newPlan().getId().toString());

        // The plan list is fetched without a player token; the loop only needs the held order's id
        // to appear somewhere in data.
        JsonNode plans = post("/player/deposit/plans", null, "type", "1");
        boolean listed = false;
        for (JsonNode item : plans.path("data")) {
            listed |= item.path("id").asLong() == orderId;
        }
        assertThat(listed).isTrue();
        // Money 5 is below the floor of 10 that heldOrder wrote into minMax, so the deposit is
        // refused.
        assertThat(key(post("/player/deposit", player, "planId", String.valueOf(orderId), "money", "5", "payPwd", PAY_PWD))).isEqualTo("betMoneyTooLittle");
        assertThat(key(post("/player/deposit", player, "planId", String.valueOf(orderId), "money", "50", "payPwd", "wrong"))).isEqualTo("payPwdError");
        JsonNode deposit = post("/player/deposit", player, "planId", String.valueOf(orderId), "money", "50", "payPwd", PAY_PWD);
        assertThat(deposit.path("code").asInt()).isEqualTo(200);
        // Posted money is stored times 100, so 100000 minus the 200 order (20000) minus the 50
        // deposit (5000) leaves 75000.
        assertThat(balance(player)).isEqualTo(100000 - 20000 - 5000);
        JsonNode logs = get("/player/deposit/logs", player);
        // The logged total counts the order's original 20000 plus the 5000 deposit.
        assertThat(logs.path("data").path("totalMoney").asLong()).isEqualTo(25000);
    }

    @Test
    void investsAndShowsTheTierAfterADeposit() throws Exception {
        BallPlayer player = newPlayer(null, 100000);
        String planId = newPlan().getId().toString();
        long orderId = heldOrder(player, planId);
        assertThat(post("/player/deposit", player, "planId", String.valueOf(orderId), "money", "50", "payPwd", PAY_PWD).path("code").asInt()).isEqualTo(200);
        // A new order in the same tier must still succeed after the first one was held and topped
        // up.
        JsonNode again = post("/player/invest", player, "planId", planId, "id", "0", "money", "200", "days", "30", "autoInvest", "0", "payPwd", PAY_PWD);
        assertThat(again.path("code").asInt()).isEqualTo(200);
        assertThat(get("/player/invest/item", player, "planId", planId, "id", "0").path("code").asInt()).isEqualTo(200);
    }

    /**
     * An order of the plan's tier 0 that is held: ended, with the amounts it takes.
     */
    private long heldOrder(BallPlayer player, String planId) throws Exception {
        JsonNode order = post("/player/invest", player, "planId", planId, "id", "0", "money", "200", "days", "30", "autoInvest", "0", "payPwd", PAY_PWD);
        // Status 1 and the range 10-1000 replace the fresh order's values, and the deposit checks
        // depend on the lower bound of 10.
        NftPlanPlayer held = NftPlanPlayer.builder().status(1).minMax("10-1000").build();
        held.setId(order.path("data").path("id").asLong());
        nftPlanPlayerService.updateById(held);
        return held.getId();
    }
}
