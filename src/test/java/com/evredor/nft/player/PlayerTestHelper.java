/*
 * Helpers shared by the player tests. registerAndLogin posts /player/auth/regist and then
 * /player/auth/login and returns the token, and get and post send that token in a header named
 * token. adminToken skips admin login by storing a token in Redis under the key BallAdminService
 * uses.
 */
package com.evredor.nft.player;

import com.evredor.nft.bean.dao.BallAdmin;
import com.evredor.nft.service.admin.BallAdminService;
import com.evredor.nft.utils.RedisUtil;
import com.evredor.nft.utils.UUIDUtil;

import java.util.Map;

import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * For tests: a new player registered and logged in over HTTP, and an admin token.
 */
public final class PlayerTestHelper {

    public static final String PASSWORD = "pw123456";

    /**
     * A new name with the prefix, unique per run.
     */
    public static String newName(String prefix) {
        // Ten characters of UUIDUtil.getUUID; PlayerAuthTest appends letters such as d or e to
        // build related names that are still unique.
        return prefix + UUIDUtil.getUUID().substring(0, 10);
    }

    /**
     * Registers the player (under the invitation code when not null) and answers the login token.
     */
    public static String registerAndLogin(TestRestTemplate rest, String username, String invitationCode) {
        // The email is derived from the username, so it is unique whenever the name is, and
        // PlayerAuthTest rebuilds it to trigger emailExsit.
        MultiValueMap<String, Object> form = form("username", username, "password", PASSWORD, "twoPassword", PASSWORD,
                "email", username + "@example.com");
        if (invitationCode != null) {
            form.add("invitationCode", invitationCode);
        }
        Map<?, ?> regist = rest.postForObject("/player/auth/regist", form, Map.class);
        // A failed registration throws with the whole response, so the test stops here rather than
        // at a confusing login failure.
        if (!Integer.valueOf(200).equals(regist.get("code"))) {
            throw new IllegalStateException("regist: " + regist);
        }
        // The login answer is not checked; a refused login carries data as a list, so this cast
        // would then throw.
        Map<?, ?> login = rest.postForObject("/player/auth/login", form("username", username, "password", PASSWORD), Map.class);
        return (String) ((Map<?, ?>) login.get("data")).get("token");
    }

    /**
     * Headers carrying the token.
     */
    public static HttpHeaders auth(String token) {
        HttpHeaders headers = new HttpHeaders();
        headers.set("token", token);
        return headers;
    }

    /**
     * GET with the token; the JSON answer.
     */
    public static Map<?, ?> get(TestRestTemplate rest, String url, String token) {
        return rest.exchange(url, HttpMethod.GET, new HttpEntity<>(auth(token)), Map.class).getBody();
    }

    /**
     * POST of the form with the token; the JSON answer.
     */
    public static Map<?, ?> post(TestRestTemplate rest, String url, MultiValueMap<String, Object> form, String token) {
        return rest.exchange(url, HttpMethod.POST, new HttpEntity<>(form, auth(token)), Map.class).getBody();
    }

    /**
     * A form of name, value pairs.
     */
    public static MultiValueMap<String, Object> form(Object... pairs) {
        MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            // Names go through String.valueOf, and add appends, so a repeated name yields several
            // values; an odd number of arguments throws ArrayIndexOutOfBoundsException.
            form.add(String.valueOf(pairs[i]), pairs[i + 1]);
        }
        return form;
    }

    /**
     * Saves a new admin of the role (1 sees all) and answers a token that BallAdminService resolves to it.
     */
    public static String adminToken(BallAdminService adminService, RedisUtil redisUtil, long roleId, String playerName) {
        BallAdmin admin = BallAdmin.builder().username(newName("admin")).roleId(roleId).playerName(playerName).build();
        // save must set the admin's id, because that id is the value stored in Redis below.
        adminService.save(admin);
        String token = UUIDUtil.getUUID();
        // The token maps to the admin id under TOKEN_KEY for 3600 seconds, after which Redis drops
        // it and the token no longer resolves.
        redisUtil.set(BallAdminService.TOKEN_KEY + token, admin.getId(), 3600);
        return token;
    }
}
