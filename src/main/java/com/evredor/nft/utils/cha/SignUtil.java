/*
 * Builds the canonical strings that the pay code signs, and digests them. sortData and signString
 * both copy the parameters into a TreeMap, so keys come out in natural String order whatever map
 * the caller passes. sortData writes a flat k=v list; signString recurses into nested maps and
 * adds the openid and accesstoken tail. sha512 hashes a finished string into lower-case hex.
 */
package com.evredor.nft.utils.cha;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * The strings that payment providers sign, and their SHA-512 digest.
 */
public class SignUtil {

    /**
     * Empty means null or an empty toString, so 0 and "0" are kept.
     */
    private static boolean isEmpty(Object value) {
        return value == null || value.toString().isEmpty();
    }

    /**
     * The entries sorted by key as "k1=v1&k2=v2"; null and empty values are left out. The caller
     * appends its key (e.g. "&key=" + secret) and digests the whole.
     */
    public static String sortData(Map<String, ?> params) {
        StringBuilder text = new StringBuilder();
        // TreeMap orders keys by String.compareTo, which is case-sensitive, so upper-case keys
        // sort before lower-case ones. A null key makes the TreeMap copy throw.
        for (Map.Entry<String, ?> entry : new TreeMap<String, Object>(params).entrySet()) {
            if (isEmpty(entry.getValue())) {
                continue;
            }
            // The & goes only between kept entries, so a skipped first entry leaves no leading &.
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return text.toString();
    }

    /**
     * The map sorted by key, to nest in parameters that signString writes.
     */
    public static Map<String, Object> ksort(Map<String, Object> params) {
        // A sorted copy. append keeps a nested map's own iteration order, so passing the nested
        // map through ksort first makes that order sorted too.
        return new TreeMap<>(params);
    }

    /**
     * The string of a provider whose parameters nest and who gives an openid and an accesstoken:
     * the top-level entries sorted by key as "k=v", a nested map written out entry by entry in its
     * own order as "k[sub]=v" (as a form posts it), joined with "&" (null and empty values left
     * out), then "&openid=" + openid + "&accesstoken=" + accesstoken. The caller takes its MD5
     * twice.
     */
    public static String signString(Map<String, Object> params, String openid, String accesstoken) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, Object> entry : new TreeMap<>(params).entrySet()) {
            append(text, entry.getKey(), entry.getValue());
        }
        // When every entry was empty, the tail starts with "openid=" and no &. openid and
        // accesstoken are appended as they are, so a null prints as "null".
        if (text.length() > 0) {
            text.append('&');
        }
        return text.append("openid=").append(openid).append("&accesstoken=").append(accesstoken).toString();
    }

    private static void append(StringBuilder text, String key, Object value) {
        // A map adds nothing itself; each entry's key extends the prefix. For example, key "a"
        // with {b: {c: 1}} gives "a[b][c]=1", and an empty map adds nothing.
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                append(text, key + "[" + entry.getKey() + "]", entry.getValue());
            }
            return;
        }
        if (isEmpty(value)) {
            return;
        }
        if (text.length() > 0) {
            text.append('&');
        }
        text.append(key).append('=').append(value);
    }

    /**
     * The SHA-512 of the UTF-8 text, as 128 lower-case hex digits.
     */
    public static String sha512(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-512").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // Formatter treats a negative byte as unsigned for %x, so every byte gives exactly
                // two digits, e.g. (byte) -1 gives "ff".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-512, so this is not expected in practice.
            throw new IllegalStateException(e);
        }
    }
}
