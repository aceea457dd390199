/*
 * Serves the player-facing endpoints under /player/auth: password login, emailed registration
 * codes, registration, logout, Facebook token login and registration, and a public read of
 * registration settings. Most handlers only bind and validate request parameters, hand them to an
 * injected service, and return that service's BaseResponse unchanged. The settings endpoint is the
 * one with its own logic. It copies flags from the system config into a flat map. It then picks a
 * currency rate by matching the caller's area code, and falls back to the USDT rate when the
 * caller cannot be identified or no entry matches.
 */
package com.evredor.nft.controller.player;

import com.evredor.nft.auth.PlayerDisabledException;
import com.evredor.nft.auth.TokenInvalidedException;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dao.BallSystemConfig;
import com.evredor.nft.bean.dto.req.admin.RateConfigs;
import com.evredor.nft.bean.dto.req.player.PlayerAuthLoginRequest;
import com.evredor.nft.bean.dto.req.player.PlayerRegistRequest;
import com.evredor.nft.bean.dto.resp.BaseResponse;
import com.evredor.nft.bean.dto.third.FbRegistDto;
import com.evredor.nft.bean.dto.third.FbValidTokenDto;
import com.evredor.nft.service.IBasePlayerService;
import com.evredor.nft.service.admin.IBallPlayerService;
import com.evredor.nft.service.admin.IBallSystemConfigService;
import com.evredor.nft.service.mail.IMailService;
import com.evredor.nft.service.player.AuthPlayerService;
import com.evredor.nft.service.player.IPlayerService;
import com.evredor.nft.utils.IpUtil;
import com.evredor.nft.utils.JsonUtil;
import com.evredor.nft.utils.MapUtil;
import com.evredor.nft.utils.RedisKeyManager;
import com.evredor.nft.utils.RedisUtil;
import com.evredor.nft.utils.ResponseMessageUtil;
import com.evredor.nft.utils.login.FbUtil;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 玩家服务端登录 前端控制器
 * </p>
 *
 */
@Api(tags = "会员 - 登录/注册")
@RestController
@RequestMapping("/player/auth")
public class PlayerAuthController {

    @Autowired
    IPlayerService playerService;

    @Autowired
    IBallPlayerService ballPlayerService;

    @Resource
    RedisUtil redisUtil;

    @Resource
    IBallSystemConfigService systemConfigService;

    @Autowired
    IBasePlayerService basePlayerService;

    @Autowired
    private RedisKeyManager redisKeyManager;

    @Autowired
    private IMailService mailService;

    /**
     * Used only by logout, to clear the stored authentication of the resolved player.
     */
    @Autowired
    private AuthPlayerService authPlayerService;
    /**
     * Used only by fb_login, to check the token the Facebook JS SDK gave the client.
     */
    @Resource
    FbUtil fbUtil;

