/*
 * Serves the player-facing endpoints under /player/mail for sending email verification codes,
 * binding or changing a player's email, and resetting the login password with or without a login.
 * Most handlers resolve the logged-in player from the request via playerService.getCurrentUser and
 * hand the work to the mail or player service, returning its BaseResponse unchanged. bindEmail
 * holds the only real logic here. It validates the input, checks a code when the system config
 * demands one, rejects an email already in use, writes the new email, and then clears the player's
 * cached Redis keys. When an old address existed, it also records the change and clears whichever
 * code was used.
 */
package com.evredor.nft.controller.player;

import com.evredor.nft.auth.PlayerDisabledException;
import com.evredor.nft.auth.TokenInvalidedException;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dao.BallSystemConfig;
import com.evredor.nft.bean.dto.req.player.PlayerChangePwdMailRequest;
import com.evredor.nft.bean.dto.req.player.PlayerEmailChangePwdRequest;
import com.evredor.nft.bean.dto.req.player.PlayerPhoneChangePayPwdRequest;
import com.evredor.nft.bean.dto.resp.BaseResponse;
import com.evredor.nft.interceptor.MainOper;
import com.evredor.nft.interceptor.SubOper;
import com.evredor.nft.service.IBasePlayerService;
import com.evredor.nft.service.admin.IBallPlayerService;
import com.evredor.nft.service.admin.IBallSystemConfigService;
import com.evredor.nft.service.impl.player.PlayerServiceImpl;
import com.evredor.nft.service.mail.IMailService;
import com.evredor.nft.service.player.IPlayerService;
import com.evredor.nft.service.sms.ISmsService;
import com.evredor.nft.utils.RedisKeyManager;
import com.evredor.nft.utils.ResponseMessageUtil;
import com.evredor.nft.utils.UUIDUtil;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/player/mail")
@Api(tags = "会员 - 邮件验证")
@MainOper("H5-邮箱")
public class PlayerMailController {

    @Resource
    IPlayerService playerService;

    @Resource
    IMailService mailService;

    @Resource
    IBallPlayerService ballPlayerService;
    /**
     * Used only to clear the player's cached keys after an email change.
     */
    @Autowired
    private RedisKeyManager redisKeyManager;

    @Autowired
    private IBasePlayerService basePlayerService;

    @Resource
    private ISmsService smsService;

    /**
     * Read on every bind request, so a change to the emailRequired setting takes effect on the
     * next call.
     */
    @Resource
    IBallSystemConfigService systemConfigService;

    /**
     * 发送邮件验证码(登录状态)
     */
    @GetMapping(value = "code")
    @ApiOperation(
            value = "发送邮件验证码-登录状态",
            notes = "emailNotExists: 未绑定邮箱地址",
            httpMethod = "GET"
    )
    public Object getPhoneCode(HttpServletRequest request) throws TokenInvalidedException, PlayerDisabledException {
        // Sends to the email already stored on the player; the declared token and disabled-player
        // exceptions propagate from getCurrentUser to the caller.
        BallPlayer currentUser = playerService.getCurrentUser(request);
        BaseResponse response = mailService.sendMail(currentUser);
        return response;
    }

    /**
     * @param email   新邮箱地址
     */
    @PostMapping(value = "code")
    @ApiOperation(
            value = "发送邮件验证码,用于换绑邮箱地址\n换绑发送验证码到原邮件地址\n", httpMethod = "POST"
    )
    @ApiImplicitParams(
            @ApiImplicitParam(name = "email", value = "邮箱", required = true)
    )
    public Object getCodeByMail(String email, HttpServletRequest request) throws TokenInvalidedException, PlayerDisabledException {
        // The blank check runs before the user lookup, so a missing email returns code 103 without
        // touching the token.
        if (StringUtils.isBlank(email)) {
            return BaseResponse.failedWithData(103,
                    ResponseMessageUtil.responseMessage("email", "emailIsNull")
            );
        }
        BallPlayer currentUser = playerService.getCurrentUser(request);
        // The request email is used only when the player has none on record; a bound player's code
        // still goes to the old address. The setter changes only this in-memory object, and
        // nothing here saves it.
        if (StringUtils.isBlank(currentUser.getEmail())) {
            currentUser.setEmail(email);
        }
        BaseResponse response = mailService.sendMail(currentUser);
        return response;
    }

