/*
 * Exercises the admin mail endpoints against the running application. Within a MailStandIn, whose
 * lastCode gives the code sent to an address, a template without {0} gets an answer containing e4.
 * A template with {0} is saved and read back. A login code is then sent and found in the code list
 * and the mail log, and the original template is restored. Finally, an invalid-address row is
 * inserted directly, found by the list, deleted, and shown to be gone.
 */
package com.evredor.nft.mail;

import static org.assertj.core.api.Assertions.assertThat;

import com.evredor.nft.bean.dao.BallPlayerInvalidMail;
import com.evredor.nft.service.mail.IBallPlayerInvalidMailService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;

/**
 * The admin's mail pages: the settings are read and saved, a sent code shows in the code list and
 * the mail log, and an invalid address is listed and deleted.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = {"nft.api-switch=", "nft.main-server="})
class MailAdminTest {

    @Autowired
    TestRestTemplate rest;

    @Autowired
    IBallPlayerInvalidMailService invalidMailService;

    @Test
    @SuppressWarnings("unchecked")
    void readsAndSavesMailSettingsAndListsCodesAndLogs() throws Exception {
        try (MailStandIn standIn = new MailStandIn(rest)) {
            // The settings are copied into a HashMap, so they can be changed and posted back
            // whole.
            Map<String, Object> config = new HashMap<>((Map<String, Object>) rest.getForObject("/ball/mail/config", Map.class).get("data"));
            String text = (String) config.get("text");
            config.put("text", "no code");
            assertThat(rest.postForObject("/ball/mail/config", config, Map.class).toString()).contains("e4");
            // System.nanoTime makes the text unique, so reading the same text back proves that
            // this save was stored.
            config.put("text", "Admin " + System.nanoTime() + ": {0}");
            assertThat(rest.postForObject("/ball/mail/config", config, Map.class).get("code")).isEqualTo(200);
            assertThat(((Map<String, Object>) rest.getForObject("/ball/mail/config", Map.class).get("data")).get("text")).isEqualTo(config.get("text"));

            String email = "admin" + System.nanoTime() + "@example.com";
            assertThat(rest.postForObject("/player/auth/code?email=" + email, null, Map.class).get("code")).isEqualTo(200);
            // lastCode is called only after the code request, so a code for this address exists.
            String code = standIn.lastCode(email);
            assertThat(rest.getForObject("/ball/mail/code", Map.class).get("data").toString()).contains(email).contains(code);
            Map<String, Object> log = (Map<String, Object>) rest.postForObject("/ball/mail/log?email=" + email, null, Map.class).get("data");
            List<Map<String, Object>> rows = (List<Map<String, Object>>) log.get("results");
            assertThat(rows).hasSize(1);
            assertThat(rows.get(0).get("status")).isEqualTo(1);
            // The original text is saved back, so later runs start from the same template.
            config.put("text", text);
            rest.postForObject("/ball/mail/config", config, Map.class);
        }

        String invalid = "invalid" + System.nanoTime() + "@example.com";
        // The row is inserted through the service rather than an endpoint; its id, read after the
        // insert, is what the delete call uses.
        BallPlayerInvalidMail row = BallPlayerInvalidMail.builder().email(invalid).playerName("x").res("{\"status\":\"invalid\"}").build();
        row.setCreatedAt(System.currentTimeMillis());
        invalidMailService.insert(row);
        Map<String, Object> page = (Map<String, Object>) rest.postForObject("/ball/mail/invalid?email=" + invalid, null, Map.class).get("data");
        assertThat((List<?>) page.get("results")).hasSize(1);
        // The delete call is a GET with the id in the query.
        assertThat(rest.getForObject("/ball/mail/invalid/del?id=" + row.getId(), Map.class).get("code")).isEqualTo(200);
        page = (Map<String, Object>) rest.postForObject("/ball/mail/invalid?email=" + invalid, null, Map.class).get("data");
        assertThat((List<?>) page.get("results")).isEmpty();
    }
}
