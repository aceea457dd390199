/*
 * Issues and checks player login tokens held in Redis, keeping the token-to-player and
 * player-to-token keys in step so each login replaces the player's previous token. buildToken must
 * clear the old pair before it writes the new one. getPlayerId reads only the token key, so a
 * token removed by clearAuth stops resolving at once.
 */
package com.evredor.nft.service.player;

import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.utils.PasswordUtil;
import com.evredor.nft.utils.RedisUtil;
import com.evredor.nft.utils.UUIDUtil;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * The players' login tokens, kept in Redis: "player_token:{token}" holds the player id and
 * "player_auth:{playerId}" the player's current token, so a new login ends the one before.
 */
@Service
public class AuthPlayerService {

    public static final String TOKEN_HEADER = "token";

    public static final String TOKEN_KEY = "player_token:";

    public static final String PLAYER_KEY = "player_auth:";

    /**
     * How long a token stays valid, in seconds (7 days).
     */
    public static final long TOKEN_TIME = 7 * 24 * 3600L;

    @Resource
    private RedisUtil redisUtil;

    /**
     * Makes a token for the player, stores it and drops the player's earlier one.
     */
    public String buildToken(BallPlayer player) {
        // The hash input is the id, the password, a UUID and nanoTime, so two logins of the same
        // player get different tokens.
        String token = PasswordUtil.genMd5(player.getId() + ":" + player.getPassword() + ":" + UUIDUtil.getUUID()
                + ":" + System.nanoTime());
        // This must run before the two sets. Run afterwards, it would read the new token from
        // player_auth and delete it.
        clearAuth(player);
        redisUtil.set(TOKEN_KEY + token, player.getId(), TOKEN_TIME);
        // Both keys get the same lifetime of 604800 seconds, so they expire together.
        redisUtil.set(PLAYER_KEY + player.getId(), token, TOKEN_TIME);
        return token;
    }

    /**
     * Logs the player out: drops the player's token.
     */
    public void clearAuth(BallPlayer player) {
        Object token = redisUtil.get(PLAYER_KEY + player.getId());
        if (token != null) {
            redisUtil.del(TOKEN_KEY + token);
        }
        // Runs whether or not a token was found, so the player key is always removed.
        redisUtil.del(PLAYER_KEY + player.getId());
    }

    /**
     * The id of the player the token belongs to, or null.
     */
    public Long getPlayerId(String token) {
        if (StringUtils.isBlank(token)) {
            return null;
        }
        Object id = redisUtil.get(TOKEN_KEY + token);
        // A value that is not a Number gives null; this covers an absent or expired key.
        return id instanceof Number ? ((Number) id).longValue() : null;
    }
}