    /**
     * 获取 修改密码 的验证码
     */
    @PostMapping(value = "change_pwd")
    @ApiOperation(
            value = "获取邮件验证码-未登录状态", notes = "用于忘记密码\n" +
            "usernameNotExist: 账号错误\n" +
            "maxDaySms: 验证码已达日上限,", httpMethod = "POST"
    )
    @ApiImplicitParams(
            @ApiImplicitParam(name = "username", value = "用户名", required = true)
    )
    public Object getPhoneCodeOffline(@Validated PlayerChangePwdMailRequest bindPhoneCodeRequest) {
        // Needs no login; validation of the request happens through @Validated before the mail
        // service runs.
        BaseResponse response = mailService.sendMailNotLogin(bindPhoneCodeRequest);
        return response;
    }

    /**
     * 修改密码
     */
    @PostMapping(value = "email_change_pwd")
    @ApiOperation(value = "修改登录密码-未登录状态", notes = "未登录-使用绑定邮箱重置登录密码\n" +
            "phoneCodeTimeout: 验证码已过期," +
            "phoneCodeError: 验证码不正确," +
            "confirmedError: 两次密码不一致," +
            "phoneChangePwdError: 重置密码失败",
            httpMethod = "POST")
    @ApiImplicitParams(
            {@ApiImplicitParam(name = "username", value = "用户名", required = true),
                    @ApiImplicitParam(name = "newPwd", value = "新密码", required = true),
                    @ApiImplicitParam(name = "twicePwd", value = "确认密码", required = true),
                    @ApiImplicitParam(name = "code", value = "验证码", required = true)
            }
    )
    @SubOper("找回登录密码")
    public Object phoneChangePwd(@Validated PlayerEmailChangePwdRequest phoneChangePwdRequest) {
        // Code expiry, code match, password confirmation and the reset itself are all decided
        // inside mailService.emailChangePwd.
        BaseResponse response = mailService.emailChangePwd(phoneChangePwdRequest);
        return response;
    }

    /**
     * 绑定邮箱
     */
    @PostMapping(value = "bind")
    @ApiOperation(
            value = "修改绑定邮件", notes = "emailExsit: 邮箱已被注册\n" +
            "emailNotValid:邮箱格式不正确\n" +
            "phoneCodeTimeout: 验证码已过期\n" +
            "emailInvalid: 无效邮箱,请联系管理重新绑定\n" +
            "phoneCodeError: 验证码不正确", httpMethod = "POST"
    )
    @ApiImplicitParams(
            {
                    @ApiImplicitParam(name = "email", value = "邮箱", required = true),
                    @ApiImplicitParam(name = "code", value = "验证码", required = true)
            }
    )
    @SubOper("修改邮箱")
    public Object bindEmail(String email, String code, HttpServletRequest request) throws TokenInvalidedException, PlayerDisabledException {
        // The player is resolved first, so an invalid token fails before any input checks.
        BallPlayer currentUser = playerService.getCurrentUser(request);
        if (StringUtils.isBlank(email)) {
            return BaseResponse.failedWithData(103,
                    ResponseMessageUtil.responseMessage("email", "emailIsNull")
            );
        }
        BallSystemConfig systemConfig = systemConfigService.getSystemConfig();
        // A code is mandatory only when emailRequired is exactly 1; a null or any other value lets
        // a blank code through and skips verification below.
        if (StringUtils.isBlank(code) && systemConfig.getEmailRequired()!=null && systemConfig.getEmailRequired()==1) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("code", "codeIsNull"));
        }
        // Trimming happens after the blank check, so the format test and the stored value use the
        // trimmed address.
        email = email.trim();
        if (!UUIDUtil.isMail(email)) {
            return BaseResponse.failedWithData(103,
                    ResponseMessageUtil.responseMessage("email", "emailNotValid")
            );
        }
        // Records which channel verified the code: -1 none, 0 SMS, 1 email. It decides which code
        // is cleared after a successful change.
        int codeType = -1;
        // The key is the player id with a fixed prefix, e.g. id 42 gives
        // "ball_player_phone_code:42".
        String smsKey = "ball_player_phone_code:" + currentUser.getId();
        if (systemConfig.getEmailRequired()!=null && systemConfig.getEmailRequired()==1) {
            // The SMS code is tried first and the mail code second. If both fail, the mail check's
            // response is returned, so the caller sees the email error rather than the SMS one.
            BaseResponse response = smsService.checkCode(smsKey, code);
            if (!response.getCode().equals(200)) {
                response = mailService.checkCode(currentUser, code);
                if (!response.getCode().equals(200)) {
                    return response;
                } else {
                    codeType = 1;
                }
            } else {
                codeType = 0;
            }
        }
        //查询数据库中已绑定的邮箱
        BallPlayer ballPlayer = basePlayerService.findByEmail(email);
        // findByEmail matches any player, so an address already bound to the current player is
        // also rejected as existing.
        if (ballPlayer != null) return BaseResponse.failedWithData(103,
                ResponseMessageUtil.responseMessage("email", "emailExsit")
        );
        //Builder不为null属性
        BallPlayer edit = BallPlayer.builder().email(email).build();
        // The id is set after building, so editOnly targets the current player's row while
        // carrying only the new email.
        edit.setId(currentUser.getId());
        boolean b = ballPlayerService.editOnly(edit);
        if (!b) return BaseResponse.failedWithData(103,
                ResponseMessageUtil.responseMessage("", "updateFailed")
        );
