/*
 * Stores and looks up players through MyBatis-Plus, caches most single-player lookups and
 * registers players who arrive with a token whose email was stored in Redis. Five finders cache in
 * Spring caches keyed by their argument; findByIdNoCache and findByEmail always hit the database.
 * Updates clear or return cache keys built from the pre-edit row. Registration checks config and
 * phone, resolves a parent, takes two short Redis guards, picks an unused invitation code and
 * saves. It then bumps group counts up the parent's ancestry and builds a login token. changeProxy
 * moves one proxy's whole downline under another proxy.
 */
package com.evredor.nft.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.evredor.nft.bean.dao.BallLoggerHandsup;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dao.BallSystemConfig;
import com.evredor.nft.bean.dao.NftLoggerPlayerActive;
import com.evredor.nft.bean.dto.resp.AuthLoginResponse;
import com.evredor.nft.bean.dto.resp.BaseResponse;
import com.evredor.nft.bean.dto.resp.SearchResponse;
import com.evredor.nft.bean.dto.third.FbRegistDto;
import com.evredor.nft.mapper.BallPlayerMapper;
import com.evredor.nft.service.IBasePlayerService;
import com.evredor.nft.service.admin.IBallLoggerHandsupService;
import com.evredor.nft.service.admin.IBallSystemConfigService;
import com.evredor.nft.service.impl.player.PlayerServiceImpl;
import com.evredor.nft.service.nft.INftLoggerPlayerActiveService;
import com.evredor.nft.service.player.AuthPlayerService;
import com.evredor.nft.utils.MapUtil;
import com.evredor.nft.utils.PasswordUtil;
import com.evredor.nft.utils.RedisKeyManager;
import com.evredor.nft.utils.RedisUtil;
import com.evredor.nft.utils.ResponseMessageUtil;
import com.evredor.nft.utils.TimeUtil;
import com.evredor.nft.utils.UUIDUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;

@Service
public class BasePlayerService extends ServiceImpl<BallPlayerMapper, BallPlayer> implements IBasePlayerService {

    /**
     * Holds the email stored under the hashed token, plus the two short-lived duplicate-submit
     * counters used by regByFb.
     */
    @Resource
    private RedisUtil redisUtil;

    /**
     * A named logger "API_LOG" shared with other API logging, not a per-class logger.
     */
    private Logger apiLog = LoggerFactory.getLogger("API_LOG");

    /**
     * Passed to PlayerServiceImpl.deletePlayerKeys whenever player rows change.
     */
    @Resource
    RedisKeyManager redisKeyManager;

    @Resource
    private AuthPlayerService authPlayerService;

    @Resource
    IBallSystemConfigService systemConfigService;

    @Resource
    private IBallLoggerHandsupService loggerHandsupService;

    @Resource
    INftLoggerPlayerActiveService loggerPlayerActiveService;

    /**
     * The same mapper type as the inherited baseMapper; used here only for the two bulk proxy
     * updates in changeProxy.
     */
    @Resource BallPlayerMapper mapper;


    /**
     * 获取用户信息
     *
     * @param id Long
     * @return BallPlayer
     */
    @Override
    @Cacheable(value = "ball_player_by_id", key = "#id", unless = "#result == null")
    public BallPlayer findById(Long id) {

        // The unless clause keeps null out of the cache, so an id not found now is queried again
        // on the next call.
        return getById(id);
    }

    @Override
    public BallPlayer findByIdNoCache(Long id) {

        // Skips the ball_player_by_id cache, so it reflects the row as it is now even if a cached
        // copy is stale.
        return getById(id);
    }


    /**
     * 获取用户信息
     *
     * @param username String
     * @return BallPlayer
     */
    @Override
    @Cacheable(value = "ball_player_by_username", key = "#username", unless = "#result == null")
    public BallPlayer findByUsername(String username) {


        // getOne expects at most one row with this username.
        QueryWrapper<BallPlayer> query = new QueryWrapper<>();
        query.eq("username", username);
        BallPlayer ballPlayer = this.getOne(query);

        return ballPlayer;
    }


    /**
     * 获取用户信息
     *
     * @param area  String
     * @param phone String
     * @return BallPlayer
     */
    @Override
    @Cacheable(value = "ball_player_by_phone", key = "#phone", unless = "#result == null")
    public BallPlayer findByPhone(String area, String phone) {


        // The area argument is not used in the query, and the cache key is the phone alone.
        QueryWrapper<BallPlayer> query = new QueryWrapper<>();
        query.eq("phone", phone);
        BallPlayer ballPlayer = this.getOne(query);
        if (ballPlayer == null) {
            return null;
        } else {
            return ballPlayer;
        }
    }


