/*
 * Collects Redis key names in the clear_key list and later deletes all listed keys in one batch.
 */
package com.evredor.nft.utils;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

@Component
public class RedisKeyManager {
    @Resource
    RedisUtil redisUtil;
    String clearKey = "clear_key";

    public void addKey(String key){
        redisUtil.rightSet(clearKey,key);
    }


    public void delKey(){
        List<String> messages = redisUtil.lGet(clearKey, 0, -1);
        if (messages==null||messages.isEmpty()){
            return;
        }
        redisUtil.delMult(messages);
        // Drops only the entries just read: with 3 keys read, trimming from index 3 keeps any key
        // appended in the meantime.
        redisUtil.ltrim(clearKey,messages.size(),-1);
    }
}
