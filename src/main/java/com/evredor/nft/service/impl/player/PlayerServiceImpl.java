/*
 * Runs the player's own account flows and the deposit bookkeeping that payment callbacks share.
 * getCurrentUser turns the token header into an enabled player, and login checks the password
 * against a Redis error counter and records the login. registPlayer validates the request, places
 * the new player under a parent and updates the counts of the parent's line. The static helpers
 * build deposit orders, drop cached player copies and credit paid deposits. onIndSuccess reaches
 * the injected services only through instance, which init sets, so it needs this bean to be built
 * first.
 */
package com.evredor.nft.service.impl.player;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.evredor.nft.auth.PlayerDisabledException;
import com.evredor.nft.auth.TokenInvalidedException;
import com.evredor.nft.bean.dao.BallBalanceChange;
import com.evredor.nft.bean.dao.BallLoggerHandsup;
import com.evredor.nft.bean.dao.BallLoggerLogin;
import com.evredor.nft.bean.dao.BallLoggerRecharge;
import com.evredor.nft.bean.dao.BallLoggerSafeRecharge;
import com.evredor.nft.bean.dao.BallPaymentManagement;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dao.BallSystemConfig;
import com.evredor.nft.bean.dto.nft.SubPlayerActiveRequest;
import com.evredor.nft.bean.dto.req.player.PlayerAuthLoginRequest;
import com.evredor.nft.bean.dto.req.player.PlayerPhoneChangePayPwdRequest;
import com.evredor.nft.bean.dto.req.player.PlayerRegistRequest;
import com.evredor.nft.bean.dto.resp.AuthLoginResponse;
import com.evredor.nft.bean.dto.resp.BaseResponse;
import com.evredor.nft.bean.dto.resp.SearchResponse;
import com.evredor.nft.mapper.BallLoggerRechargeMapper;
import com.evredor.nft.service.IBasePlayerService;
import com.evredor.nft.service.admin.IBallBalanceChangeService;
import com.evredor.nft.service.admin.IBallLoggerHandsupService;
import com.evredor.nft.service.admin.IBallLoggerRechargeService;
import com.evredor.nft.service.admin.IBallLoggerService;
import com.evredor.nft.service.admin.IBallSystemConfigService;
import com.evredor.nft.service.impl.admin.BallPlayerServiceImpl;
import com.evredor.nft.service.nft.INftLoggerPlayerActiveService;
import com.evredor.nft.service.mail.IMailService;
import com.evredor.nft.service.player.AuthPlayerService;
import com.evredor.nft.service.player.IPlayerService;
import com.evredor.nft.service.sms.ISmsService;
import com.evredor.nft.utils.BigDecimalUtil;
import com.evredor.nft.utils.IpUtil;
import com.evredor.nft.utils.MapUtil;
import com.evredor.nft.utils.PasswordUtil;
import com.evredor.nft.utils.RedisKeyManager;
import com.evredor.nft.utils.RedisUtil;
import com.evredor.nft.utils.ResponseMessageUtil;
import com.evredor.nft.utils.TimeUtil;
import com.evredor.nft.utils.UUIDUtil;
import com.evredor.nft.ws.WebSocketManager;
import com.evredor.nft.ws.dto.MessageResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * The logged-in player's account: login, registration and the token check.
 */
@Service
public class PlayerServiceImpl implements IPlayerService {

    /**
     * Wrong passwords allowed before the login is locked for PWD_ERROR_TIME seconds.
     */
    public static final int PWD_ERROR_MAX = 5;

    /**
     * Lifetime in seconds of the error counter, set at the first wrong password, so the lock ends
     * when that key expires.
     */
    public static final long PWD_ERROR_TIME = 3600L;

    /**
     * Followed by the username, giving one counter per name.
     */
    private static final String PWD_ERROR_KEY = "player_pwd_error:";

    /**
     * Writes to the logger named "API_LOG", which the recharge and registration steps below use.
     */
    private Logger apiLog = LoggerFactory.getLogger("API_LOG");

    @Resource
    private IBasePlayerService basePlayerService;

    @Resource
    private AuthPlayerService authPlayerService;

