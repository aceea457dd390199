/*
 * Registers a head player and a member under the head's invitation code, then calls
 * /ball/nft/active with an admin token bound to the head. It checks that exactly the member's
 * activation is listed.
 */
package com.evredor.nft.player;

import static com.evredor.nft.player.PlayerTestHelper.form;
import static com.evredor.nft.player.PlayerTestHelper.newName;
import static org.assertj.core.api.Assertions.assertThat;

import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.service.IBasePlayerService;
import com.evredor.nft.service.admin.BallAdminService;
import com.evredor.nft.service.nft.INftLoggerPlayerActiveService;
import com.evredor.nft.utils.RedisUtil;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;

/**
 * An admin token resolves to its admin: an admin bound to a player sees the activations of that
 * player's team.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class AdminActiveTest {

    @Autowired
    TestRestTemplate rest;

    @Autowired
    IBasePlayerService basePlayerService;

    @Autowired
    INftLoggerPlayerActiveService loggerPlayerActiveService;

    @Autowired
    BallAdminService adminService;

    @Autowired
    RedisUtil redisUtil;

    @Test
    void boundAdminSeesTeamActivations() {
        String head = newName("ah");
        PlayerTestHelper.registerAndLogin(rest, head, null);
        BallPlayer headPlayer = basePlayerService.findByUsername(head);
        String member = newName("am");
        PlayerTestHelper.registerAndLogin(rest, member, headPlayer.getInvitationCode());
        // The login in registerAndLogin must already have recorded today's activation for the
        // member; otherwise the page check below would fail for another reason.
        assertThat(loggerPlayerActiveService.activedToday(basePlayerService.findByUsername(member), 1)).isTrue();

        // Role 2 with playerName set to the head; the token is only stored in Redis, and no admin
        // login is posted.
        String token = PlayerTestHelper.adminToken(adminService, redisUtil, 2, head);
        Map<?, ?> page = PlayerTestHelper.post(rest, "/ball/nft/active", form("pageSize", 50), token);
        List<?> results = (List<?>) ((Map<?, ?>) page.get("data")).get("results");
        // Exactly one row, the member's; the head's own login activation is not among the results.
        assertThat(results).hasSize(1);
        assertThat(((Map<?, ?>) results.get(0)).get("playerName")).isEqualTo(member);
    }
}
