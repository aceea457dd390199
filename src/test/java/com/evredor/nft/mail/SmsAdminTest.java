/*
 * Calls the admin SMS endpoints over HTTP. It reads the settings and shows that a message without
 * {0} is refused with code 103 and a mention of e4. It then saves a unique message, reads it back,
 * and saves the original text again. Last, it checks that the code list answers 200 and that the
 * log page echoes the page size it was asked for.
 */
package com.evredor.nft.mail;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;

/**
 * The admin's SMS pages: the settings are read and saved, the codes and the log are listed.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class SmsAdminTest {

    @Autowired
    TestRestTemplate rest;

    @Test
    void readsAndSavesSmsSettings() {
        Map<?, ?> config = (Map<?, ?>) rest.getForObject("/ball/sms/config", Map.class).get("data");
        String text = (String) config.get("smsMessage");
        Object id = config.get("id");

        // A message with no {0} placeholder must be refused.
        Map<?, ?> refused = rest.postForObject("/ball/sms/config", Map.of("id", id, "smsMessage", "no code"), Map.class);
        assertThat(refused.get("code")).isEqualTo(103);
        assertThat(refused.toString()).contains("e4");

        // nanoTime makes the text unique to this run, so the read-back cannot match a value left
        // by an earlier run.
        String changed = "SMS " + System.nanoTime() + ": {0}";
        assertThat(rest.postForObject("/ball/sms/config", Map.of("id", id, "smsMessage", changed), Map.class).get("code")).isEqualTo(200);
        Map<?, ?> saved = (Map<?, ?>) rest.getForObject("/ball/sms/config", Map.class).get("data");
        assertThat(saved.get("smsMessage")).isEqualTo(changed);
        // Puts the original message back; the response is not checked.
        rest.postForObject("/ball/sms/config", Map.of("id", id, "smsMessage", text), Map.class);

        assertThat(rest.getForObject("/ball/sms/code", Map.class).get("code")).isEqualTo(200);
        // The page size of 5 must come back in the data, proving the query parameters reached the
        // log listing.
        Map<?, ?> log = rest.postForObject("/ball/sms/log?pageNo=1&pageSize=5", null, Map.class);
        assertThat(((Map<?, ?>) log.get("data")).get("pageSize")).isEqualTo(5);
    }
}