    @ApiOperation(value = "登录认证", notes =
            "登录认证<br>" +
                    "响应code<br>" +
                    "101-密码输入错误计数<br>" +
                    "102-密码输入错误上限<br>" +
                    "pwdErrorMax:密码输入错误次数已达上限<br>" +
                    "pwdErrorCount:密码错误次数N次<br>" +
                    "<h4>105</h4>" +
                    "{\n" +
                    "  \"code\": 105,\n" +
                    "  \"msg\": null,\n" +
                    "  \"data\": [\n" +
                    "    {\n" +
                    "      \"name\": \"password\",\n" +
                    "      \"msgKey\": \"pwdErrorMax\"\n" +
                    "    },\n" +
                    "    {\n" +
                    "      \"name\": \"time\",\n" +
                    "      \"msgKey\": \"59\"\n" +
                    "    },\n" +
                    "    {\n" +
                    "      \"name\": \"failCount\",\n" +
                    "      \"value\": \"3\"\n" +
                    "    }\n" +
                    "  ]\n" +
                    "}",
            httpMethod = "POST")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "username", value = "账号", required = true),
            @ApiImplicitParam(name = "password", value = "密码", required = true)
    })
    @PostMapping("/login")
    public BaseResponse login(@Validated PlayerAuthLoginRequest req, HttpServletRequest request) {
        // playerService.login performs every check and builds every response code listed in the
        // notes; this endpoint always passes false as the third argument.
        return playerService.login(req, request,false);
    }

    @ApiOperation(
            value = "发送邮件验证码-用于注册",
            notes =
                    "" +
                    "emailAlreadExists: 邮箱地址已存在\n" +
                    " oneMinLimit: 发送频繁",
            httpMethod = "POST")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "email", value = "邮箱", required = true)})
    @PostMapping("code")
    public Object getPhoneCode(String email){

        // isBlank covers null, empty and whitespace-only input, so all three are rejected with
        // code 103 and the emailIsEmpty key before any mail service call.
        if(StringUtils.isBlank(email)){
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "emailIsEmpty"));
        }

        // The duplicate-address and send-frequency outcomes in the notes come from mailService;
        // its response is returned as is.
        BaseResponse response = mailService.sendMail(email);

        return response;
    }

    @ApiOperation(value = "注册", notes = "注册\n" +
            "nameExists: 账号已存在,phoneExsit: 手机号已被注册,passwordDiff: 两次密码不对," +
            "invitationCodeIsEmpty: 必须输入邀请码,invitationCodeError: 邀请码不正确," +
            "emailExsit: 邮箱已被注册",
            httpMethod = "POST")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "username", value = "用户名", required = true),
            @ApiImplicitParam(name = "password", value = "密码", required = true),
            @ApiImplicitParam(name = "twoPassword", value = "再次密码", required = true),
            @ApiImplicitParam(name = "invitationCode", value = "邀请码"),
            @ApiImplicitParam(name = "code", value = "邮箱验证码"),
            @ApiImplicitParam(name = "email", value = "邮箱", required = true),
            @ApiImplicitParam(name = "phone", value = "手机号(区号+手机号)"),
            @ApiImplicitParam(name = "areaCode", value = "手机区号")
    })
    @PostMapping("/regist")
    public BaseResponse regist(@Validated PlayerRegistRequest ballPlayer, HttpServletRequest request) {
        // The client IP is resolved here from the servlet request and passed as a string, so the
        // service never needs the request object.
        BaseResponse baseResponse = playerService.registPlayer(ballPlayer, IpUtil.getIpAddress(request));
        return baseResponse;
    }

    /**
     * 注册获取系统配置；已登录用户按其区号匹配货币汇率，否则使用USDT汇率
     */
    @ApiOperation(value = "注册获取系统配置", notes = "注册获取系统配置," +
            "invitation_code:是否需要邀请码1.需要2.不需要\n" +
            "fbShow:显示facebook登录 0否1是\n" +
            "mailCodeRequired: 注册时邮件验证码是否必须(0否 1是)\n" +
            "rate:货币汇率\n" +
            "currencySymbol:货币符号\n" +
            "beyShow:是否显示余额宝0否 1是\n" +
            "mailEditReq:修改邮件是否需要验证码 0否 1是",
            httpMethod = "GET")
    @ApiImplicitParams({
    })
    @GetMapping("/sys_config")
    public BaseResponse getSystemConfig(HttpServletRequest request) {
            BallSystemConfig systemConfig = systemConfigService.getSystemConfig();
            // This map, despite its name, is the whole response body; its first entry tells
            // whether an invitation code is required (1 needed, 2 not, per the notes).
            Map<String, Object> invitation_code = MapUtil.newMap("invitation_code", systemConfig.getRegisterIfNeedVerificationCode());
            // The blank check matters because "".split(",") yields [""], a one-element array
            // holding an empty code; blank input therefore becomes an empty list, while "86,1"
            // becomes ["86","1"].
            if (StringUtils.isBlank(systemConfig.getPhoneAreaCode())) {
                invitation_code.put("area_code", new ArrayList<>());
            } else {
                invitation_code.put("area_code", systemConfig.getPhoneAreaCode().split(","));
            }
            invitation_code.put("edit_pay_pwd",systemConfig.getPayPwdNpc());
        // openAim and openAimAlert are fixed at 1 and 0 and do not depend on the config.
        invitation_code.put("openAim",1);
        invitation_code.put("openAimAlert",0);
        invitation_code.put("fbShow",systemConfig.getThirdShow());
        invitation_code.put("beyShow",systemConfig.getShowYeb());
            // Stays false for anonymous callers, failed lookups, parse errors or an unmatched area
            // code; any of these leads to the USDT fallback below.
            boolean hasRate = false;
        BallPlayer currentUser = null;
        // Any TokenInvalidedException, PlayerDisabledException or IOException raised in this block
        // is caught and ignored, so visitors without a valid session still get a full response.
        try {
            currentUser = playerService.getCurrentUser(request);
            if(currentUser!=null) {
                // euroRate holds a JSON list of rate entries, each with a comma-separated
                // area-code list; the first entry whose list contains the player's code wins, and
                // matching is by whole element, e.g. "44" matches "33,44" but not "440".
                List<RateConfigs> rateConfigs = JsonUtil.fromJsonToList(systemConfig.getEuroRate(), RateConfigs.class);
                for (RateConfigs item : rateConfigs) {
                    String[] split = item.getAreaCode().split(",");
                    List<String> strings = Arrays.asList(split);
                    if (strings.contains(currentUser.getAreaCode())) {
                        hasRate = true;
                        invitation_code.put("rate", item.getRate());
                        invitation_code.put("currencySymbol", item.getName());
                        break;
                    }
                }
            }
        }catch (TokenInvalidedException | PlayerDisabledException e){

        }catch (IOException e) {

        }
        // The fallback takes usdtWithdrawPer as the rate and labels it USDT.
        if(hasRate==false){
            invitation_code.put("rate", systemConfig.getUsdtWithdrawPer());
            invitation_code.put("currencySymbol", "USDT");
        }
        // Null and 0 both give 0, and any other value passes through, e.g. null→0, 5→5.
        invitation_code.put("editImportantLogout",systemConfig.getEditBankLimit()!=null&&systemConfig.getEditBankLimit()!=0? systemConfig.getEditBankLimit():0);
        invitation_code.put("mailCodeRequired",systemConfig.getMailCodeRequired());
        invitation_code.put("mailEditReq",systemConfig.getEmailRequired());
        invitation_code.put("showBook",systemConfig.getShowBook());
        return BaseResponse.successWithData(invitation_code);
    }

    @ApiOperation(value = "登出", notes = "登出", httpMethod = "GET")
    @ApiImplicitParams({
    })
    @GetMapping("/logout")
    public BaseResponse logout(HttpServletRequest request) throws TokenInvalidedException, PlayerDisabledException {
        // An invalid token or disabled player throws here instead of returning "not login".
        BallPlayer systemUser = playerService.getCurrentUser(request);
        // A null user returns before clearAuth, so clearAuth is only ever called with a resolved
        // player.
        if (systemUser == null) {
            return new BaseResponse("not login");
        }
        // Clears the authentication held for this player; the response does not depend on its
        // outcome.
        authPlayerService.clearAuth(systemUser);
        return new BaseResponse(200, "注销成功");
    }

    @ApiOperation(value = "facebook 登录验证", notes = "facebook 登录验证,如果已经注册则返回系统token,如果需要注册则返回reg:1",
            httpMethod = "POST")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "token", value = "jssdk登录成功后获得的token", required = true)
    })
    @PostMapping("/fb_login")
    public BaseResponse fblogin(@Validated FbValidTokenDto fbValidTokenDto, HttpServletRequest request) throws TokenInvalidedException, PlayerDisabledException {
        try {
            // Per the notes, validToken answers with a system token for a known Facebook account
            // or reg:1 when registration is needed; an UnsupportedEncodingException from it
            // becomes the generic "fail" message.
            BaseResponse baseResponse = fbUtil.validToken(fbValidTokenDto);
            return baseResponse;
        } catch (UnsupportedEncodingException e) {
            return BaseResponse.failedWithMsg("fail");
        }
    }

    @ApiOperation(value = "facebook 注册", notes = "facebook 注册,成功后返回系统token",
            httpMethod = "POST")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "phone", value = "手机号（区号+手机号）", required = true),
            @ApiImplicitParam(name = "areaCode", value = "区号", required = true),
            @ApiImplicitParam(name = "invitationCode", value = "邀请码", required = true),
            @ApiImplicitParam(name = "token", value = "jssdk登录成功后获得的token", required = true)
    })
    @PostMapping("/fb_reg")
    public BaseResponse fbReg(@Validated FbRegistDto fbRegistDto, HttpServletRequest request) throws TokenInvalidedException, PlayerDisabledException {
        // The phone, area code, invitation code and token are bound into the DTO; account creation
        // and the returned system token come from basePlayerService.
        return basePlayerService.regByFb(fbRegistDto);
    }

}
