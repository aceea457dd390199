/*
 * Reads the plan pages for a new player and a new plan. The plan is found in the plan list, and
 * its first tier is parsed from the rateConfig text; the anonymous pages are only checked to
 * answer. After one investment of 200 in tier 0, the item, pre and apply pages are checked.
 * yebPlan() then sets up what plan/yeb reports.
 */
package com.evredor.nft.invest;

import static org.assertj.core.api.Assertions.assertThat;

import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dao.NftPlan;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

/**
 * The plan pages: plans, plans/testing, plan, plan/yeb, item, pre, apply, ranking.
 */
class InvestBrowseTest extends InvestTestBase {

    @Test
    void browsesPlansAndTiers() throws Exception {
        BallPlayer player = newPlayer(null, 100000);
        NftPlan plan = newPlan();
        String planId = plan.getId().toString();

        JsonNode plans = post("/player/invest/plans", player);
        boolean listed = false;
        for (JsonNode item : plans.path("data")) {
            if (item.path("id").asLong() == plan.getId()) {
                listed = true;
                // rateConfig arrives as JSON text inside the JSON reply, so it is parsed a second
                // time; path(0) is the first tier.
                JsonNode tier = om.readTree(item.path("rateConfig").asText()).path(0);
                assertThat(tier.path("buy").asInt()).isEqualTo(1);
                assertThat(tier.path("current").asInt()).isEqualTo(0);
            }
        }
        assertThat(listed).isTrue();
        // These pages are called with no player and only have to answer code 200.
        assertThat(post("/player/invest/plans/testing", null).path("code").asInt()).isEqualTo(200);
        assertThat(post("/player/invest/plan", null).path("code").asInt()).isEqualTo(200);
        assertThat(get("/player/invest/ranking", null).path("data").isArray()).isTrue();

        post("/player/invest", player, "planId", planId, "id", "0", "money", "200", "days", "30", "autoInvest", "0", "payPwd", PAY_PWD);
        JsonNode item = get("/player/invest/item", player, "planId", planId, "id", "0");
        // After the one investment, the tier reports total 10 and current 9.
        assertThat(item.path("data").path("total").asInt()).isEqualTo(10);
        assertThat(item.path("data").path("current").asInt()).isEqualTo(9);
        JsonNode pre = get("/player/invest/pre", player, "planId", planId, "id", "0");
        assertThat(pre.path("data").path("inDays").asInt()).isEqualTo(1);
        assertThat(pre.path("data").path("groups").asInt()).isEqualTo(1);

        // The first apply files an application with status 0, and asking again while it is pending
        // answers planApplying.
        JsonNode apply = get("/player/invest/apply", player, "planId", planId, "id", "0");
        assertThat(apply.path("data").path("status").asInt()).isEqualTo(0);
        assertThat(key(get("/player/invest/apply", player, "planId", planId, "id", "0"))).isEqualTo("planApplying");

        yebPlan();
        JsonNode yeb = post("/player/invest/plan/yeb", player);
        assertThat(yeb.path("data").path("type").asInt()).isEqualTo(2);
        assertThat(yeb.path("data").path("agree").asInt()).isEqualTo(0);
    }
}