    @Resource
    private IBallSystemConfigService systemConfigService;

    @Resource
    private IBallLoggerHandsupService loggerHandsupService;

    @Resource
    private IBallLoggerService loggerService;

    @Resource
    private INftLoggerPlayerActiveService loggerPlayerActiveService;

    @Resource
    private RedisUtil redisUtil;

    @Resource
    private RedisKeyManager redisKeyManager;

    @Resource
    private IBallBalanceChangeService balanceChangeService;

    @Resource
    private IMailService mailService;

    @Resource
    private ISmsService smsService;

    /**
     * Used only by rechargeEditSuperName, which inserts the order through it directly.
     */
    @Resource
    private BallLoggerRechargeMapper loggerRechargeMapper;

    /**
     * This bean, for the static onIndSuccess that the payment callbacks call.
     */
    private static PlayerServiceImpl instance;

    @PostConstruct
    void init() {
        // Static so that onIndSuccess, which callers use without a bean, can reach creditRecharge
        // and the services it needs.
        instance = this;
    }

    /**
     * Drops the cached copies of the player once an edit of it succeeded.
     */
    public static void deletePlayerKeys(BallPlayer db, boolean b, RedisKeyManager redisKeyManager) {
        // b tells whether the edit took; a failed edit or a null player drops nothing.
        if (!b || db == null) {
            return;
        }
        // One key per lookup path (id, username, invitation code, userId, phone), so no copy
        // cached under another lookup outlives the edit. delKey runs once, after all five keys are
        // queued.
        redisKeyManager.addKey("ball_player_by_id::" + db.getId());
        redisKeyManager.addKey("ball_player_by_username::" + db.getUsername());
        redisKeyManager.addKey("ball_player_by_invitation_code::" + db.getInvitationCode());
        redisKeyManager.addKey("ball_player_by_userid::" + db.getUserId());
        redisKeyManager.addKey("ball_player_by_phone::" + db.getPhone());
        redisKeyManager.delKey();
    }

    /**
     * A new deposit order (type 1, status 1 waiting) of the player for the money (in whole units)
     * through the payment; not saved yet.
     */
    public static BallLoggerRecharge getBallLoggerRecharge(BallPlayer player, Double money, String orderNo, BallPaymentManagement payment) {
        // money is given in whole units and stored multiplied by PLAYER_MONEY_UNIT, with longValue
        // cutting any fraction toward zero. moneyParam keeps the amount as it was sent.
        long now = System.currentTimeMillis();
        return BallLoggerRecharge.builder()
                .playerId(player.getId())
                .playerName(player.getUsername())
                .superTree(player.getSuperTree())
                .step(player.getVipRank())
                .orderNo(orderNo)
                .payId(payment.getId())
                .type(1)
                .status(1)
                .money(Double.valueOf(BigDecimalUtil.mul(money, BigDecimalUtil.PLAYER_MONEY_UNIT)).longValue())
                .moneyParam(String.valueOf(money))
                .createdAt(now)
                .updatedAt(now)
                .build();
    }

    /**
     * A new safe deposit order (type 1, status 1 waiting) of the player for the money (in whole
     * units) through the payment; not saved yet.
     */
    public static BallLoggerSafeRecharge getBallLoggerRechargeSafe(BallPlayer player, Double money, String orderNo, BallPaymentManagement payment) {
        // Same order as getBallLoggerRecharge but of the safe-recharge type; only createdAt is
        // set, after building, and updatedAt stays unset.
        BallLoggerSafeRecharge build = BallLoggerSafeRecharge.builder()
                .playerId(player.getId())
                .playerName(player.getUsername())
                .superTree(player.getSuperTree())
                .step(player.getVipRank())
                .orderNo(orderNo)
                .payId(payment.getId())
                .type(1)
                .status(1)
                .money(Double.valueOf(BigDecimalUtil.mul(money, BigDecimalUtil.PLAYER_MONEY_UNIT)).longValue())
                .moneyParam(String.valueOf(money))
                .build();
        build.setCreatedAt(System.currentTimeMillis());
        return build;
    }

