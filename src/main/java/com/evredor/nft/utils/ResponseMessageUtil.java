/*
 * Builds the data of a failed answer: a one-element list holding a map with a field name and a
 * message key.
 */
package com.evredor.nft.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The messages of failed requests, as the client reads them from the data of a BaseResponse: a
 * list of entries naming the field and the message key, which the client translates.
 */
public class ResponseMessageUtil {

    /**
     * One entry: "field" the input concerned ("" for none), "msg" the message key.
     */
    public static List<Map<String, Object>> responseMessage(String field, String key) {
        Map<String, Object> message = new HashMap<>();
        message.put("field", field);
        message.put("msg", key);
        // Always a list, so the client reads the same shape whatever the number of messages; here
        // it holds one.
        List<Map<String, Object>> messages = new ArrayList<>();
        messages.add(message);
        return messages;
    }
}
