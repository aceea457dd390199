/*
 * Exercises the admin plan endpoints end to end and provides the plan map that the other admin
 * tests post. Each test adds plans under unique names, so runs over shared data do not clash. It
 * then checks the admin lists, the player-facing plan list and the tier check through response
 * codes and names.
 */
package com.evredor.nft.admin;

import static org.assertj.core.api.Assertions.assertThat;

import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.player.PlayerTestHelper;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The admin's plan pages: add, edit, switch, the players' list, a tier's delete check and the
 * rank.
 */
class AdminPlanTest extends AdminTestBase {

    /**
     * A minimal type-1 plan with one tier of the given days and rate. The maps are mutable, so
     * callers can add or remove keys. Map.of takes at most ten pairs, which is why the tier gets
     * its last keys through putAll.
     */
    static Map<String, Object> plan(String name, int days, double rate) {
        Map<String, Object> tier = new HashMap<>(Map.of("days", days, "rate", rate, "fixed", 0, "min", 100, "max", 10000,
                "validTime", 0, "show", 1, "showAuto", 1, "sold", 0, "maxInvest", 10));
        tier.putAll(Map.of("sort", 1, "lock", 0, "activationNeed", 0));
        Map<String, Object> plan = new HashMap<>(Map.of("name", name, "imgUrl", "", "incomeType", 0, "type", 1,
                "description", "test", "moneyInit", 0, "moneyIncome", 0, "inviteRequire", 0, "curr", "10"));
        plan.put("odds", List.of(tier));
        return plan;
    }

    /**
     * Collects the name field of each element of the JSON array; a missing node gives an empty
     * list.
     */
    static List<String> names(JsonNode plans) {
        List<String> names = new ArrayList<>();
        plans.forEach(plan -> names.add(plan.path("name").asText()));
        return names;
    }

    @Test
    void addedPlansAreEditedSwitchedAndListedForPlayers() throws Exception {
        String first = PlayerTestHelper.newName("pa");
        String second = PlayerTestHelper.newName("pb");
        JsonNode a = postJson("/ball/nft/plan/add", plan(first, 30, 1.5));
        JsonNode b = postJson("/ball/nft/plan/add", plan(second, 30, 1.0));
        assertThat(a.path("code").asInt()).isEqualTo(200);
        // A new plan starts with status 1.
        assertThat(b.path("data").path("status").asInt()).isEqualTo(1);
        String bId = b.path("data").path("id").asText();

        Map<String, Object> edit = plan(second + "x", 30, 1.2);
        edit.put("id", bId);
        assertThat(postJson("/ball/nft/plan/edit", edit).path("code").asInt()).isEqualTo(200);
        // status switches the stored state it is sent: 1 -> 0.
        assertThat(postJson("/ball/nft/plan/status", Map.of("id", bId, "status", 1)).path("code").asInt()).isEqualTo(200);
        assertThat(names(get("/ball/nft/plan").path("data"))).contains(first, second + "x");
        JsonNode page = post("/ball/nft/plan", null, "name", second + "x");
        assertThat(page.path("code").asInt()).isEqualTo(200);

        BallPlayer player = newPlayer(null, 0);
        List<String> listed = names(post("/player/invest/plans", player).path("data"));
        // With status 0 stored, the renamed plan is hidden from players. Sending 0 switches it
        // back to 1, and it is listed again.
        assertThat(listed).contains(first).doesNotContain(second + "x");
        postJson("/ball/nft/plan/status", Map.of("id", bId, "status", 0));
        JsonNode plans = post("/player/invest/plans", player).path("data");
        assertThat(names(plans)).contains(first, second + "x");
        for (JsonNode plan : plans) {
            if (plan.path("id").asText().equals(bId)) {
                // rateConfig holds the tiers as JSON text, so the edited rate 1.2 shows up in it.
                assertThat(plan.path("rateConfig").asText()).contains("\"rate\":1.2");
            }
        }

        // No order on the tier yet: it may be deleted.
        assertThat(get("/ball/nft/plan/status", "id", bId, "days", "30").path("code").asInt()).isEqualTo(200);
    }

    @Test
    void aPlanWithIbAndNoCurrIsListed() throws Exception {
        String name = PlayerTestHelper.newName("pi");
        Map<String, Object> plan = plan(name, 30, 1.5);
        // With ib set and curr removed, adding must still succeed and the plan must be listed.
        plan.put("ib", "1");
        plan.remove("curr");
        assertThat(postJson("/ball/nft/plan/add", plan).path("code").asInt()).isEqualTo(200);
        assertThat(names(get("/ball/nft/plan").path("data"))).contains(name);
    }

    @Test
    void rankRangeIsStoredAndRanksAreMade() throws Exception {
        postJson("/ball/nft/plan/add", plan(PlayerTestHelper.newName("pr"), 30, 1.5));
        // conf is stored as a min-max income range.
        assertThat(post("/ball/nft/plan/rank", null, "conf", "10-20").path("code").asInt()).isEqualTo(200);
        // Type 0 reads back the stored range, type 2 makes ten ranks with income inside it, and
        // type 1 returns ten entries.
        assertThat(get("/ball/nft/plan/rank", "type", "0").path("data").asText()).isEqualTo("10-20");
        JsonNode made = get("/ball/nft/plan/rank", "type", "2").path("data");
        assertThat(made.size()).isEqualTo(10);
        assertThat(made.path(0).path("income").asDouble()).isBetween(10.0, 20.0);
        assertThat(get("/ball/nft/plan/rank", "type", "1").path("data").size()).isEqualTo(10);
    }
}
