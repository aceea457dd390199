package com.evredor.nft.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests: of passwords, and of the strings that payment providers sign.
 */
public class PasswordUtil {

    /**
     * The MD5 of the UTF-8 text, as 32 lower-case hex digits.
     */
    public static String genMd5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The stored form of a password (or other secret): its MD5.
     */
    public static String genPasswordMd5(String password) {
        return genMd5(password);
    }
}