    /**
     * 获取用户信息
     *
     * @param userId Long
     * @return BallPlayer
     */
    @Override
    @Cacheable(value = "ball_player_by_userid", key = "#userId", unless = "#result == null")
    public BallPlayer findByUserId(Long userId) {


        QueryWrapper<BallPlayer> query = new QueryWrapper<>();
        query.eq("user_id", userId);
        BallPlayer ballPlayer = this.getOne(query);

        return ballPlayer;
    }

    /**
     * Not cached, so each call queries the database.
     */
    @Override
    public BallPlayer findByEmail(String email) {
        QueryWrapper<BallPlayer> query = new QueryWrapper<>();
        query.eq("email", email);
        BallPlayer ballPlayer = this.getOne(query);
        if (ballPlayer == null) {
            return null;
        } else {
            return ballPlayer;
        }
    }

    /**
     * 获取用户信息
     *
     * @param invitationCode String
     * @return BallPlayer
     */
    @Override
    @Cacheable(value = "ball_player_by_invitation_code", key = "#invitationCode", unless = "#result == null")
    public BallPlayer findByInvitationCode(String invitationCode) {


        QueryWrapper<BallPlayer> query = new QueryWrapper<>();
        query.eq("invitation_code", invitationCode);
        BallPlayer ballPlayer = this.getOne(query);

        return ballPlayer;
    }


    /**
     * Builds an id by concatenating year, month, day, hour, minute and second without zero
     * padding; Calendar.MONTH is zero-based, so January contributes 0. If a player already has
     * that id, the loop reads the clock again, so within one second it repeats the same id until
     * the second changes.
     */
    @Override
    public Long createUserId() {
        long userId;
        BallPlayer byUserId;
        do {
            Calendar instance = Calendar.getInstance();
            int year = instance.get(Calendar.YEAR);
            int month = instance.get(Calendar.MONTH);
            int day = instance.get(Calendar.DAY_OF_MONTH);
            int hour = instance.get(Calendar.HOUR_OF_DAY);
            int min = instance.get(Calendar.MINUTE);
            int sed = instance.get(Calendar.SECOND);
            String idStr = "" + year + month + day + hour + min + sed;
            userId = Long.parseLong(idStr);
            byUserId = findByUserId(userId);
        } while (byUserId != null);

        return userId;
    }

