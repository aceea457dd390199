/*
 * Issues and checks four-digit email verification codes, both for existing players and for
 * addresses not yet registered, keeping codes, resend markers, daily send counts and wrong-guess
 * counters in Redis. A send first reads the mail config and refuses when it is on hold, when the
 * daily limit is reached, or when the address is recorded or judged invalid. It then mails a new
 * code through AliMailUtil, logs the attempt and caches the code for 60 × minInterval. checkCode
 * and checkMail compare a submitted code with the cached one. emailChangePwd accepts either an SMS
 * code or a mail code before resetting the password, and clearCode drops a used mail code when the
 * config marks codes as single-use.
 */
package com.evredor.nft.service.mail.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.evredor.nft.bean.dao.BallLoggerMail;
import com.evredor.nft.bean.dao.BallMailConfig;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dao.BallPlayerInvalidMail;
import com.evredor.nft.bean.dto.api.PayParamBackDto;
import com.evredor.nft.bean.dto.req.player.PlayerChangePwdMailRequest;
import com.evredor.nft.bean.dto.req.player.PlayerEmailChangePwdRequest;
import com.evredor.nft.bean.dto.resp.BaseResponse;
import com.evredor.nft.bean.dto.resp.admin.PlayerSmsCodeDTO;
import com.evredor.nft.config.SomeConfig;
import com.evredor.nft.service.IBasePlayerService;
import com.evredor.nft.service.admin.IBallPlayerService;
import com.evredor.nft.service.impl.player.PlayerServiceImpl;
import com.evredor.nft.service.mail.IBallLoggerMailService;
import com.evredor.nft.service.mail.IBallMailConfigService;
import com.evredor.nft.service.mail.IBallPlayerInvalidMailService;
import com.evredor.nft.service.mail.IMailService;
import com.evredor.nft.service.player.AuthPlayerService;
import com.evredor.nft.service.sms.ISmsService;
import com.evredor.nft.utils.AliMailUtil;
import com.evredor.nft.utils.HttpUtil;
import com.evredor.nft.utils.JsonUtil;
import com.evredor.nft.utils.MapUtil;
import com.evredor.nft.utils.PasswordUtil;
import com.evredor.nft.utils.RedisKeyManager;
import com.evredor.nft.utils.RedisUtil;
import com.evredor.nft.utils.ResponseMessageUtil;
import com.evredor.nft.utils.VerifyCodeUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MailServiceImpl implements IMailService {

    /**
     * Number of wrong guesses checkCode allows against one cached code before deleting it.
     */
    private static final int CODE_TRIES = 5;

    /**
     * Named logger shared by every send path, recording each outgoing mail request and the
     * provider's reply.
     */
    private Logger apiLog = LoggerFactory.getLogger("API_LOG");

    /**
     * When someConfig.getApiSwitch() is non-null, no mail is sent and the address is not checked
     * externally: the code is cached and returned in the response instead.
     */
    @Autowired
    SomeConfig someConfig;

    @Autowired
    RedisUtil redisUtil;

    @Autowired
    IBallLoggerMailService loggerMailService;

    @Autowired
    IBallMailConfigService mailConfigService;

    @Autowired
    private IBasePlayerService basePlayerService;

    @Autowired
    private IBallPlayerService ballPlayerService;
    @Autowired
    private RedisKeyManager redisKeyManager;
    @Autowired
    AuthPlayerService authService;
    @Resource
    private ISmsService smsService;
    @Resource
    private IBallPlayerInvalidMailService invalidMailService;

    /**
     * Sends a code to a player's stored address. Checks run in order: missing email, config on
     * hold, daily count, an unexpired code, then optional address validation. Only then does it
     * send through sendMail1.
     */
    @Override
    public BaseResponse sendMail(BallPlayer player) {
        if (StringUtils.isBlank(player.getEmail())) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "emailNotExists"));
        }
        BallMailConfig mailConfig = mailConfigService.getApiConfig();
        if (mailConfig.getUnhold() == 1) {
            return BaseResponse.failedWithMsg(107, StringUtils.isBlank(mailConfig.getUnholdMessage()) ? "invalid" : mailConfig.getUnholdMessage());
        }
        // The daily counter is incremented only after a real send succeeds, in sendMail1. For
        // example, with dayMax 10 and a stored count of "10", smsIsMax blocks the request.
        String maxSmsKey = "player_mail_code_count:" + player.getId();
        Object o = redisUtil.get(maxSmsKey);
        if (smsIsMax(o, mailConfig)) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "maxDaySms"));
        }

        String key = "ball_player_mail_code:" + player.getId();
        Object cacheCode = redisUtil.get(key);
        // While a code is still cached, nothing is re-sent and hasSend 1 is returned; the caller
        // must wait for the key to expire, which takes 60 × minInterval.
        if (cacheCode != null) {
            if (someConfig.getApiSwitch() != null) {
                Map<String, Object> data = MapUtil.newMap("code", cacheCode);
                data.put("hasSend", 1);
                return BaseResponse.successWithData(data);
            } else {
                return BaseResponse.successWithData(MapUtil.newMap("hasSend", 1));
            }

        }
        //邮箱校验
        if (mailConfig.getValidEmail() == 1 && !StringUtils.isBlank(mailConfig.getValidUrl()) && !StringUtils.isBlank(mailConfig.getSecretKey())) {
            BallPlayerInvalidMail byEmail = invalidMailService.findByEmail(player.getEmail());
            if (byEmail != null) {
                return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "emailInvalid"));
            }
            PayParamBackDto b = validMail(mailConfig, player.getEmail());
            // Code 0 means the service rejected the address. The address is stored with the raw
            // reply, so every later send to it stops at the findByEmail check above.
            if (b.getCode() == 0) {
                BallPlayerInvalidMail save = BallPlayerInvalidMail.builder().email(player.getEmail()).playerId(player.getId()).playerName(player.getUsername()).res(b.getMsg()).build();
                save.setCreatedAt(System.currentTimeMillis());
                invalidMailService.insert(save);
                return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "emailInvalid"));
            }
        }

        // Only apiType 1 has a sender; any other value reports a send failure.
        if (mailConfig.getApiType() == 1) {
            return sendMail1(key, player, mailConfig, cacheCode);
        } else {
            return BaseResponse.failWithKey("sms", "sendFail");
        }
    }

    /**
     * Builds a transient player whose id is the address's hashCode, so the same address always
     * maps to the same code and counter keys.
     */
    @Override
    public BaseResponse sendMail(String mail, String username) {
        BallPlayer player = BallPlayer.builder().email(mail).username(username).build();
        player.setId(mail.hashCode() + 0L);
        return sendMail(player);
    }

    /**
     * Returns code 1 (usable) unless the validation service's JSON reply has status "invalid" or
     * "do_not_mail", which gives code 0. Network or parse errors leave code 1, with the exception
     * message in msg, so a failing service never blocks sending.
     */
    @Override
    public PayParamBackDto validMail(BallMailConfig config, String email) {
        PayParamBackDto res = new PayParamBackDto();
        res.setCode(1);
        if (someConfig.getApiSwitch() != null) {
            return res;
        }
        try {
            String s = HttpUtil.doGet(config.getValidUrl() + "?email=" + email + "&api_key=" + config.getSecretKey() + "&ip_address=", null);
            res.setMsg(s);
            apiLog.info("email valid:{}", s);
            Map map = JsonUtil.fromJson(s, Map.class);
            if (map.get("status") != null) {
                Object o = map.get("status");
                if ("invalid".equals(o)||"do_not_mail".equals(o)) {
                    res.setCode(0);
                }
            }
        } catch (Exception e) {
            res.setMsg(e.getMessage());
        }
        return res;
    }

    /**
     * Sends one player code through AliMailUtil, or returns it directly when the API switch is
     * set. The mail body is mailConfig.getText() with {0} replaced by the code.
     */
    private BaseResponse sendMail1(String key, BallPlayer player, BallMailConfig mailConfig, Object cacheCode) {
        String code = null;
        if (cacheCode != null) {
            code = cacheCode.toString();
        } else {
            code = VerifyCodeUtils.generateVerifyCode(4);
        }
        String format = MessageFormat.format(mailConfig.getText(), code);
        if (someConfig.getApiSwitch() != null) {
            redisUtil.incr("player_phone_sms_count:" + player.getId(), 1);
            apiLog.info("发送ali邮件{},{},{}", player.getEmail(), code, format);
            redisCache(key, player, mailConfig, code);
            return BaseResponse.successWithMsg(code);
        } else {
            // result and sendSucc are set inside the try so the finally block can log every
            // attempt with its status: 1 only when the provider answered 200.
            BaseResponse result = null;
            int sendSucc = 0;
            Map<String, String> data = new HashMap<>();
            try {
                data.put("regionId", mailConfig.getRegionId());
                data.put("endPoint", mailConfig.getEndPoint());
                data.put("accountName", mailConfig.getAccountName());
                data.put("toAddr", player.getEmail());
                data.put("subject", mailConfig.getSubject());
                data.put("text", format);
                apiLog.info("发送ali邮件{},{},{},{}", player.getEmail(), code, format, data);
                result = AliMailUtil.sendMail(mailConfig.getAppid(), mailConfig.getSecret(), data);
                apiLog.info("ali邮件响应{}:{}:{}:{}", player.getEmail(), code, format, result);
                // The daily counter and the cached code are written only on a 200 reply, so a
                // failed send neither consumes the daily quota nor blocks a retry.
                if (result.getCode().equals(200)) {
                    redisUtil.incr("player_mail_code_count:" + player.getId(), 1);
                    sendSucc = 1;
                    redisCache(key, player, mailConfig, code);
                    return BaseResponse.successWithData(MapUtil.newMap("hasSend", 0));
                } else {
                    return BaseResponse.failWithKey("sms", "sendFail");
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = BaseResponse.failedWithMsg(e.getMessage());
                return BaseResponse.failWithKey("sms", "sendFail");
            } finally {
                // A JSON serialization failure while building the log row is swallowed, so the
                // response already chosen is returned unchanged.
                try {
                    loggerMailService.insert(BallLoggerMail.builder()
                            .createdAt(System.currentTimeMillis())
                            .email(player.getEmail())
                            .playerName(player.getUsername())
                            .request(JsonUtil.toJson(data))
                            .response(result.getMsg())
                            .mailName("ali")
                            .status(sendSucc)
                            .build());
                } catch (JsonProcessingException e) {
                }
            }
        }
    }

    /**
     * Caches the code under the check key and a readable record under the list key for mailList.
     * Both expire after 60 × minInterval, e.g. 300 for minInterval 5.
     */
    private void redisCache(String key, BallPlayer player, BallMailConfig mailConfig, String code) {
        redisUtil.set(key, code, 60000L * mailConfig.getMinInterval() / 1000L);
        redisUtil.set("ball_player_mail_code_List:" + player.getId(), PlayerSmsCodeDTO.builder()
                .code(code)
                .sendTime(System.currentTimeMillis())
                .username(player.getUsername())
                .phone(player.getEmail())
                .build().toString(), 60L * mailConfig.getMinInterval());
    }

    /**
     * Registration variant of redisCache. It also sets the key + "a" marker for 60, which
     * sendMail(String) checks to refuse a resend within that window.
     */
    private void redisCacheRegist(String key, BallPlayer player, BallMailConfig mailConfig, String code) {
        redisUtil.set(key + "a", "0", 60);
        redisUtil.set(key, code, 60000L * mailConfig.getMinInterval() / 1000L);
        redisUtil.set("ball_player_mail_code_List:" + player.getId(), PlayerSmsCodeDTO.builder()
                .code(code)
                .sendTime(System.currentTimeMillis())
                .username(player.getUsername())
                .phone(player.getEmail())
                .build().toString(), 60000L * mailConfig.getMinInterval() / 1000L);
    }

    /**
     * Collects every pending code record by key pattern, returning each stored string for display.
     */
    @Override
    public List<String> mailList() {
        List<String> keys = redisUtil.keys("ball_player_mail_code_List:" + "*");
        List<String> list = new ArrayList<>();
        for (String key : keys) {
            Object o = redisUtil.get(key);
            list.add(o.toString());
        }
        return list;
    }

    /**
     * Succeeds only if the cached code equals the submitted string. A missing key means the code
     * has expired or was cleared.
     */
    @Override
    public BaseResponse checkCode(BallPlayer player, String code) {
        String key = "ball_player_mail_code:" + player.getId();
        Object cacheCode = redisUtil.get(key);
        if (cacheCode == null) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "phoneCodeTimeout"));
        }
        if (!cacheCode.equals(code)) {
            // a code takes CODE_TRIES wrong guesses; then it is gone and a new one must be sent
            String tries = key + ":tries:" + cacheCode;
            long tried = redisUtil.incr(tries, 1L);
            redisUtil.expire(tries, redisUtil.getExpire(key));
            if (tried >= CODE_TRIES) {
                redisUtil.del(key);
            }
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "phoneCodeError"));
        }
        return BaseResponse.SUCCESS;
    }

    /**
     * Password-reset send for a player who is not logged in, looked up by username.
     */
    @Override
    public BaseResponse sendMailNotLogin(PlayerChangePwdMailRequest changePwdMailRequest) {
        BallPlayer ballPlayer = basePlayerService.findByUsername(changePwdMailRequest.getUsername());
        if (ballPlayer == null) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "usernameNotExist"));
        }
        return sendMail(ballPlayer);
    }

    /**
     * Resets a password after one of two codes matches: the SMS code is tried first and the mail
     * code second. codeType remembers which one matched so that only that code is cleared
     * afterwards.
     */
    @Override
    public BaseResponse emailChangePwd(PlayerEmailChangePwdRequest emailChangePwdRequest) {
        if (!emailChangePwdRequest.getNewPwd().equals(emailChangePwdRequest.getTwicePwd())) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "confirmedError"));
        }
        BallPlayer ballPlayer = basePlayerService.findByUsername(emailChangePwdRequest.getUsername());
        if (ballPlayer == null) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "phoneChangePwdError"));
        }
        String smsKey = "ball_player_phone_code:" + ballPlayer.getId();
        BaseResponse response = smsService.checkCode(smsKey, emailChangePwdRequest.getCode());
        int codeType = -1;
        if (!response.getCode().equals(200)) {
            response = checkCode(ballPlayer, emailChangePwdRequest.getCode());
            if (!response.getCode().equals(200)) {
                return response;
            }
            codeType = 1;//邮箱
        } else {
            codeType = 0;//手机
        }
        // The new password is stored as PasswordUtil's MD5 form. The edit carries only the id and
        // password.
        BallPlayer edit = BallPlayer.builder().password(PasswordUtil.genPasswordMd5(emailChangePwdRequest.getNewPwd())).build();
        edit.setId(ballPlayer.getId());
        boolean b = ballPlayerService.editOnly(edit);
        PlayerServiceImpl.deletePlayerKeys(ballPlayer, b, redisKeyManager);
        // On success, existing authentication is cleared so sessions using the old password end.
        if (b) {
            authService.clearAuth(ballPlayer);
            redisKeyManager.addKey("ball_player_phone_code:" + ballPlayer.getId());
            BaseResponse success = BaseResponse.successWithData(null);
            success.setRemark("修改密码:[" + ballPlayer.getUsername() + "]");
            success.setPlayerName(ballPlayer.getUsername());
            if (codeType == 0) {
                smsService.clearCode(smsKey, ballPlayer.getPhone());
            } else if (codeType == 1) {
                clearCode(ballPlayer);
            }
            return success;
        }
        return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "phoneChangePwdError"));
    }

    /**
     * Registration send, keyed by the address rather than a player id. It refuses addresses
     * already owned by a player, and refuses resends while the key + "a" marker from
     * redisCacheRegist exists.
     */
    @Override
    public BaseResponse sendMail(String email) {
        String key = "ball_player_mail_code:" + email;
        BallPlayer byEmail = basePlayerService.findByEmail(email);
        if (byEmail != null) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "emailAlreadExists"));
        }
        BallMailConfig mailConfig = mailConfigService.getApiConfig();
        if (mailConfig.getUnhold() == 1) {
            return BaseResponse.failedWithMsg(107, StringUtils.isBlank(mailConfig.getUnholdMessage()) ? "invalid" : mailConfig.getUnholdMessage());
        }
        Object o = redisUtil.get(key + "a");
        if (o != null) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "oneMinLimit"));
        }
        // A fresh code is generated on every allowed resend, replacing any code still cached under
        // the key.
        String code = VerifyCodeUtils.generateVerifyCode(4);
        if (mailConfig.getApiType() == 1) {
            return sendMail11(key, code, mailConfig, email);
        } else {
            return BaseResponse.failWithKey("sms", "sendFail");
        }
    }

    /**
     * Checks a registration code. Unlike checkCode, wrong guesses are not counted here.
     */
    @Override
    public BaseResponse checkMail(String email, String code) {
        String key = "ball_player_mail_code:" + email;
        Object cacheCode = redisUtil.get(key);
        if (cacheCode == null) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "codeTimeout"));
        }
        if (!cacheCode.equals(code)) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "codeError"));
        }
        return BaseResponse.SUCCESS;
    }

    /**
     * Drops the player's mail code and list record only when useOnce is 1. Otherwise the code
     * stays valid until it expires.
     */
    @Override
    public void clearCode(BallPlayer currentUser) {
        BallMailConfig apiConfig = mailConfigService.getApiConfig();
        if (apiConfig.getUseOnce() == 1) {
            String key = "ball_player_mail_code:" + currentUser.getId();
            String key2 = "ball_player_mail_code_List:" + currentUser.getId();
            redisUtil.del(key);
            redisUtil.del(key2);
        }
    }


    /**
     * Registration counterpart of sendMail1. The address serves as both username and email in the
     * log row. It does not touch the daily counter, and it caches through redisCacheRegist so the
     * resend marker is set.
     */
    private BaseResponse sendMail11(String key, String code, BallMailConfig mailConfig, String email) {
        String format = MessageFormat.format(mailConfig.getText(), code);
        BallPlayer player = BallPlayer.builder().username(email).email(email).build();
        if (someConfig.getApiSwitch() != null) {
            apiLog.info("发送ali邮件{},{},{}", email, code, format);
            redisCacheRegist(key, player, mailConfig, code);
            return BaseResponse.successWithMsg(code);
        } else {
            BaseResponse result = null;
            int sendSucc = 0;
            Map<String, String> data = new HashMap<>();
            try {
                data.put("regionId", mailConfig.getRegionId());
                data.put("endPoint", mailConfig.getEndPoint());
                data.put("accountName", mailConfig.getAccountName());
                data.put("toAddr", player.getEmail());
                data.put("subject", mailConfig.getSubject());
                data.put("text", format);
                apiLog.info("发送ali邮件{},{},{},{}", player.getEmail(), code, format, data);
                result = AliMailUtil.sendMail(mailConfig.getAppid(), mailConfig.getSecret(), data);
                apiLog.info("ali邮件响应{}:{}:{}:{}", player.getEmail(), code, format, result);
                // The code and resend marker are cached only after the provider returns 200, so a
                // failed send can be retried at once.
                if (result.getCode().equals(200)) {
                    sendSucc = 1;
                    redisCacheRegist(key, player, mailConfig, code);
                    return BaseResponse.successWithData(MapUtil.newMap("hasSend", 0));
                } else {
                    return BaseResponse.failWithKey("sms", "sendFail");
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = BaseResponse.failedWithMsg(e.getMessage());
                return BaseResponse.failWithKey("sms", "sendFail");
            } finally {
                try {
                    loggerMailService.insert(BallLoggerMail.builder()
                            .createdAt(System.currentTimeMillis())
                            .email(player.getEmail())
                            .playerName(player.getUsername())
                            .request(JsonUtil.toJson(data))
                            .response(result.getMsg())
                            .mailName("ali")
                            .status(sendSucc)
                            .build());
                } catch (JsonProcessingException e) {
                }
            }
        }
    }


    /**
     * 判断当前是否超过用户设置的每一天
     * @param o
     * @param mailConfig
     * @return
     */
    private boolean smsIsMax(Object o, BallMailConfig mailConfig) {
        if (o != null) {
            int i = Integer.parseInt(o.toString());
            if (i >= mailConfig.getDayMax()) {
                return true;
            }
        }
        return false;
    }
}
