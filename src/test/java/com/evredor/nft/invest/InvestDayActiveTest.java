/*
 * Checks that the dayActive flag follows an order's activation need. A new player needs nothing,
 * and an order marked with activationNeed 1 makes GET report required 1. An unknown code is
 * refused with activeCodeError. A stored code with status 0 is accepted, and the requirement then
 * reads 0 again.
 */
package com.evredor.nft.invest;

import static org.assertj.core.api.Assertions.assertThat;

import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dao.NftActivationCode;
import com.evredor.nft.bean.dao.NftPlanPlayer;
import com.evredor.nft.player.PlayerTestHelper;
import com.evredor.nft.service.nft.INftActivationCodeService;
import com.evredor.nft.service.nft.INftPlanPlayerService;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * GET and POST /player/invest/dayActive: an order that needs daily activation asks for a code.
 */
class InvestDayActiveTest extends InvestTestBase {
    @Autowired
    INftPlanPlayerService nftPlanPlayerService;
    @Autowired
    INftActivationCodeService activationCodeService;

    @Test
    void activatesWithACode() throws Exception {
        // The balance is in stored units, which are the posted money times 100, so the 200 order
        // below takes 20000 of it.
        BallPlayer player = newPlayer(null, 100000);
        assertThat(get("/player/invest/dayActive", player).path("data").path("required").asInt()).isEqualTo(0);
        String planId = newPlan().getId().toString();
        JsonNode order = post("/player/invest", player, "planId", planId, "id", "0", "money", "200", "days", "30", "autoInvest", "0", "payPwd", PAY_PWD);
        // The need is written into storage directly on a bare entity that carries only
        // activationNeed and the id returned by the invest answer.
        NftPlanPlayer needs = NftPlanPlayer.builder().activationNeed(1).build();
        needs.setId(order.path("data").path("id").asLong());
        nftPlanPlayerService.updateById(needs);

        assertThat(get("/player/invest/dayActive", player).path("data").path("required").asInt()).isEqualTo(1);
        // A freshly generated name matches no stored code, so the POST fails with the
        // activeCodeError key.
        assertThat(key(post("/player/invest/dayActive", player, "activeCode", PlayerTestHelper.newName("no")))).isEqualTo("activeCodeError");
        NftActivationCode code = NftActivationCode.builder().inviteCode(PlayerTestHelper.newName("ac")).status(0).build();
        // The creation time is set one second in the past, so it is earlier than the time of the
        // request that checks the code.
        code.setCreatedAt(System.currentTimeMillis() - 1000);
        activationCodeService.save(code);
        assertThat(post("/player/invest/dayActive", player, "activeCode", code.getInviteCode()).path("code").asInt()).isEqualTo(200);
        assertThat(get("/player/invest/dayActive", player).path("data").path("required").asInt()).isEqualTo(0);
    }
}
