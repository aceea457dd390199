/*
 * Wraps one shared Jackson ObjectMapper that writes objects as JSON and reads JSON into a class or
 * a typed list. Both readers reject null text up front with IOException. Callers therefore handle
 * missing text and malformed text in one catch.
 */
package com.evredor.nft.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.List;

/**
 * JSON text to objects and back, with Jackson. Keys that the target class lacks are skipped.
 */
public class JsonUtil {

    /**
     * Shared across threads. ObjectMapper is thread-safe once configured, so it must not be
     * reconfigured after first use.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static String toJson(Object value) throws JsonProcessingException {
        return MAPPER.writeValueAsString(value);
    }

    /**
     * No text (a failed HttpUtil call answers null) throws IOException, like text that doesn't parse.
     */
    public static <T> T fromJson(String json, Class<T> type) throws IOException {
        if (json == null) {
            throw new IOException("no JSON text");
        }
        return MAPPER.readValue(json, type);
    }

    /**
     * A JSON array read as a list of the type. No text throws IOException.
     */
    public static <T> List<T> fromJsonToList(String json, Class<T> type) throws IOException {
        if (json == null) {
            throw new IOException("no JSON text");
        }
        // constructCollectionType keeps the element type that erasure would lose. Without it, the
        // elements would come back as LinkedHashMap instead of type.
        return MAPPER.readValue(json, MAPPER.getTypeFactory().constructCollectionType(List.class, type));
    }
}
