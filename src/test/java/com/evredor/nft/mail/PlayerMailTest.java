/*
 * Runs the player mail endpoints end to end, logged in and logged out. The first test registers a
 * player, mails a code to the stored address, and switches on emailRequired. It shows that a wrong
 * code fails and the right one binds a new address. A code sent to that new address then changes
 * the password, and the flag is restored in finally. The second test asks for a code by username
 * and changes the password without a token. It then checks that only the new password logs in.
 * login, wrong and setEmailRequired are shared by both tests.
 */
package com.evredor.nft.mail;

import static com.evredor.nft.player.PlayerTestHelper.PASSWORD;
import static com.evredor.nft.player.PlayerTestHelper.form;
import static com.evredor.nft.player.PlayerTestHelper.get;
import static com.evredor.nft.player.PlayerTestHelper.newName;
import static com.evredor.nft.player.PlayerTestHelper.post;
import static org.assertj.core.api.Assertions.assertThat;

import com.evredor.nft.bean.dao.BallSystemConfig;
import com.evredor.nft.player.PlayerTestHelper;
import com.evredor.nft.service.IBasePlayerService;
import com.evredor.nft.service.admin.IBallSystemConfigService;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;

/**
 * A player binds a new address and changes the password with codes sent by mail, logged in and
 * logged out.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = {"nft.api-switch=", "nft.main-server="})
class PlayerMailTest {

    @Autowired
    TestRestTemplate rest;

    @Autowired
    IBasePlayerService basePlayerService;

    @Autowired
    IBallSystemConfigService systemConfigService;

    @Test
    void bindsEmailAndChangesPasswordOnline() throws Exception {
        String name = newName("mb");
        String token = PlayerTestHelper.registerAndLogin(rest, name, null);
        String email = name + "@example.com";
        String newEmail = name + "n@example.com";
        // Saved before any change so the finally block can put the exact value back.
        Integer required = systemConfigService.getSystemConfig().getEmailRequired();
        try (MailStandIn standIn = new MailStandIn(rest)) {
            // The request names no address: the code goes to the player's stored address, which is
            // why lastCode reads email.
            assertThat(get(rest, "/player/mail/code", token).get("code")).isEqualTo(200);
            String code = standIn.lastCode(email);

            setEmailRequired(1);
            // The bind is only tried after emailRequired is on; a wrong code is refused with
            // phoneCodeError.
            assertThat(post(rest, "/player/mail/bind", form("email", newEmail, "code", wrong(code)), token).toString()).contains("phoneCodeError");
            assertThat(post(rest, "/player/mail/bind", form("email", newEmail, "code", code), token).get("code")).isEqualTo(200);
            // Read straight from the service, not from a response, to prove the new address was
            // stored.
            assertThat(basePlayerService.findByUsername(name).getEmail()).isEqualTo(newEmail);

            assertThat(get(rest, "/player/mail/code", token).get("code")).isEqualTo(200);
            // After the bind, the code request goes to the new address, so the code is read from
            // newEmail.
            code = standIn.lastCode(newEmail);
            String pwd = "on" + PASSWORD;
            assertThat(post(rest, "/player/mail/change_pwd_online", form("newPwd", pwd, "twicePwd", pwd, "code", wrong(code)), token).toString()).contains("phoneCodeError");
            assertThat(post(rest, "/player/mail/change_pwd_online", form("newPwd", pwd, "twicePwd", pwd, "code", code), token).get("code")).isEqualTo(200);
            // Logging in with the new password proves the online change took effect.
            assertThat(login(name, pwd).get("code")).isEqualTo(200);
        } finally {
            setEmailRequired(required);
        }
    }

    @Test
    void changesPasswordByMailLoggedOut() throws Exception {
        String name = newName("mo");
        PlayerTestHelper.registerAndLogin(rest, name, null);
        String email = name + "@example.com";
        try (MailStandIn standIn = new MailStandIn(rest)) {
            // name + "x" was never registered, so the request is refused with usernameNotExist
            // before any mail is sent.
            assertThat(rest.postForObject("/player/mail/change_pwd", form("username", name + "x"), Map.class).toString()).contains("usernameNotExist");
            assertThat(rest.postForObject("/player/mail/change_pwd", form("username", name), Map.class).get("code")).isEqualTo(200);
            String code = standIn.lastCode(email);
            String pwd = "off" + PASSWORD;
            assertThat(rest.postForObject("/player/mail/email_change_pwd", form("username", name, "newPwd", pwd,
                    "twicePwd", pwd, "code", wrong(code)), Map.class).toString()).contains("phoneCodeError");
            assertThat(rest.postForObject("/player/mail/email_change_pwd", form("username", name, "newPwd", pwd,
                    "twicePwd", pwd, "code", code), Map.class).get("code")).isEqualTo(200);
            // The old password must now fail, so the password was replaced and not just added.
            assertThat(login(name, PASSWORD).get("code")).isNotEqualTo(200);
            assertThat(login(name, pwd).get("code")).isEqualTo(200);
        }
    }

    // Posts the login form without a token and returns the raw response map for the caller to
    // check.
    private Map<?, ?> login(String name, String pwd) {
        return rest.postForObject("/player/auth/login", form("username", name, "password", pwd), Map.class);
    }

    // Same choice as the sign-up test: 1111 when the real code is 0000, otherwise 0000, so the
    // result always differs.
    private static String wrong(String code) {
        return code.equals("0000") ? "1111" : "0000";
    }

    // Writes only the config id and emailRequired, then calls init() on the service after the
    // update.
    private void setEmailRequired(Integer value) {
        BallSystemConfig edit = new BallSystemConfig();
        edit.setId(systemConfigService.getSystemConfig().getId());
        edit.setEmailRequired(value);
        systemConfigService.updateById(edit);
        systemConfigService.init();
    }
}
