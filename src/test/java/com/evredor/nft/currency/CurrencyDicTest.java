/*
 * Runs the admin's currency dictionary over HTTP. One entry with a unique name is added, its rate
 * is edited, it is found through both the filtered page and the plain list, and then it is
 * switched off.
 */
package com.evredor.nft.currency;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;

/**
 * The admin's currency dictionary: add, list, edit, switch off (still listed).
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class CurrencyDicTest {

    @Autowired
    TestRestTemplate rest;

    final ObjectMapper json = new ObjectMapper();

    JsonNode post(String path, Object body) throws Exception {
        // postForObject sends the map as a JSON body, and the reply is parsed as a tree.
        return json.readTree(rest.postForObject(path, body, String.class));
    }

    @Test
    void addListEditSwitchOff() throws Exception {
        // nanoTime keeps the name unique, so the name filter and the contains checks find only
        // this entry.
        String name = "C" + System.nanoTime();
        JsonNode added = post("/ball/currency/dic/add", Map.of("name", name, "rate", "2"));
        assertThat(added.get("code").asInt()).isEqualTo(200);
        long id = added.at("/data/id").asLong();

        assertThat(post("/ball/currency/dic/edit", Map.of("id", id, "name", name, "rate", "2.5")).get("code").asInt()).isEqualTo(200);
        JsonNode page = json.readTree(rest.postForObject("/ball/currency/dic?name=" + name, null, String.class));
        // The rate comes back as the text 2.5, the same as was sent.
        assertThat(page.at("/data/results/0/rate").asText()).isEqualTo("2.5");
        assertThat(json.readTree(rest.getForObject("/ball/currency/dic", String.class)).get("data").toString()).contains(name);

        assertThat(post("/ball/currency/dic/status", Map.of("id", id, "status", 0)).get("code").asInt()).isEqualTo(200);
        // Scans the whole list with |=, so the check holds if any item has this id with status 0:
        // a switched-off entry is still listed.
        boolean listedOff = false;
        for (JsonNode item : json.readTree(rest.getForObject("/ball/currency/dic", String.class)).get("data")) {
            listedOff |= item.get("id").asLong() == id && item.get("status").asInt() == 0;
        }
        assertThat(listedOff).isTrue();
    }
}
