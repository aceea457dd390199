/*
 * Walks through the balance-treasure flow in order. It reads the page, has a purchase refused
 * before agreeing, then agrees and has a wrong password refused. It buys at the tier minimum,
 * after which the page reports the agreement and the room left, and the order is listed under type
 * 2.
 */
package com.evredor.nft.invest;

import static org.assertj.core.api.Assertions.assertThat;

import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dao.NftPlan;
import com.evredor.nft.bean.dto.nft.NftPlanRateConfig;
import com.evredor.nft.utils.JsonUtil;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

/**
 * The balance treasure: plan/yeb, plan/yeb/agree, plan/yeb/buy.
 */
class InvestYebTest extends InvestTestBase {

    @Test
    void buysAfterAgreeing() throws Exception {
        BallPlayer player = newPlayer(null, 100000);
        NftPlan plan = yebPlan();
        NftPlanRateConfig tier = JsonUtil.fromJsonToList(plan.getRateConfig(), NftPlanRateConfig.class).get(0);
        // Buying exactly the tier minimum keeps the amount valid whichever type-2 plan findOne
        // returns.
        String money = String.valueOf(tier.getMin());

        // The page is opened once before agreeing; its answer is not checked.
        post("/player/invest/plan/yeb", player);
        JsonNode before = post("/player/invest/plan/yeb/buy", player, "money", money, "autoInvest", "0", "payPwd", PAY_PWD);
        assertThat(key(before)).isEqualTo("notAgree");
        assertThat(post("/player/invest/plan/yeb/agree", player).path("code").asInt()).isEqualTo(200);
        JsonNode pwd = post("/player/invest/plan/yeb/buy", player, "money", money, "autoInvest", "0", "payPwd", "wrong");
        assertThat(key(pwd)).isEqualTo("payPwdError");
        JsonNode buy = post("/player/invest/plan/yeb/buy", player, "money", money, "autoInvest", "0", "payPwd", PAY_PWD);
        assertThat(buy.path("code").asInt()).isEqualTo(200);
        assertThat(buy.path("data").path("type").asInt()).isEqualTo(2);
        // Tier amounts are in posted units and are stored times 100.
        assertThat(balance(player)).isEqualTo(100000 - tier.getMin() * 100);

        JsonNode yeb = post("/player/invest/plan/yeb", player);
        assertThat(yeb.path("data").path("agree").asInt()).isEqualTo(1);
        // moneyLeft is the tier maximum less the amount bought, in stored units; with min 10 and
        // max 5000 it is 499000.
        assertThat(yeb.path("data").path("moneyLeft").asLong()).isEqualTo((tier.getMax() - tier.getMin()) * 100);
        JsonNode my = post("/player/invest/my", player, "type", "2");
        assertThat(my.path("data").path("totalCount").asInt()).isEqualTo(1);
    }
}
