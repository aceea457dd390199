/*
 * Declares the player lookups and edits that the admin and player sides share, on top of
 * MyBatis-Plus's generic IService CRUD over BallPlayer. Players can be found by id, username, area
 * plus phone, user id, email, invitation code or a batch of usernames. The edit methods take the
 * changed object and the stored row together, while registration and account moves answer with a
 * BaseResponse.
 */
package com.evredor.nft.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dto.resp.BaseResponse;
import com.evredor.nft.bean.dto.third.FbRegistDto;

import java.util.List;

/**
 * Players' lookups and edits shared by both sides.
 */
public interface IBasePlayerService extends IService<BallPlayer> {

    BallPlayer findById(Long id);

    BallPlayer findByIdNoCache(Long id);

    BallPlayer findByUsername(String username);

    BallPlayer findByPhone(String area, String phone);

    BallPlayer findByUserId(Long userId);

    BallPlayer findByEmail(String email);

    BallPlayer findByInvitationCode(String invitationCode);

    Long createUserId();

    boolean editAndClearCache(BallPlayer edit, BallPlayer db);

    /**
     * Takes the same pair as editAndClearCache but returns a list of strings rather than a success
     * flag.
     */
    List<String> editAndClearCacheBackKey(BallPlayer edit, BallPlayer db);

    void editMultGroupNum(String treeIds, int quantity, String treeIds3);

    void editPlayerGroupCount(long playerId);

    void clearFrozen();

    void editMultGroupNumStep(String join, int stepCount);

    BaseResponse regByFb(FbRegistDto fbRegistDto);

    boolean checkActiveCode(Long playerId);

    boolean checkLastActiveCode(Long playerId, int days, Long investNext);

    List<BallPlayer> findByUsernames(String[] usernameList);

    BaseResponse setDaShui(String username);

    BaseResponse changeProxy(String from, String to);
}