    /**
     * A deposit order the provider reports paid, whose status the caller set to 2 (editRes tells
     * whether that edit took): the player's balance and top-up totals grow by mul, a balance change
     * (type 1; 11 for other order types) records it and the player's WebSocket sessions are told.
     */
    public static void onIndSuccess(BallLoggerRecharge payOrder, BallPaymentManagement paymentManagement, Double mul,
                                    BallLoggerRecharge edit, boolean editRes, IBallSystemConfigService systemConfigService,
                                    IBallLoggerRechargeService loggerRechargeService, WebSocketManager webSocketManager,
                                    Logger apiLog) {
        // A failed status edit credits nothing, so this method adds a deposit to the balance only
        // for a call whose own edit succeeded.
        if (!editRes) {
            apiLog.info("recharge order not edited:{}", payOrder.getOrderNo());
            return;
        }
        // mul goes into the balance unchanged, so it must already be in stored units; longValue
        // drops any fraction.
        BallPlayer player = instance.creditRecharge(payOrder, paymentManagement, mul.longValue());
        apiLog.info("recharge credited:{} {} {}", payOrder.getOrderNo(), payOrder.getPlayerId(), mul.longValue());
        // The WebSocket message carries the order number and is sent only when the credit was
        // saved.
        if (player != null && webSocketManager != null) {
            webSocketManager.sendMessage(player.getUsername(),
                    MessageResponse.builder().type(MessageResponse.DEEP_TYPE_T_1).data(payOrder.getOrderNo()).build());
        }
    }

    /**
     * Adds the money to the player's balance and top-up totals (retrying on a version conflict)
     * and records the balance change; the player as it was before, or null when not found or not
     * saved after ten tries.
     */
    private BallPlayer creditRecharge(BallLoggerRecharge payOrder, BallPaymentManagement paymentManagement, long money) {
        // Each try rereads the player past the cache, so the balance and version are current. An
        // edit built from a stale copy would fail on its version again.
        for (int i = 0; i < 10; i++) {
            BallPlayer player = basePlayerService.findByIdNoCache(payOrder.getPlayerId());
            if (player == null) {
                return null;
            }
            // A null balance counts as 0, and so does a null top-up total in the edit below.
            long balance = player.getBalance() == null ? 0L : player.getBalance();
            BallPlayer editPlayer = BallPlayer.builder()
                    .balance(balance + money)
                    .cumulativeTopUp((player.getCumulativeTopUp() == null ? 0L : player.getCumulativeTopUp()) + money)
                    .version(player.getVersion())
                    .build();
            // The first deposit sets firstTopUp. Later deposits keep it, unless it is still null
            // or 0.
            if (player.getFirstTopUp() == null || player.getFirstTopUp() == 0) {
                editPlayer.setFirstTopUp(money);
            }
            editPlayer.setId(player.getId());
            // The balance change is written only after the player edit is saved, so a failed try
            // leaves no record behind.
            if (basePlayerService.editAndClearCache(editPlayer, player)) {
                // Example: balance 500 and money 200 record init 500, change 200 and result 700.
                // The type is 1 for an order of type 1 and 11 for any other, null included; the
                // payment code goes into remark.
                balanceChangeService.insert(BallBalanceChange.builder()
                        .playerId(player.getId())
                        .username(player.getUsername())
                        .accountType(player.getAccountType())
                        .parentId(player.getSuperiorId())
                        .superTree(player.getSuperTree())
                        .initMoney(balance)
                        .changeMoney(money)
                        .dnedMoney(balance + money)
                        .balanceChangeType(payOrder.getType() != null && payOrder.getType() == 1 ? 1 : 11)
                        .orderNo(payOrder.getOrderNo())
                        .remark(paymentManagement == null ? null : paymentManagement.getPaymentCode())
                        .createdAt(System.currentTimeMillis())
                        .build());
                // The copy read before the edit, whose username the caller uses for the WebSocket
                // message.
                return player;
            }
        }
        // All ten tries failed, so the deposit is logged and left uncredited.
        apiLog.info("recharge not credited:{}", payOrder.getOrderNo());
        return null;
    }