    /**
     * Writes the edit, then clears cache keys named from db, the row as it was before the edit, so
     * keys under an old username or code are removed. Any exception is swallowed and reported as
     * false.
     */
    @Override
    public boolean editAndClearCache(BallPlayer edit, BallPlayer db) {
        try {

            boolean b = updateById(edit);
            PlayerServiceImpl.deletePlayerKeys(db,b, redisKeyManager);
            return b;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Returns the cache keys for the caller to delete rather than deleting them, in Spring's
     * "cache::key" form, e.g. id 42 gives "ball_player_by_id::42". Returns null if the update
     * fails or throws. Phone and user-id cache keys are not included.
     */
    @Override
    public List<String> editAndClearCacheBackKey(BallPlayer edit, BallPlayer db) {

        List<String> keys = new ArrayList<>();
        keys.add("ball_player_by_id::" + db.getId());
        keys.add("ball_player_by_username::"+ db.getUsername());
        keys.add("ball_player_by_invitation_code::"+ db.getInvitationCode());

        try {
            boolean b = updateById(edit);
            return b?keys:null;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Applies the same quantity to both id lists, one per mapper statement.
     */
    @Override
    public void editMultGroupNum(String treeIds, int quantity,String treeIds3) {
        baseMapper.updateTreeGroupNum(treeIds, quantity);
        baseMapper.updateTreeGroupNum3(treeIds3,quantity);
    }

    @Override
    public void editPlayerGroupCount(long playerId) {
        baseMapper.updateGroupCount(playerId);
    }

    @Override
    public void clearFrozen() {
    }

    @Override
    public void editMultGroupNumStep(String join, int stepCount) {
        baseMapper.editMultGroupNumStep(join, stepCount);
    }


    @Override
    public BaseResponse regByFb(FbRegistDto fbRegistDto) {
        // The token's hash is the Redis key and the stored value is the email; a missing entry
        // ends registration with code 103.
        Object email = redisUtil.get(PasswordUtil.genPasswordMd5(fbRegistDto.getToken()));
        if (email == null) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("fblogin","fbLoginCheckFail"));
        }


        BallSystemConfig systemConfig = systemConfigService.getSystemConfig();
        // Phone checks run only when area codes are configured: the area code must appear
        // somewhere in the configured string, the phone must start with it and the phone must not
        // already belong to a player.
        if (!StringUtils.isBlank(systemConfig.getPhoneAreaCode())) {
            if (!systemConfig.getPhoneAreaCode().contains(fbRegistDto.getAreaCode())) {
                return BaseResponse.failedWithMsg("Area code is invalid");
            }
            if (!fbRegistDto.getPhone().startsWith(fbRegistDto.getAreaCode())) {
                return BaseResponse.failedWithMsg("Phone is invalid");
            }
            BallPlayer byPhone = findByPhone(fbRegistDto.getAreaCode(), fbRegistDto.getPhone());
            if (byPhone != null) {
                return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("phone","phoneExsit"));
            }

        }

        // Defaults for a player without a parent: superior id -1, empty superior name and the root
        // tree "_".
        BallPlayer parentPlayer = null;
        String parentPlayerName = "";
        Long parentPlayerId = -1L;
        String superTree = "_";

        // When invitation codes are required, the parent comes from the code and must exist with a
        // status other than 2.
        if (systemConfig.getRegisterIfNeedVerificationCode() == 1) {
            if (StringUtils.isBlank(fbRegistDto.getInvitationCode())) {
                return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("invitationCode","invitationCodeIsEmpty"));
            }
            parentPlayer = findByInvitationCode(fbRegistDto.getInvitationCode());
            if (parentPlayer == null || parentPlayer.getStatus() == 2) {

                return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("invitationCode","invitationCodeError"));
            }

            // A parent with no top-up record must have at least one handsup log entry; the search
            // asks for one row only to read the total count.
            if (systemConfig.getSwitchNoRecharge() == 1) {
                if (parentPlayer.getCumulativeTopUp() == null || parentPlayer.getFirstTopUp() == 0) {
                    SearchResponse<BallLoggerHandsup> search = loggerHandsupService.search(BallLoggerHandsup.builder().playerId(parentPlayer.getId()).build(), 1, 1);
                    if (search.getTotalCount() == 0) {
                        return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("invitationCode","invitationCodeError"));
                    }
                }
            }
            apiLog.info("regist_parent:{}", parentPlayer);
            parentPlayerName = parentPlayer.getUsername();
            parentPlayerId = parentPlayer.getId();
            // The tree lists ancestors between underscores, e.g. a parent with id 15 and tree
            // "_3_7_" gives "_3_7_15_", and a blank parent tree gives "_15_".
            superTree = (StringUtils.isBlank(parentPlayer.getSuperTree()) ? "_" : parentPlayer.getSuperTree()) + parentPlayer.getId() + "_";
        } else {

            // Without invitation codes the configured default proxy username becomes the parent if
            // it resolves to a player; otherwise the player is registered at the root.
            if (StringUtils.isBlank(systemConfig.getDefaultProxy())) {
                superTree = "_";
            } else {
                parentPlayer = findByUsername(systemConfig.getDefaultProxy());

                if (parentPlayer == null) {
                    superTree = "_";
                } else {
                    apiLog.info("regist_parent_default:{}", parentPlayer);
                    parentPlayerName = parentPlayer.getUsername();
                    parentPlayerId = parentPlayer.getId();
                    superTree = (StringUtils.isBlank(parentPlayer.getSuperTree()) ? "_" : parentPlayer.getSuperTree()) + parentPlayer.getId() + "_";
                }
            }


        }


        // A request-level guard per email: an existing key or an increment above 1 means another
        // request for this email is in flight, and this one returns SUCCESS without saving. The
        // key expires after 5 seconds.
        String key = "pr:" + email;
        Object o = redisUtil.get(key);
        if (o != null) {
            return BaseResponse.SUCCESS;
        }
        long incr = redisUtil.incr(key, 1L);
        redisUtil.expire(key, 5L);
        if (incr > 1) {
            return BaseResponse.SUCCESS;
        }


        // Draws random 7-digit codes between 1234567 and 9876543 until one is not used by any
        // player.
        String invitationCode = "";
        BallPlayer byInvitationCode;
        do {
            invitationCode = String.valueOf(TimeUtil.getRandomNum(1234567, 9876543));
            byInvitationCode = findByInvitationCode(invitationCode);
        } while (byInvitationCode != null);


        // Username and email both take the email from Redis; the vip rank is derived from the new
        // tree by BallPlayer.getTreeCount.
        BallPlayer save = BallPlayer.builder()
                .username(email.toString())
                .email(email.toString())
                .phone(fbRegistDto.getPhone())
                .areaCode(fbRegistDto.getAreaCode())
                .invitationCode(invitationCode)
                .version(1L)
                .statusOnline(0)
                .superiorId(parentPlayerId)
                .superTree(superTree)
                .vipRank(BallPlayer.getTreeCount(superTree))
                .accountType(2)
                .status(1)
                .balance(0L)
                .superiorName(parentPlayerName)
                .vipLevel(0)
                .build();
        MapUtil.setCreateTime(save);
        // A second guard of the same form right before the insert, under its own key, so two
        // requests that both got past the first cannot both save.
        String key1 = "pr_save:" + email;
        Object o1 = redisUtil.get(key1);
        if (o1 != null) {
            return BaseResponse.SUCCESS;
        }
        long incr1 = redisUtil.incr(key1, 1L);
        redisUtil.expire(key1, 5L);
        if (incr1 > 1) {
            return BaseResponse.SUCCESS;
        }

        boolean res = save(save);
        if (res) {

            // A superior id of -1 means no parent was found; any other value here came from
            // parentPlayer, so it is non-null.
            if (save.getSuperiorId() != 0 && save.getSuperiorId() != -1) {
                editPlayerGroupCount(parentPlayer.getId());

                // Uses the parent's own tree, i.e. the ancestors above the parent. For "_3_7_",
                // split gives "", "3", "7", joining gives ",3,7" and substring(1) leaves "3,7".
                String treePath = parentPlayer.getSuperTree();
                if (!StringUtils.isBlank(treePath) && !treePath.equals("_")) {

                    String[] split = treePath.split("_");
                    String ids = StringUtils.join(split, ",").substring(1);
                    if (!StringUtils.isBlank(ids)) {

                        editMultGroupNum(ids, 1, UUIDUtil.getIds(ids, 2));

                    }
                }
            }
        }

        // Set after the insert, so the password is not part of the saved row; it is present only
        // on the object given to buildToken.
        save.setPassword(PasswordUtil.genMd5(fbRegistDto.getToken()));
        String tokenLogin = authPlayerService.buildToken(save);
        AuthLoginResponse userBean = new AuthLoginResponse();
        userBean.setId(save.getId());
        userBean.setUserName(save.getUsername());
        userBean.setToken(tokenLogin);


        // The token is built even when the insert failed, but a failed insert returns "failed"
        // instead of the login data.
        return res ? BaseResponse.successWithData(userBean) : BaseResponse.failedWithMsg("failed");
    }

    @Override
    public boolean checkActiveCode(Long playerId) {

        // True only when a record for today is found for this player.
        NftLoggerPlayerActive one = loggerPlayerActiveService.findToday(playerId);
        if(one != null){
            return true;
        }else {
            return false;
        }
    }

    @Override
    public boolean checkLastActiveCode(Long playerId, int days, Long investNext) {
        NftLoggerPlayerActive one = loggerPlayerActiveService.findLastActive(playerId,days,investNext);
        if(one != null){
            return true;
        }else {
            return false;
        }
    }

    /**
     * Only id and super_tree are selected, so every other field of the returned players is null.
     */
    @Override
    public List<BallPlayer> findByUsernames(String[] usernameList) {
        QueryWrapper<BallPlayer> queryWrapper = new QueryWrapper<>();
        queryWrapper.in("username",usernameList);
        queryWrapper.select("id,super_tree");
        return list(queryWrapper);
    }

    /**
     * Sets gameFinishOn and accountMoveOn to 2 and clears the player's cache keys; SUCCESS is
     * returned whatever editAndClearCache reports.
     */
    @Override
    public BaseResponse setDaShui(String username) {
        BallPlayer byId = findByUsername(username);
        if(byId == null){
            return BaseResponse.failedWithMsg("user not found");
        }
        BallPlayer edit = BallPlayer.builder()
                .gameFinishOn(2)
                .accountMoveOn(2)
                .build();
        edit.setId(byId.getId());
        editAndClearCache(edit, byId);
        return BaseResponse.SUCCESS;
    }

    @Override
    public BaseResponse changeProxy(String from, String to) {
        BallPlayer fromUser = findByUsername(from);
        BallPlayer toUser = findByUsername(to);
        if(fromUser == null || toUser == null){
            return BaseResponse.failedWithMsg("账号错误");
        }
        // Both accounts must be proxies, meaning proxyPlayer equals 1.
        if(fromUser.getProxyPlayer()==1 && toUser.getProxyPlayer() == 1){

            // Captures the downline before the move (players whose tree starts with "_fromId_" or
            // whose direct superior is from), so their cache keys are cleared from their pre-move
            // values.
            List<BallPlayer> moved = list(new QueryWrapper<BallPlayer>().likeRight("super_tree", "_" + fromUser.getId() + "_")
                    .or().eq("superior_id", fromUser.getId()));
            // The numeric argument is the length of from's id plus 3, e.g. id 15 gives 5.
            mapper.updateProxy1(toUser.getId(),String.valueOf(fromUser.getId()).length()+3,toUser.getUsername(),fromUser.getId());
            mapper.updateProxy2(toUser.getUsername(),toUser.getId(),fromUser.getId());
            for (BallPlayer player : moved) {
                // Passes true so each moved player's keys are cleared as after a successful
                // update.
                PlayerServiceImpl.deletePlayerKeys(player, true, redisKeyManager);
            }

            return BaseResponse.successWithMsg("已成功转移");
        }else {
            return BaseResponse.failedWithMsg("不是代理账号");
        }

    }
}
