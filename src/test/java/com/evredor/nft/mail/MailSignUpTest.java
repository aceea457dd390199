/*
 * Runs the player sign-up flow over HTTP against a server on a random port. It first shows that a
 * blank address is refused. It then sends a code to a fresh address through MailStandIn and checks
 * that a second request right after is refused and mails nothing. Next it switches on the
 * mail-code requirement in the shared system config, shows that a wrong code is refused and the
 * mailed code registers, and puts the saved setting back in finally.
 */
package com.evredor.nft.mail;

import static com.evredor.nft.player.PlayerTestHelper.PASSWORD;
import static com.evredor.nft.player.PlayerTestHelper.form;
import static com.evredor.nft.player.PlayerTestHelper.newName;
import static org.assertj.core.api.Assertions.assertThat;

import com.evredor.nft.bean.dao.BallSystemConfig;
import com.evredor.nft.service.admin.IBallSystemConfigService;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;

/**
 * A sign-up code goes by mail to the address; registering needs that code when the settings ask
 * for one.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = {"nft.api-switch=", "nft.main-server="})
class MailSignUpTest {

    @Autowired
    TestRestTemplate rest;

    @Autowired
    IBallSystemConfigService systemConfigService;

    @Test
    void signUpCodeArrivesAndRegisters() throws Exception {
        assertThat(rest.postForObject("/player/auth/code?email= ", null, Map.class).toString()).contains("emailIsEmpty");
        String name = newName("ms");
        String email = name + "@example.com";
        BallSystemConfig config = systemConfigService.getSystemConfig();
        // Read before anything changes it, so the finally block can restore the exact value, null
        // included.
        Integer required = config.getMailCodeRequired();
        try (MailStandIn standIn = new MailStandIn(rest)) {
            assertThat(rest.postForObject("/player/auth/code?email=" + email, null, Map.class).get("code")).isEqualTo(200);
            assertThat(standIn.mailsTo(email)).hasSize(1);
            // A second request at once must be refused with oneMinLimit, and the size check after
            // it proves no second mail was recorded.
            assertThat(rest.postForObject("/player/auth/code?email=" + email, null, Map.class).toString()).contains("oneMinLimit");
            assertThat(standIn.mailsTo(email)).hasSize(1);
            String code = standIn.lastCode(email);

            // Switched on only after the code was sent, so sending the code does not depend on the
            // setting and only registering is checked under it.
            setMailCodeRequired(1);
            // Gives a four-digit code that surely differs from the mailed one: 1111 if the mail
            // carried 0000, otherwise 0000.
            String wrong = code.equals("0000") ? "1111" : "0000";
            Map<?, ?> refused = rest.postForObject("/player/auth/regist", form("username", name, "password", PASSWORD,
                    "twoPassword", PASSWORD, "email", email, "code", wrong), Map.class);
            assertThat(refused.toString()).contains("codeError");
            Map<?, ?> registered = rest.postForObject("/player/auth/regist", form("username", name, "password", PASSWORD,
                    "twoPassword", PASSWORD, "email", email, "code", code), Map.class);
            assertThat(registered.get("code")).isEqualTo(200);
        } finally {
            setMailCodeRequired(required);
        }
    }

    // Saves an entity that carries only the config row's id and the new flag, then calls init() on
    // the service after the write, before the next request reads the config.
    private void setMailCodeRequired(Integer value) {
        BallSystemConfig edit = new BallSystemConfig();
        edit.setId(systemConfigService.getSystemConfig().getId());
        edit.setMailCodeRequired(value);
        systemConfigService.updateById(edit);
        systemConfigService.init();
    }
}