    /**
     * Saves the new deposit order with the name of the player's top agent (the first id of its
     * super tree).
     */
    public BallLoggerRecharge rechargeEditSuperName(BallPlayer player, BallLoggerRecharge recharge) {
        // Blank, "0" and "_" trees have no top agent. Otherwise, for "_12_34_" the split gives "",
        // "12", "34", and index 1, 12, is the top agent.
        String superTree = player.getSuperTree();
        if (!StringUtils.isBlank(superTree) && !superTree.equals("0") && !superTree.equals("_")) {
            BallPlayer top = basePlayerService.findById(Long.parseLong(superTree.split("_")[1]));
            if (top != null) {
                recharge.setTopName(top.getUsername());
            }
        }
        // The order is inserted whether or not a top agent was found; topName stays unset when
        // none was.
        loggerRechargeMapper.insert(recharge);
        return recharge;
    }

    @Override
    public BallPlayer getCurrentUser(HttpServletRequest request) throws TokenInvalidedException, PlayerDisabledException {
        // A missing or unknown token and a player that no longer exists both end as
        // TokenInvalidedException, while status 2 is refused as disabled.
        Long playerId = authPlayerService.getPlayerId(request.getHeader(AuthPlayerService.TOKEN_HEADER));
        if (playerId == null) {
            throw new TokenInvalidedException();
        }
        BallPlayer player = basePlayerService.findById(playerId);
        if (player == null) {
            throw new TokenInvalidedException();
        }
        if (player.getStatus() != null && player.getStatus() == 2) {
            throw new PlayerDisabledException();
        }
        return player;
    }

