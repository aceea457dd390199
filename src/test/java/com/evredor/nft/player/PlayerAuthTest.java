/*
 * Checks player authentication through the public endpoints: registration with and without an
 * inviter, login, logout, the wrong-password lockout, and Facebook login and registration.
 * Refusals are told apart by the message key in the first entry of the response's data list, which
 * key() reads. The Facebook registration path is reached without Facebook by writing the token
 * lookup straight into Redis.
 */
package com.evredor.nft.player;

import static com.evredor.nft.player.PlayerTestHelper.PASSWORD;
import static com.evredor.nft.player.PlayerTestHelper.form;
import static com.evredor.nft.player.PlayerTestHelper.get;
import static com.evredor.nft.player.PlayerTestHelper.newName;
import static org.assertj.core.api.Assertions.assertThat;

import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.service.IBasePlayerService;
import com.evredor.nft.utils.PasswordUtil;
import com.evredor.nft.utils.RedisUtil;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class PlayerAuthTest {

    @Autowired
    TestRestTemplate rest;

    @Autowired
    IBasePlayerService basePlayerService;

    @Autowired
    RedisUtil redisUtil;

    @Test
    void registLoginAndLogout() {
        String first = newName("pa");
        String firstToken = PlayerTestHelper.registerAndLogin(rest, first, null);
        BallPlayer parent = basePlayerService.findByUsername(first);
        String second = newName("pb");
        // Registering with the first player's invitation code makes that player the new player's
        // superior.
        String secondToken = PlayerTestHelper.registerAndLogin(rest, second, parent.getInvitationCode());

        assertThat(basePlayerService.findByUsername(second).getSuperiorId()).isEqualTo(parent.getId());
        assertThat(get(rest, "/player/auth/sys_config", firstToken).get("code")).isEqualTo(200);
        assertThat(get(rest, "/player/auth/logout", secondToken).get("code")).isEqualTo(200);
        // Logging out ends the token, so a second logout answers 401, the same as an unknown
        // token.
        assertThat(get(rest, "/player/auth/logout", secondToken).get("code")).isEqualTo(401);
        assertThat(get(rest, "/player/auth/logout", "no-such-token").get("code")).isEqualTo(401);
    }

    @Test
    void registRefusals() {
        String name = newName("pr");
        PlayerTestHelper.registerAndLogin(rest, name, null);
        // Each request is valid except for one field: a taken name, a mismatched second password,
        // the email of the first registration, or an unknown invitation code. Keys are compared as
        // the server spells them.
        assertThat(key(rest.postForObject("/player/auth/regist", form("username", name, "password", PASSWORD,
                "twoPassword", PASSWORD, "email", name + "x@example.com"), Map.class))).isEqualTo("nameExists");
        assertThat(key(rest.postForObject("/player/auth/regist", form("username", name + "d", "password", PASSWORD,
                "twoPassword", "other", "email", name + "d@example.com"), Map.class))).isEqualTo("passwordDiff");
        assertThat(key(rest.postForObject("/player/auth/regist", form("username", name + "e", "password", PASSWORD,
                "twoPassword", PASSWORD, "email", name + "@example.com"), Map.class))).isEqualTo("emailExsit");
        assertThat(key(rest.postForObject("/player/auth/regist", form("username", name + "i", "password", PASSWORD,
                "twoPassword", PASSWORD, "email", name + "i@example.com", "invitationCode", "x"), Map.class))).isEqualTo("invitationCodeError");
    }

    @Test
    void loginRefusalsAndPasswordLimit() {
        String name = newName("pl");
        PlayerTestHelper.registerAndLogin(rest, name, null);
        // An empty username and an unknown username each get their own key.
        assertThat(key(rest.postForObject("/player/auth/login", form("username", "", "password", "x"), Map.class))).isEqualTo("usernameIsNull");
        assertThat(key(rest.postForObject("/player/auth/login", form("username", name + "no", "password", "x"), Map.class))).isEqualTo("usernameNotExist");
        Map<?, ?> wrong = null;
        // Five wrong passwords in a row. The first answers 101 with the error-count key, and the
        // fifth answers 102 with the maximum key; the ones in between are not checked.
        for (int i = 0; i < 5; i++) {
            wrong = rest.postForObject("/player/auth/login", form("username", name, "password", "bad"), Map.class);
            if (i == 0) {
                assertThat(wrong.get("code")).isEqualTo(101);
                assertThat(key(wrong)).isEqualTo("pwdErrorCount");
            }
        }
        assertThat(wrong.get("code")).isEqualTo(102);
        assertThat(key(wrong)).isEqualTo("pwdErrorMax");
        // Once the limit is reached, even the right password is refused with 102.
        Map<?, ?> locked = rest.postForObject("/player/auth/login", form("username", name, "password", PASSWORD), Map.class);
        assertThat(locked.get("code")).isEqualTo(102);
    }

    @Test
    void facebookLoginFailsAndRegisters() {
        // A token that cannot be checked against Facebook gives 103.
        Map<?, ?> fbLogin = rest.postForObject("/player/auth/fb_login", form("token", "not-a-facebook-token"), Map.class);
        assertThat(fbLogin.get("code")).isEqualTo(103);
        assertThat(key(fbLogin)).isEqualTo("fbLoginCheckFail");

        String fbToken = newName("fbtoken");
        String fbUserId = newName("fb");
        // fb_reg looks up the Facebook user id under the key that genPasswordMd5 derives from the
        // token. Storing it here, with 600 as its expiry argument, lets registration run without
        // Facebook.
        redisUtil.set(PasswordUtil.genPasswordMd5(fbToken), fbUserId, 600);
        Map<?, ?> reg = rest.postForObject("/player/auth/fb_reg", form("token", fbToken, "phone", "1555", "areaCode", "1"), Map.class);
        assertThat(reg.get("code")).isEqualTo(200);
        String token = (String) ((Map<?, ?>) reg.get("data")).get("token");
        // The new player's username is the Facebook user id.
        assertThat(basePlayerService.findByUsername(fbUserId)).isNotNull();
        assertThat(get(rest, "/player/auth/logout", token).get("code")).isEqualTo(200);
    }

    private static Object key(Map<?, ?> response) {
        // Refusals carry data as a list of maps, and the key is the msg of the first map.
        return ((Map<?, ?>) ((List<?>) response.get("data")).get(0)).get("msg");
    }
}
