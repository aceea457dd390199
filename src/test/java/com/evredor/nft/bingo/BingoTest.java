/*
 * Exercises bingo draws end to end over HTTP on a random port. Before each test, the admin config
 * endpoint stores a model-0 set of nine prizes with a bet of 5. Each test then registers a new
 * player and writes its draw count straight through the player service. Player calls send the
 * login token in a "token" header, and admin calls send none. Amounts read back are hundredths of
 * the configured prize, so a prize of 5 appears as 500. The tests cover the count and history
 * after draws, the 103 refusal with the configured message, white-list grants, concurrent draws,
 * and the admin lists, rank and statistics.
 */
package com.evredor.nft.bingo;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.player.PlayerTestHelper;
import com.evredor.nft.service.IBasePlayerService;
import com.evredor.nft.player.PlayerTestHelper;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;

/**
 * Bingo draws: the admin's configuration, the player's draws, count and history, the refusal when
 * none are left, and the admin's lists, statistics, rank and white list.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class BingoTest {

    /**
     * Prizes by position: a draw's data.id indexes into this list, so id 3 means a prize of 5.
     */
    static final List<Integer> PRIZES = List.of(1, 2, 3, 5, 8, 13, 21, 34, 55);

    @Autowired
    TestRestTemplate rest;
    @Autowired
    IBasePlayerService basePlayerService;

    /**
     * Parses each raw response body into a tree so that tests can read nested fields by path.
     */
    final ObjectMapper json = new ObjectMapper();

    /**
     * A newly registered player with the given draws left; the login token.
     */
    String player(String name, int draws) {
        // Registers through the public endpoint, then loads the row to learn its id and its
        // version.
        String token = PlayerTestHelper.registerAndLogin(rest, name, null);
        BallPlayer db = basePlayerService.findByUsername(name);
        // The edit sets only the draw count and carries the row's current version.
        // editAndClearCache must return true, so a stale version or a failed edit stops the test
        // here.
        BallPlayer edit = BallPlayer.builder().bingoCount(draws).version(db.getVersion()).build();
        edit.setId(db.getId());
        assertThat(basePlayerService.editAndClearCache(edit, db)).isTrue();
        return token;
    }

    JsonNode call(HttpMethod method, String path, String token, Object body) throws Exception {
        HttpHeaders headers = new HttpHeaders();
        // Admin calls pass a null token and so send no header.
        if (token != null) {
            headers.set("token", token);
        }
        // The body is read as a String and then parsed, so success and refusal answers both come
        // back as a tree.
        return json.readTree(rest.exchange(path, method, new HttpEntity<>(body, headers), String.class).getBody());
    }

    String odds(List<Integer> prizes) {
        StringBuilder data = new StringBuilder();
        for (Integer prize : prizes) {
            // Adds a comma only before the second and later entries. For example, [1, 2] gives
            // {"bet":5,"data":[{"bingoMoney":1},{"bingoMoney":2}]}.
            data.append(data.length() == 0 ? "" : ",").append("{\"bingoMoney\":").append(prize).append('}');
        }
        return "{\"bet\":5,\"data\":[" + data + "]}";
    }

    @BeforeEach
    void config() throws Exception {
        JsonNode saved = call(HttpMethod.POST, "/ball/bingo/config", null, Map.of("model", 0, "open", 1, "showh5", 1,
                "symbol", "USDT", "dayMaxMsg", "No draws left", "oddsConfig0", odds(PRIZES)));
        assertThat(saved.get("code").asInt()).isEqualTo(200);
        // The stored oddsConfig0 must come back as the exact string that was sent, so odds must
        // produce identical text for the same list.
        assertThat(call(HttpMethod.GET, "/ball/bingo/config", null, null).at("/data/oddsConfig0").asText()).isEqualTo(odds(PRIZES));
    }

    @Test
    void countAnswersWhenNoPrizeReachesTheBet() throws Exception {
        // Every prize here is below the bet of 5, and the count endpoint must still answer.
        List<Integer> low = List.of(1, 1, 2, 2, 3, 3, 4, 4, 4);
        call(HttpMethod.POST, "/ball/bingo/config", null, Map.of("model", 0, "open", 1, "oddsConfig0", odds(low)));
        String token = player(PlayerTestHelper.newName("bl"), 1);

        // Runs the call in another thread and aborts it after 10 seconds, so a count that never
        // returns fails the test instead of hanging it.
        JsonNode count = assertTimeoutPreemptively(Duration.ofSeconds(10), () -> call(HttpMethod.GET, "/player/bingo/count", token, null));
        // The prizes come back as a comma-joined string under the field "bouns".
        assertThat(count.at("/data/draw/0/bouns").asText()).isEqualTo("1,1,2,2,3,3,4,4,4");
    }

    @Test
    void drawTwiceThenRefused() throws Exception {
        String name = PlayerTestHelper.newName("bg");
        String token = player(name, 2);

        JsonNode count = call(HttpMethod.GET, "/player/bingo/count", token, null);
        assertThat(count.at("/data/quantity").asInt()).isEqualTo(2);
        assertThat(count.at("/data/draw/0/bouns").asText()).isEqualTo("1,2,3,5,8,13,21,34,55");

        long won = 0;
        for (int i = 0; i < 2; i++) {
            JsonNode draw = call(HttpMethod.POST, "/player/bingo", token, null);
            assertThat(draw.get("code").asInt()).isEqualTo(200);
            // Each draw's id selects its prize, and ×100 converts it to hundredths; for example,
            // id 4 gives a prize of 8 and adds 800.
            won += PRIZES.get(draw.at("/data/id").asInt()) * 100L;
        }
        assertThat(call(HttpMethod.GET, "/player/bingo/count", token, null).at("/data/quantity").asInt()).isZero();
        // The player is new, so its bingo balance holds only these two wins.
        assertThat(call(HttpMethod.GET, "/player/bingo/count", token, null).at("/data/balance").asLong()).isEqualTo(won);

        JsonNode history = call(HttpMethod.POST, "/player/bingo/list", token, null);
        assertThat(history.at("/data/totalCount").asInt()).isEqualTo(2);
        assertThat(history.at("/data/results/0/bingoMoney").asLong() + history.at("/data/results/1/bingoMoney").asLong()).isEqualTo(won);

        JsonNode refused = call(HttpMethod.POST, "/player/bingo", token, null);
        assertThat(refused.get("code").asInt()).isEqualTo(103);
        // The refusal carries the configured dayMaxMsg as its first message.
        assertThat(refused.at("/data/0/msg").asText()).isEqualTo("No draws left");

        assertThat(call(HttpMethod.POST, "/ball/bingo/list", null, null).at("/data/results").toString()).contains(name);
        // bingoCount1 reports the two draws that were made.
        assertThat(call(HttpMethod.POST, "/ball/bingo/player?playerName=" + name, null, null).at("/data/results/0/bingoCount1").asInt()).isEqualTo(2);
        assertThat(call(HttpMethod.GET, "/ball/bingo/rank?playerName=" + name, null, null).at("/data/results/0/score").asLong()).isEqualTo(won);
        assertThat(call(HttpMethod.POST, "/ball/bingo/rank", null, Map.of("playerName", name, "score", 99)).get("code").asInt()).isEqualTo(200);
        // The admin set the score to 99, which reads back as 9900, in the same hundredths as the
        // wins.
        assertThat(call(HttpMethod.GET, "/ball/bingo/rank?playerName=" + name, null, null).at("/data/results/0/score").asLong()).isEqualTo(9900);
        assertThat(call(HttpMethod.GET, "/player/bingo/rank", null, null).get("code").asInt()).isEqualTo(200);

        // Today's date in the JVM's default zone; the statistics list must contain this date.
        String today = LocalDate.now(ZoneId.systemDefault()).toString();
        assertThat(call(HttpMethod.GET, "/ball/bingo/statis?ymd=" + today, null, null).get("code").asInt()).isEqualTo(200);
        JsonNode statis = null;
        // statis starts null, so the loop runs at least once. It polls up to 50 times, 100 ms
        // apart (about five seconds), until today's date shows in the list.
        for (int i = 0; i < 50 && (statis == null || !statis.toString().contains(today)); i++) {
            Thread.sleep(100);
            statis = call(HttpMethod.POST, "/ball/bingo/statis?pageSize=100", null, null);
        }
        assertThat(statis.toString()).contains(today);
    }

    @Test
    void drawsAtOnceAreEachAnsweredAndCountedOnce() throws Exception {
        String name = PlayerTestHelper.newName("bc");
        String token = player(name, 1);
        // A type-1 white-list entry grants one more draw, with money 7 at index 3. The player
        // therefore has two draws against three requests.
        call(HttpMethod.POST, "/ball/bingo/white/add", null, Map.of("playerName", name, "type", 1, "money", 7, "bindex", 3));
        ExecutorService pool = Executors.newFixedThreadPool(3);
        List<Future<JsonNode>> draws = new ArrayList<>();
        // Three draws are sent at once from separate threads, all with the same token.
        for (int i = 0; i < 3; i++) {
            draws.add(pool.submit(() -> call(HttpMethod.POST, "/player/bingo", token, null)));
        }
        int won = 0;
        for (Future<JsonNode> draw : draws) {
            // Each answer is awaited for at most 20 seconds, and only code 200 counts as a won
            // draw.
            won += draw.get(20, TimeUnit.SECONDS).get("code").asInt() == 200 ? 1 : 0;
        }
        pool.shutdownNow();
        // Exactly two draws succeed, the granted draw and the white-listed one. The third must be
        // refused, not counted twice.
        assertThat(won).isEqualTo(2);
    }

    @Test
    void noDrawsLeftAndWhiteListPrize() throws Exception {
        String name = PlayerTestHelper.newName("bw");
        // The player starts with no draws, so the first draw is refused.
        String token = player(name, 0);
        assertThat(call(HttpMethod.POST, "/player/bingo", token, null).at("/data/0/msg").asText()).isEqualTo("No draws left");

        JsonNode added = call(HttpMethod.POST, "/ball/bingo/white/add", null, Map.of("playerName", name, "type", 1, "money", 7, "bindex", 3));
        assertThat(added.get("code").asInt()).isEqualTo(200);
        JsonNode draw = call(HttpMethod.POST, "/player/bingo", token, null);
        // The white-listed draw lands on index 3 and pays its money of 7 as 700. After it, the
        // player has no draws left.
        assertThat(draw.at("/data/id").asInt()).isEqualTo(3);
        assertThat(call(HttpMethod.POST, "/player/bingo/list", token, null).at("/data/results/0/bingoMoney").asLong()).isEqualTo(700);
        assertThat(call(HttpMethod.POST, "/player/bingo", token, null).get("code").asInt()).isEqualTo(103);

        // A type-0 entry with one draw, added only so that it can be deleted.
        call(HttpMethod.POST, "/ball/bingo/white/add", null, Map.of("playerName", name, "type", 0, "money", 0, "bingoCount", 1));
        long id = 0;
        for (JsonNode row : call(HttpMethod.POST, "/ball/bingo/white?pageSize=100", null, null).at("/data/results")) {
            // The entry is found by name and type 0 among the first 100 rows; if several match,
            // the last one wins.
            if (row.get("playerName").asText().equals(name) && row.get("type").asInt() == 0) {
                id = row.get("id").asLong();
            }
        }
        assertThat(id).isPositive();
        assertThat(call(HttpMethod.GET, "/ball/bingo/white/del?id=" + id, null, null).get("code").asInt()).isEqualTo(200);
        // The trailing comma keeps id 12 from matching inside id 123.
        assertThat(call(HttpMethod.POST, "/ball/bingo/white?pageSize=100", null, null).toString()).doesNotContain("\"id\":" + id + ",");
        // The deleted entry granted nothing, so the draw is still refused.
        assertThat(call(HttpMethod.POST, "/player/bingo", token, null).get("code").asInt()).isEqualTo(103);
    }
}