    /**
     * Checks the name and password (not when fromThird: the third party checked the player) and
     * answers the token. Wrong passwords count under "player_pwd_error:{username}": code 101 with
     * the count, code 102 once PWD_ERROR_MAX is reached, until the lock time is over.
     */
    @Override
    public BaseResponse login(PlayerAuthLoginRequest req, HttpServletRequest request, boolean fromThird) {
        // An unknown name and a disabled player both answer code 103, each with its own message.
        BallPlayer player = basePlayerService.findByUsername(req.getUsername());
        if (player == null) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("username", "usernameNotExist"));
        }
        if (player.getStatus() != null && player.getStatus() == 2) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("username", "playerDisabled"));
        }
        if (!fromThird) {
            String errorKey = PWD_ERROR_KEY + player.getUsername();
            Object errors = redisUtil.get(errorKey);
            // The lock is checked before the password, so even the right password is refused while
            // the counter stands at the maximum.
            if (errors instanceof Number && ((Number) errors).intValue() >= PWD_ERROR_MAX) {
                return pwdErrorMax(errorKey);
            }
            if (!PasswordUtil.genPasswordMd5(req.getPassword()).equals(player.getPassword())) {
                // The expiry is set only on the first failure, so the lock window runs from that
                // failure and later failures do not stretch it. With PWD_ERROR_MAX 5, tries one to
                // four answer 101 with the count, and the fifth answers 102.
                long count = redisUtil.incr(errorKey, 1L);
                if (count == 1) {
                    redisUtil.expire(errorKey, PWD_ERROR_TIME);
                }
                if (count >= PWD_ERROR_MAX) {
                    return pwdErrorMax(errorKey);
                }
                List<Map<String, Object>> data = ResponseMessageUtil.responseMessage("password", "pwdErrorCount");
                data.addAll(ResponseMessageUtil.responseMessage("failCount", String.valueOf(count)));
                return BaseResponse.failedWithData(101, data);
            }
            // A right password clears the count.
            redisUtil.del(errorKey);
        }
        // Both paths, third party included, get a token and a login record with the client IP and
        // User-Agent.
        String token = authPlayerService.buildToken(player);
        loggerService.insert(BallLoggerLogin.builder()
                .playerId(player.getId())
                .loginName(player.getUsername())
                .ip(IpUtil.getIpAddress(request))
                .agentKey(request.getHeader("User-Agent"))
                .createdAt(System.currentTimeMillis())
                .build());
        return BaseResponse.successWithData(AuthLoginResponse.builder()
                .id(player.getId())
                .userName(player.getUsername())
                .token(token)
                .build());
    }

    /**
     * Code 102: the password is locked; "time" holds the minutes left.
     */
    private BaseResponse pwdErrorMax(String errorKey) {
        // The seconds left are rounded up to minutes, with at least 1. For example, 61 seconds
        // show 2, 60 show 1, and a zero or negative expiry shows 1.
        long seconds = redisUtil.getExpire(errorKey);
        List<Map<String, Object>> data = ResponseMessageUtil.responseMessage("password", "pwdErrorMax");
        data.addAll(ResponseMessageUtil.responseMessage("time", String.valueOf(Math.max(1, (seconds + 59) / 60))));
        data.addAll(ResponseMessageUtil.responseMessage("failCount", String.valueOf(PWD_ERROR_MAX)));
        return BaseResponse.failedWithData(102, data);
    }

    /**
     * Registers the player under the invitation code's owner (the code is a must when the settings
     * say so; a code given otherwise is used too), else under the default proxy, and answers its
     * login token.
     */
    @Override
    public BaseResponse registPlayer(PlayerRegistRequest req, String ip) {
        // The checks run in order and stop at the first failure: name taken, passwords differ,
        // email taken, mail code, then phone.
        if (basePlayerService.findByUsername(req.getUsername()) != null) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("username", "nameExists"));
        }
        if (!req.getPassword().equals(req.getTwoPassword())) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("twoPassword", "passwordDiff"));
        }
        if (basePlayerService.findByEmail(req.getEmail()) != null) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("email", "emailExsit"));
        }
        BallSystemConfig systemConfig = systemConfigService.getSystemConfig();
        if (systemConfig.getMailCodeRequired() != null && systemConfig.getMailCodeRequired() == 1) {
            BaseResponse check = mailService.checkMail(req.getEmail(), req.getCode());
            // A failed mail check is answered just as the mail service gave it.
            if (check.getCode() != 200) {
                return check;
            }
        }
        if (!StringUtils.isBlank(systemConfig.getPhoneAreaCode())) {
            // The area code only has to appear somewhere in the configured text, and the phone has
            // to start with it. A phone already registered under that area code is refused.
            if (StringUtils.isBlank(req.getAreaCode()) || !systemConfig.getPhoneAreaCode().contains(req.getAreaCode())) {
                return BaseResponse.failedWithMsg("Area code is invalid");
            }
            if (StringUtils.isBlank(req.getPhone()) || !req.getPhone().startsWith(req.getAreaCode())) {
                return BaseResponse.failedWithMsg("Phone is invalid");
            }
            if (basePlayerService.findByPhone(req.getAreaCode(), req.getPhone()) != null) {
                return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("phone", "phoneExsit"));
            }
        }

        BallPlayer parentPlayer = null;
        // && binds tighter than ||, so a code is demanded when the settings require it or whenever
        // the request carries one. A code that is given must always be valid.
        if (systemConfig.getRegisterIfNeedVerificationCode() != null && systemConfig.getRegisterIfNeedVerificationCode() == 1
                || !StringUtils.isBlank(req.getInvitationCode())) {
            if (StringUtils.isBlank(req.getInvitationCode())) {
                return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("invitationCode", "invitationCodeIsEmpty"));
            }
            parentPlayer = basePlayerService.findByInvitationCode(req.getInvitationCode());
            // A disabled owner is refused just like an unknown code.
            if (parentPlayer == null || parentPlayer.getStatus() == 2) {
                return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("invitationCode", "invitationCodeError"));
            }
            // With switchNoRecharge 1, an owner without a first top-up is still accepted when it
            // has at least one handsup record. The one-row page is read only for its total count.
            if (systemConfig.getSwitchNoRecharge() != null && systemConfig.getSwitchNoRecharge() == 1
                    && (parentPlayer.getFirstTopUp() == null || parentPlayer.getFirstTopUp() == 0)) {
                SearchResponse<BallLoggerHandsup> search = loggerHandsupService.search(BallLoggerHandsup.builder().playerId(parentPlayer.getId()).build(), 1, 1);
                if (search.getTotalCount() == 0) {
                    return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("invitationCode", "invitationCodeError"));
                }
            }
        } else if (!StringUtils.isBlank(systemConfig.getDefaultProxy())) {
            // A default proxy name that matches no player leaves the new player at the root.
            parentPlayer = basePlayerService.findByUsername(systemConfig.getDefaultProxy());
        }

        // the same name sent twice at once registers once
        String key = "pr:" + req.getUsername();
        long incr = redisUtil.incr(key, 1L);
        // The 5-second expiry is reset on every call, so a second request for the name within it
        // is refused. The counter is not cleared after saving.
        redisUtil.expire(key, 5L);
        if (incr > 1) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("username", "nameExists"));
        }

        // Root defaults: superior id -1, tree "_", no top username.
        String parentPlayerName = "";
        Long parentPlayerId = -1L;
        String superTree = "_";
        String topUsername = null;
        if (parentPlayer != null) {
            apiLog.info("regist_parent:{}", parentPlayer.getUsername());
            parentPlayerName = parentPlayer.getUsername();
            parentPlayerId = parentPlayer.getId();
            // Parent tree "_12_" and id 34 give "_12_34_". The top username is inherited, or is
            // the parent's own name when the parent has none.
            superTree = (StringUtils.isBlank(parentPlayer.getSuperTree()) ? "_" : parentPlayer.getSuperTree()) + parentPlayer.getId() + "_";
            topUsername = StringUtils.isBlank(parentPlayer.getTopUsername()) ? parentPlayer.getUsername() : parentPlayer.getTopUsername();
        }

        String invitationCode;
        // Draws 7-digit codes until one is unused by any player.
        do {
            invitationCode = String.valueOf(TimeUtil.getRandomNum(1234567, 9876543));
        } while (basePlayerService.findByInvitationCode(invitationCode) != null);

        // vipRank is the depth counted from the new super tree, and version starts at 1 for the
        // version-checked edits later.
        BallPlayer save = BallPlayer.builder()
                .userId(basePlayerService.createUserId())
                .username(req.getUsername())
                .password(PasswordUtil.genPasswordMd5(req.getPassword()))
                .email(req.getEmail())
                .phone(req.getPhone())
                .areaCode(req.getAreaCode())
                .invitationCode(invitationCode)
                .version(1L)
                .statusOnline(0)
                .superiorId(parentPlayerId)
                .superiorName(parentPlayerName)
                .superTree(superTree)
                .topUsername(topUsername)
                .vipRank(BallPlayer.getTreeCount(superTree))
                .vipLevel(0)
                .accountType(2)
                .status(1)
                .balance(0L)
                .build();
        MapUtil.setCreateTime(save);
        boolean res = basePlayerService.save(save);
        if (!res) {
            return BaseResponse.failedWithMsg("failed");
        }
        if (parentPlayer != null) {
            // The parent's own count is updated here, and the ids of its ancestors follow below.
            basePlayerService.editPlayerGroupCount(parentPlayer.getId());
            String treePath = parentPlayer.getSuperTree();
            if (!StringUtils.isBlank(treePath) && !treePath.equals("_")) {
                // "_12_34_" splits to "", "12", "34", joins to ",12,34" and loses the leading
                // comma, giving "12,34". A tree of "_" alone is skipped.
                String ids = StringUtils.join(treePath.split("_"), ",").substring(1);
                if (!StringUtils.isBlank(ids)) {
                    basePlayerService.editMultGroupNum(ids, 1, UUIDUtil.getIds(ids, 2));
                }
            }
            // The parent's cached copies are dropped because its counts changed.
            deletePlayerKeys(parentPlayer, true, redisKeyManager);
        }
        apiLog.info("regist:{} ip:{}", save.getUsername(), ip);
        // The token lets the new player start without a separate login.
        return BaseResponse.successWithData(AuthLoginResponse.builder()
                .id(save.getId())
                .userName(save.getUsername())
                .token(authPlayerService.buildToken(save))
                .build());
    }

    /**
     * Sets a new login password once the code sent to the player's phone or, failing that, mail
     * checks out; the player's token is dropped, so the player logs in again.
     */
    @Override
    public BaseResponse changePwd(BallPlayer player, PlayerPhoneChangePayPwdRequest req) {
        if (!req.getNewPwd().equals(req.getTwicePwd())) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "confirmedError"));
        }
        String smsKey = "ball_player_phone_code:" + player.getId();
        // The phone code is tried first, and when it fails the same code is checked against mail.
        // Only the mail result is returned on failure.
        BaseResponse check = smsService.checkCode(smsKey, req.getCode());
        boolean byPhone = check.getCode() == 200;
        if (!byPhone) {
            check = mailService.checkCode(player, req.getCode());
            if (check.getCode() != 200) {
                return check;
            }
        }
        BallPlayer edit = BallPlayer.builder().password(PasswordUtil.genPasswordMd5(req.getNewPwd())).build();
        edit.setId(player.getId());
        // A failed edit returns before anything else, leaving the token and both codes in place.
        if (!basePlayerService.editAndClearCache(edit, player)) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "phoneChangePwdError"));
        }
        // Clearing the auth forces a new login, and only the code that matched is cleared.
        authPlayerService.clearAuth(player);
        if (byPhone) {
            smsService.clearCode(smsKey, player.getPhone());
        } else {
            mailService.clearCode(player);
        }
        BaseResponse success = BaseResponse.successWithMsg("success");
        success.setPlayerName(player.getUsername());
        return success;
    }

    /**
     * One page of the players at the level (1 to 3) below the player. activedStatus: 1 activated
     * now, 2 invested before but not activated now, 3 never invested.
     */
    @Override
    public BaseResponse subPlayersActiveList(BallPlayer player, SubPlayerActiveRequest req) {
        // The player's depth as in getSubUsersStep3. Level is added to it, so level 1 under rank 2
        // lists rank 3, the direct subordinates.
        int rank = player.getVipRank() == null ? BallPlayer.getTreeCount(player.getSuperTree()) : player.getVipRank();
        QueryWrapper<BallPlayer> query = new QueryWrapper<>();
        query.select("id, username, last_invest_time, last_invest_create, last_actived");
        // The escaped tree prefix keeps the list to this player's descendants.
        query.likeRight("super_tree", BallPlayerServiceImpl.treeOf(player));
        query.eq("vip_rank", rank + req.getLevel());
        query.orderByDesc("id");
        IPage<BallPlayer> pages = basePlayerService.page(new Page<>(req.getPageNo(), req.getPageSize()), query);
        List<Map<String, Object>> results = new ArrayList<>();
        for (BallPlayer item : pages.getRecords()) {
            Map<String, Object> row = new HashMap<>();
            row.put("username", item.getUsername());
            row.put("lastInvestTime", item.getLastInvestTime());
            row.put("lastInvestCreate", item.getLastInvestCreate());
            row.put("lastActived", item.getLastActived());
            // One last-login lookup per row, plus an activity lookup for each investor, so the
            // cost grows with the page size.
            BallLoggerLogin lastLogin = loggerService.findPlayerLastLogin(item);
            row.put("theNewLoginTime", lastLogin == null ? null : lastLogin.getCreatedAt());
            int status;
            // Never invested is checked first: without lastInvestCreate the status is 3 whatever
            // today's activity. Otherwise a record for today gives 1, and none gives 2.
            if (item.getLastInvestCreate() == null) {
                status = 3;
            } else if (loggerPlayerActiveService.findToday(item.getId()) != null) {
                status = 1;
            } else {
                status = 2;
            }
            row.put("activedStatus", status);
            results.add(row);
        }
        // Page figures come from the query's page, and results hold the built maps, not the
        // players.
        SearchResponse<Map<String, Object>> response = new SearchResponse<>();
        response.setPageNo(pages.getCurrent());
        response.setPageSize(pages.getSize());
        response.setTotalCount(pages.getTotal());
        response.setTotalPage(pages.getPages());
        response.setResults(results);
        return BaseResponse.successWithData(response);
    }
}
