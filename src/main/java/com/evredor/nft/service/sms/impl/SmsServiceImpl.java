/*
 * Sends, checks and clears phone codes, and writes a log row for every send attempt. sendSms
 * builds the text from the configured message and records it with status 0. It answers a failure
 * without contacting any gateway. checkCode and clearCode read and delete Redis keys given by the
 * caller. smsList collects the values stored under the ball_player_phone_code_List: prefix.
 */
package com.evredor.nft.service.sms.impl;

import com.evredor.nft.bean.dao.BallLoggerSms;
import com.evredor.nft.bean.dto.resp.BaseResponse;
import com.evredor.nft.service.admin.IBallApiConfigService;
import com.evredor.nft.service.sms.IBallLoggerSmsService;
import com.evredor.nft.service.sms.ISmsService;
import com.evredor.nft.utils.RedisUtil;
import com.evredor.nft.utils.ResponseMessageUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Phone codes. The settings hold only the message text and no SMS gateway, so sendSms logs the
 * message as not sent and answers sendFail; checkCode and clearCode work on the code key the
 * callers name ("ball_player_phone_code:" + player id).
 */
@Service
public class SmsServiceImpl implements ISmsService {
    /**
     * Uses the logger named API_LOG rather than one named after this class, so the line goes
     * wherever that logger is routed.
     */
    private Logger apiLog = LoggerFactory.getLogger("API_LOG");

    @Autowired
    RedisUtil redisUtil;

    @Resource
    IBallApiConfigService apiConfigService;

    @Resource
    IBallLoggerSmsService loggerSmsService;

    @Override
    public BaseResponse sendSms(String number, String area, String code, String prefix, int expiredTime, String ip) {
        // MessageFormat puts code where the configured text has {0}; e.g. "Your code is {0}" with
        // code "4821" gives "Your code is 4821". A single apostrophe in the template starts quoted
        // text and is not printed.
        String content = MessageFormat.format(apiConfigService.getApiConfig().getSmsMessage(), code);
        apiLog.info("sms not sent, no gateway:{},{},{}", area, number, content);
        // Status 0 and the response text mark the row as unsent. createdAt is epoch milliseconds.
        loggerSmsService.insert(BallLoggerSms.builder()
                .phone(number)
                .area(area)
                .content(content)
                .ip(ip)
                .response("no sms gateway")
                .status(0)
                .createdAt(System.currentTimeMillis())
                .build());
        // Always a failure, so no caller ever sees a send succeed from this method.
        return BaseResponse.failWithKey("sms", "sendFail");
    }

    @Override
    public List<String> smsList() {
        // Every key under the prefix is found with one pattern scan, and each key's value is read
        // in turn.
        List<String> keys = redisUtil.keys("ball_player_phone_code_List:" + "*");
        List<String> list = new ArrayList<>();
        for (String key : keys) {
            // A key can expire between the scan and this read, so null values are skipped.
            Object o = redisUtil.get(key);
            if (o != null) {
                list.add(o.toString());
            }
        }
        return list;
    }

    @Override
    public BaseResponse checkCode(String phone, String code) {
        // No value under the key means the code expired or was never stored; that case answers
        // phoneCodeTimeout with code 103.
        Object cacheCode = redisUtil.get(phone);
        if (cacheCode == null) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "phoneCodeTimeout"));
        }
        // Compares the cached Object with equals, so the stored value must come back as a String
        // equal to code. A code stored as a number never matches.
        if (!cacheCode.equals(code)) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "phoneCodeError"));
        }
        // A match leaves the code in place; callers remove it with clearCode.
        return BaseResponse.SUCCESS;
    }

    @Override
    public void clearCode(String phone, String type) {
        // Deletes the code key first and then the list entry for type. Deleting a key that is
        // absent does nothing.
        redisUtil.del(phone);
        redisUtil.del("ball_player_phone_code_List:" + type);
    }
}
