/*
 * Two small helpers: one builds a one-entry HashMap, and one stamps a row's createdAt with the
 * current epoch milliseconds.
 */
package com.evredor.nft.utils;

import com.evredor.nft.bean.dao.BaseDAO;

import java.util.HashMap;
import java.util.Map;

/**
 * Small helpers for maps and rows.
 */
public class MapUtil {

    /**
     * A mutable map holding the one entry.
     */
    public static Map<String, Object> newMap(String key, Object value) {
        Map<String, Object> map = new HashMap<>();
        // HashMap allows null, so newMap(key, null) holds one entry mapped to null.
        map.put(key, value);
        return map;
    }

    /**
     * Stamps a new row's creation time with now.
     */
    public static void setCreateTime(BaseDAO row) {
        row.setCreatedAt(System.currentTimeMillis());
    }
}
