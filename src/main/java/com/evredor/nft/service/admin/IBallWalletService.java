/*
 * Declares the players' withdrawal wallets. Wallets can be found by player (one type or all), by
 * type and address, or by id. Players insert, edit and delete them through request DTOs, and
 * admins search, edit, switch status and check them. Player-facing writes answer with a
 * BaseResponse, while status and check return a Boolean.
 */
package com.evredor.nft.service.admin;

import com.baomidou.mybatisplus.extension.service.IService;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dao.BallWallet;
import com.evredor.nft.bean.dto.req.player.SimCurrencyDelRequest;
import com.evredor.nft.bean.dto.req.player.WalletRequest;
import com.evredor.nft.bean.dto.resp.BaseResponse;
import com.evredor.nft.bean.dto.resp.SearchResponse;

import java.util.List;

/**
 * (BallWallet)表服务接口: the players' withdrawal wallets
 *
 */
public interface IBallWalletService extends IService<BallWallet> {

    /**
     * This form returns the player's wallet of one type; the one-argument overload returns all of
     * the player's wallets.
     */
    BallWallet findByPlayerId(Long playerId, String type);

    BallWallet findByTypeAndAddr(String type, String addr);

    List<BallWallet> findByPlayerId(Long playerId);

    BaseResponse insert(BallPlayer currentUser, WalletRequest request);

    BaseResponse edit(BallPlayer currPlayer, WalletRequest request);

    BallWallet findById(Long id);

    BaseResponse del(BallPlayer player, SimCurrencyDelRequest request);

    SearchResponse<BallWallet> search(BallWallet queryParam, Integer pageNo, Integer pageSize);

    /**
     * The isAdmin flag marks an admin edit, as opposed to the player-side edit that takes a
     * WalletRequest.
     */
    BaseResponse edit(BallWallet wallet, boolean isAdmin);

    Boolean status(BallWallet wallet);

    Boolean check(BallWallet wallet);

    List<String> getWalletTypes();
}
