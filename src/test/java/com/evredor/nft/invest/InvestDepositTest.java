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
        String planId = newPlan().getId().toString();
        JsonNode order = post("/player/invest", player, "planId", planId, "id", "0", "money", "200", "days", "30", "autoInvest", "0", "payPwd", PAY_PWD);
        long orderId = order.path("data").path("id").asLong();
        // A held order: ended, with the amounts it takes.
        NftPlanPlayer held = NftPlanPlayer.builder().status(1).minMax("10-1000").build();
        held.setId(orderId);
        nftPlanPlayerService.updateById(held);

        JsonNode plans = post("/player/deposit/plans", null, "type", "1");
        boolean listed = false;
        for (JsonNode item : plans.path("data")) {
            listed |= item.path("id").asLong() == orderId;
        }
        assertThat(listed).isTrue();
        assertThat(key(post("/player/deposit", player, "planId", String.valueOf(orderId), "money", "5", "payPwd", PAY_PWD))).isEqualTo("betMoneyTooLittle");
        assertThat(key(post("/player/deposit", player, "planId", String.valueOf(orderId), "money", "50", "payPwd", "wrong"))).isEqualTo("payPwdError");
        JsonNode deposit = post("/player/deposit", player, "planId", String.valueOf(orderId), "money", "50", "payPwd", PAY_PWD);
        assertThat(deposit.path("code").asInt()).isEqualTo(200);
        assertThat(balance(player)).isEqualTo(100000 - 20000 - 5000);
        JsonNode logs = get("/player/deposit/logs", player);
        assertThat(logs.path("data").path("totalMoney").asLong()).isEqualTo(25000);
    }
}
