/*
 * Walks a plan tier that needs an application, from refusal to investment. The test adds apply:1
 * next to testing:1 in the plan's rateConfig text, so it relies on that text holding "testing":1.
 * Investing is refused with planApply until GET /player/invest/apply files an application, and
 * then with planApplying while it waits. An admin token from PlayerTestHelper passes it with
 * status 1 at /ball/nft/apply/edit. After that, the application reads planApplyed and the
 * investment goes through.
 */
package com.evredor.nft.invest;

import static org.assertj.core.api.Assertions.assertThat;

import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dao.NftPlan;
import com.evredor.nft.player.PlayerTestHelper;
import com.evredor.nft.service.admin.BallAdminService;
import com.evredor.nft.utils.RedisUtil;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;

/**
 * A tier that needs an application: GET /player/invest/apply, the review at /ball/nft/apply/edit,
 * then the investment.
 */
class InvestApplyTest extends InvestTestBase {
    @Autowired
    BallAdminService adminService;
    @Autowired
    RedisUtil redisUtil;

    @Test
    void investsOnceTheApplicationPasses() throws Exception {
        BallPlayer player = newPlayer(null, 100000);
        NftPlan plan = newPlan();
        plan.setRateConfig(plan.getRateConfig().replace("\"testing\":1", "\"testing\":1,\"apply\":1"));
        nftPlanService.updateById(plan);
        String planId = plan.getId().toString();
        // The same form is posted three times, so each answer reflects only the application's
        // state.
        String[] invest = {"planId", planId, "id", "0", "money", "200", "days", "30", "autoInvest", "0", "payPwd", PAY_PWD};

        assertThat(key(post("/player/invest", player, invest))).isEqualTo("planApply");
        JsonNode apply = get("/player/invest/apply", player, "planId", planId, "id", "0");
        assertThat(key(post("/player/invest", player, invest))).isEqualTo("planApplying");

        String adminToken = PlayerTestHelper.adminToken(adminService, redisUtil, 1, null);
        HttpHeaders headers = PlayerTestHelper.auth(adminToken);
        headers.setContentType(MediaType.APPLICATION_JSON);
        // The review takes the application id from the apply reply, and status 1 passes it.
        String review = "{\"id\":" + apply.path("data").path("id").asLong() + ",\"status\":1}";
        JsonNode edited = om.readTree(rest.postForObject("/ball/nft/apply/edit", new HttpEntity<>(review, headers), String.class));
        assertThat(edited.path("code").asInt()).isEqualTo(200);
        JsonNode list = om.readTree(rest.postForObject("/ball/nft/apply?planId=" + planId, new HttpEntity<>(null, headers), String.class));
        assertThat(list.path("data").path("results").path(0).path("status").asInt()).isEqualTo(1);

        assertThat(key(get("/player/invest/apply", player, "planId", planId, "id", "0"))).isEqualTo("planApplyed");
        assertThat(post("/player/invest", player, invest).path("code").asInt()).isEqualTo(200);
        // Investing 200 units (20000 in hundredths) leaves 100000 - 20000 = 80000.
        assertThat(balance(player)).isEqualTo(80000);
    }
}
