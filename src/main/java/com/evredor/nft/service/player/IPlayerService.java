/*
 * Declares the player account operations; getCurrentUser may throw TokenInvalidedException or
 * PlayerDisabledException, and the others return a BaseResponse.
 */
package com.evredor.nft.service.player;

import com.evredor.nft.auth.PlayerDisabledException;
import com.evredor.nft.auth.TokenInvalidedException;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dto.nft.SubPlayerActiveRequest;
import com.evredor.nft.bean.dto.req.player.PlayerAuthLoginRequest;
import com.evredor.nft.bean.dto.req.player.PlayerPhoneChangePayPwdRequest;
import com.evredor.nft.bean.dto.req.player.PlayerRegistRequest;
import com.evredor.nft.bean.dto.resp.BaseResponse;

import javax.servlet.http.HttpServletRequest;

/**
 * The logged-in player's account.
 */
public interface IPlayerService {

    /**
     * The player whose token the request carries.
     */
    BallPlayer getCurrentUser(HttpServletRequest request) throws TokenInvalidedException, PlayerDisabledException;

    /**
     * Receives both the parsed login body and the raw servlet request, and the caller supplies the
     * fromThird flag.
     */
    BaseResponse login(PlayerAuthLoginRequest req, HttpServletRequest request, boolean fromThird);

    /**
     * Registration gets the client IP as a plain string, not the request.
     */
    BaseResponse registPlayer(PlayerRegistRequest req, String ip);

    /**
     * Acts on a player the caller has already resolved, for example through getCurrentUser.
     */
    BaseResponse changePwd(BallPlayer player, PlayerPhoneChangePayPwdRequest req);

    /**
     * Takes the resolved player plus the request's filters.
     */
    BaseResponse subPlayersActiveList(BallPlayer player, SubPlayerActiveRequest req);
}
