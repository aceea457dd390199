/*
 * Checks a Facebook access token against the Graph debug_token endpoint using the configured app
 * credentials. If the token is valid for the expected app and its user id matches an existing
 * player's username, that player is logged in and a token is returned. An unknown user id is
 * stored in Redis under a hash of the Facebook token, and the caller is told to register. Any
 * other result, including a parse error, returns the fblogin failure message.
 */
package com.evredor.nft.utils.login;

import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dao.BallSystemConfig;
import com.evredor.nft.bean.dto.resp.AuthLoginResponse;
import com.evredor.nft.bean.dto.resp.BaseResponse;
import com.evredor.nft.bean.dto.third.FbValidTokenDto;
import com.evredor.nft.service.IBasePlayerService;
import com.evredor.nft.service.admin.IBallSystemConfigService;
import com.evredor.nft.service.player.AuthPlayerService;
import com.evredor.nft.utils.HttpUtil;
import com.evredor.nft.utils.JsonUtil;
import com.evredor.nft.utils.PasswordUtil;
import com.evredor.nft.utils.RedisUtil;
import com.evredor.nft.utils.ResponseMessageUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class FbUtil {

    private Logger apiLog = LoggerFactory.getLogger("API_LOG");

    @Resource
    IBallSystemConfigService systemConfigService;
    @Resource
    IBasePlayerService basePlayerService;
    @Resource
    RedisUtil redisUtil;

    @Resource
    AuthPlayerService authPlayerService;

    public BaseResponse validToken(FbValidTokenDto fbValidTokenDto) throws UnsupportedEncodingException {
        BallSystemConfig systemConfig = systemConfigService.getSystemConfig();
        // The whole configured value is URL-encoded and sent as access_token.
        String appId = URLEncoder.encode(systemConfig.getFbAppid(), "UTF-8");
        String url = MessageFormat.format("https://graph.facebook.com/debug_token?access_token={0}&input_token={1}", appId, fbValidTokenDto.getToken());
        String res = HttpUtil.doGet(url, null);
        apiLog.info("fb login auth:{}",res);
        String fbAppid = systemConfig.getFbAppid();
        int separator = fbAppid.indexOf('|');
        // The configured value may contain a pipe; only the part before it is compared with the
        // app_id in the response, so "123|abc" expects "123".
        String expectedAppId = separator >= 0 ? fbAppid.substring(0, separator) : fbAppid;
        try {
            Map map = JsonUtil.fromJson(res,Map.class);
            Map data = (Map) map.get("data");
            Object tokenAppId = data.get("app_id");
            if ((boolean)data.get("is_valid") && tokenAppId != null && expectedAppId.equals(tokenAppId.toString())) {
                String user_id = data.get("user_id").toString();
                // The Facebook user id serves as the username for both lookup and registration.
                String email = user_id;
                BallPlayer byUsername = basePlayerService.findByUsername(email);
                if (byUsername == null) {
                    // Stores the user id under PasswordUtil.genPasswordMd5 of the token, with an
                    // expiry argument of 600, so it can be looked up again from the same token.
                    redisUtil.set(PasswordUtil.genPasswordMd5(fbValidTokenDto.getToken()),email,600);
                    Map<String,Object> data1 = new HashMap<>();
                    data1.put("reg",1);
                    // 是新用户 跳转注册
                    return BaseResponse.successWithData(data1);
                }
                // 是老用户 直接登录成功
                byUsername.setPassword(fbValidTokenDto.getToken());
                String token = authPlayerService.buildToken(byUsername);
                AuthLoginResponse userBean = new AuthLoginResponse();
                userBean.setId(byUsername.getId());
                userBean.setUserName(byUsername.getUsername());
                userBean.setToken(token);
                return BaseResponse.successWithData(userBean);
            }
        } catch (Exception e) {
            // ignore 认证失败
        }
        // Reached when the token is invalid or belongs to another app, or when any step in the try
        // throws, because the exception is discarded.
        return BaseResponse.failedWithData(103,ResponseMessageUtil.responseMessage("fblogin", "fbLoginCheckFail"));
    }

}
