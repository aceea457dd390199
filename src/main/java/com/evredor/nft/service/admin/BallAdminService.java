/*
 * Resolves the admin behind a request. It reads the token header that the player side also uses,
 * looks the token up in Redis under the admin prefix, and loads the admin row by the stored id.
 * Any missing step yields null, so callers must treat null as not logged in.
 */
package com.evredor.nft.service.admin;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.evredor.nft.bean.dao.BallAdmin;
import com.evredor.nft.mapper.BallAdminMapper;
import com.evredor.nft.service.player.AuthPlayerService;
import com.evredor.nft.utils.RedisUtil;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * The admins. The admin console logs admins in outside this program: it stores the admin id under
 * "admin_token:{token}" in Redis, and the requests carry the token in the "token" header.
 */
@Service
public class BallAdminService extends ServiceImpl<BallAdminMapper, BallAdmin> {

    /**
     * The raw token is appended directly to this prefix, so the token abc gives the key
     * admin_token:abc.
     */
    public static final String TOKEN_KEY = "admin_token:";

    @Resource
    private RedisUtil redisUtil;

    /**
     * The admin whose token the request carries, or null.
     */
    public BallAdmin getCurrentUser(HttpServletRequest request) {
        String token = request.getHeader(AuthPlayerService.TOKEN_HEADER);
        if (StringUtils.isBlank(token)) {
            return null;
        }
        Object id = redisUtil.get(TOKEN_KEY + token);
        // A missing key, or a value of any type other than a number, counts as no login instead of
        // failing a cast.
        if (!(id instanceof Number)) {
            return null;
        }
        return getById(((Number) id).longValue());
    }
}
