/*
 * Hashes text to MD5 hex with Spring's DigestUtils. Passwords go through the same digest as any
 * other string.
 */
package com.evredor.nft.utils;

import org.springframework.util.DigestUtils;

import java.nio.charset.StandardCharsets;

/**
 * MD5 digests: of passwords, and of the strings that payment providers sign.
 */
public class PasswordUtil {

    /**
     * The MD5 of the UTF-8 text, as 32 lower-case hex digits.
     */
    public static String genMd5(String text) {
        // A null text throws NullPointerException before any hashing.
        return DigestUtils.md5DigestAsHex(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The stored form of a password (or other secret): its MD5.
     */
    public static String genPasswordMd5(String password) {
        return genMd5(password);
    }
}
