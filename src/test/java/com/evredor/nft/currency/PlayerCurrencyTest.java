/*
 * Exercises a player's per-currency accounts over HTTP. Each test adds its own dictionary
 * currencies, with names made unique by a base-36 nanoTime, then registers a player and reads that
 * player's balance in each currency through balance(). One test moves money between two currencies
 * at their rates and then has the admin add to a balance. The other checks the three refusals of
 * the exchange and that none of them touched the balance. Amounts are sent in whole units and read
 * back in hundredths.
 */
package com.evredor.nft.currency;

import static org.assertj.core.api.Assertions.assertThat;

import com.evredor.nft.player.PlayerTestHelper;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;

/**
 * A player's currency accounts: the list, the exchange at the dictionary's rates and its refusals,
 * and the admin's balance edit.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class PlayerCurrencyTest {

    @Autowired
    TestRestTemplate rest;

    final ObjectMapper json = new ObjectMapper();

    String player(String name) {
        return PlayerTestHelper.registerAndLogin(rest, name, null);
    }

    /**
     * Player calls send the token header, while admin calls pass null and send none.
     */
    JsonNode call(HttpMethod method, String path, String token, Object body) throws Exception {
        HttpHeaders headers = new HttpHeaders();
        if (token != null) {
            headers.set("token", token);
        }
        return json.readTree(rest.exchange(path, method, new HttpEntity<>(body, headers), String.class).getBody());
    }

    /**
     * Adds a dictionary entry and returns the id that the reply gives it.
     */
    long currency(String name, String rate) throws Exception {
        return call(HttpMethod.POST, "/ball/currency/dic/add", null, Map.of("name", name, "rate", rate)).at("/data/id").asLong();
    }

    /**
     * Finds the account whose cid matches, checks that its nested currency has the same id, and
     * returns the balance in hundredths. A currency with no account fails the test.
     */
    long balance(String token, long cid) throws Exception {
        for (JsonNode account : call(HttpMethod.GET, "/player/currency/list", token, null).at("/data/list")) {
            if (account.get("cid").asLong() == cid) {
                assertThat(account.at("/currency/id").asLong()).isEqualTo(cid);
                return account.get("balance").asLong();
            }
        }
        throw new AssertionError("no account in currency " + cid);
    }

    @Test
    void listExchangeAndAdminEdit() throws Exception {
        String run = Long.toString(System.nanoTime(), 36);
        long usd = currency("U" + run, "1");
        long half = currency("H" + run, "0.5");
        String token = player("cur" + run);

        long usdBefore = balance(token, usd);
        long halfBefore = balance(token, half);
        // Exchanges 10 units from a currency at rate 1 into one at rate 0.5: the source loses 10 ×
        // 100 = 1000 and the target gains 10 / 0.5 × 100 = 2000.
        JsonNode ok = call(HttpMethod.POST, "/player/currency/exchange?money=10&fromId=" + usd + "&toId=" + half, token, null);
        assertThat(ok.get("code").asInt()).isEqualTo(200);
        assertThat(balance(token, usd)).isEqualTo(usdBefore - 1000);
        assertThat(balance(token, half)).isEqualTo(halfBefore + 2000);

        assertThat(call(HttpMethod.GET, "/ball/currency/account", null, null).get("data").toString()).contains("H" + run);
        JsonNode list = call(HttpMethod.POST, "/ball/currency/account?playerName=cur" + run, null, null);
        // The filtered list must hold at least the two currencies added for this run.
        assertThat(list.at("/data/totalCount").asInt()).isGreaterThanOrEqualTo(2);
        // Takes the player id from the first row of the filtered list. changeType 1 with
        // changeMoney 5 then adds 500 to the usd account.
        JsonNode edited = call(HttpMethod.POST, "/ball/currency/account/edit", null,
                Map.of("playerId", list.at("/data/results/0/playerId").asLong(), "cid", usd, "changeMoney", 5, "changeType", 1));
        assertThat(edited.get("code").asInt()).isEqualTo(200);
        assertThat(balance(token, usd)).isEqualTo(usdBefore - 1000 + 500);
    }

    @Test
    void exchangeRules() throws Exception {
        String run = Long.toString(System.nanoTime(), 36);
        long a = currency("A" + run, "1");
        long b = currency("B" + run, "2");
        String token = player("cux" + run);
        long before = balance(token, a);

        JsonNode zero = call(HttpMethod.POST, "/player/currency/exchange?money=0&fromId=" + a + "&toId=" + b, token, null);
        assertThat(zero.at("/data/0/msg").asText()).isEqualTo("moneyMustThanZero");
        // One whole unit above the balance: a balance of 5000 gives 51.0.
        double tooMuch = (before + 100) / 100.0;
        JsonNode over = call(HttpMethod.POST, "/player/currency/exchange?money=" + tooMuch + "&fromId=" + a + "&toId=" + b, token, null);
        assertThat(over.at("/data/0/msg").asText()).isEqualTo("balanceNotEnough");
        // This call comes right after two refused requests and is expected to be refused as
        // tooFast, so the order of the three calls matters.
        JsonNode again = call(HttpMethod.POST, "/player/currency/exchange?money=1&fromId=" + a + "&toId=" + b, token, null);
        assertThat(again.at("/data/0/msg").asText()).isEqualTo("tooFast");
        // No refusal moved any money.
        assertThat(balance(token, a)).isEqualTo(before);
    }
}