//        修改信息，删除key
        PlayerServiceImpl.deletePlayerKeys(currentUser, b, redisKeyManager);
        BaseResponse success = BaseResponse.successWithData(null);
        // currentUser still holds the pre-edit email. A first-time bind, where that email is
        // blank, skips the audit remark, setEditPay and code clearing.
        if (!StringUtils.isBlank(currentUser.getEmail()) && !currentUser.getEmail().equals(edit.getEmail())) {
            // Any exception in this block is discarded, so the response stays a success once the
            // database update has gone through.
            try {
                success.setRemark("修改前:[" + currentUser.getEmail() + "],修改后:[" + edit.getEmail() + "]");
                success.setPlayerName(currentUser.getUsername());
                ballPlayerService.setEditPay(currentUser, 2);
                if (codeType == 0) {
                    // SMS clearing needs both the key and the player's phone; the mail code is
                    // cleared by player alone.
                    smsService.clearCode(smsKey, currentUser.getPhone());
                } else if (codeType == 1) {
                    mailService.clearCode(currentUser);
                }
            } catch (Exception e) {

            }
        }
        return success;
    }

    /**
     * 修改密码
     */
    @PostMapping(value = "change_pwd_online")
    @ApiOperation(
            value = "修改登录密码-登录状态",
            notes = "登录状态-使用验证码重置登录密码\n" +
                    "phoneCodeTimeout: 验证码已过期," +
                    "phoneCodeError: 验证码不正确," +
                    "confirmedError: 两次密码不一致," +
                    "phoneChangePwdError: 重置密码失败",
            httpMethod = "POST"
    )
    @ApiImplicitParams(
            {
                    @ApiImplicitParam(name = "newPwd", value = "新密码", required = true),
                    @ApiImplicitParam(name = "twicePwd", value = "确认密码", required = true),
                    @ApiImplicitParam(name = "code", value = "验证码", required = true)
            }
    )
    @SubOper("修改登录密码")
    public Object changePwdOnline(@Validated PlayerPhoneChangePayPwdRequest changePwdRequest, HttpServletRequest request) throws PlayerDisabledException, TokenInvalidedException {
        // The current player and the validated new password, confirmation and code are passed
        // together; all checks and the update happen in playerService.changePwd.
        BallPlayer player = playerService.getCurrentUser(request);
        BaseResponse response = playerService.changePwd(player, changePwdRequest);
        return response;
    }
}
