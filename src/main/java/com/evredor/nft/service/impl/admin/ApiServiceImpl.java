/*
 * Sends Telegram notices by posting a JSON body of chat_id and text to the Bot API, with the bot
 * token placed in the URL path. Results and failures go only to API_LOG, so callers never learn
 * whether a notice arrived.
 */
package com.evredor.nft.service.impl.admin;

import com.evredor.nft.service.admin.IApiService;
import com.evredor.nft.utils.HttpUtil;
import com.evredor.nft.utils.JsonUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class ApiServiceImpl implements IApiService {
    private Logger apiLog = LoggerFactory.getLogger("API_LOG");

    /**
     * Posts the message to the Telegram Bot API's sendMessage. Without a token or chat there is
     * nowhere to send it; a failed call is logged and dropped.
     */
    @Override
    public void tgNotice(String msg, String token, String chat) {
        if (StringUtils.isBlank(token) || StringUtils.isBlank(chat)) {
            return;
        }
        Map<String, String> body = new HashMap<>();
        body.put("chat_id", chat);
        body.put("text", msg);
        try {
            // The token becomes part of the path, so token T gives the path botT/sendMessage.
            String res = HttpUtil.doPost("https://api.telegram.org/bot" + token + "/sendMessage", null, JsonUtil.toJson(body));
            apiLog.info("TG通知：{}", res);
        } catch (Exception e) {
            // Every exception, network errors included, is caught here, so a failed notice never
            // breaks the caller's work.
            apiLog.info("TG通知失败：{}", e.getMessage());
        }
    }
}
