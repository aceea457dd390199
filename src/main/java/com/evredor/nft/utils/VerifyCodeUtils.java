/*
 * Builds numeric codes from a SecureRandom, one uniformly chosen digit 0 to 9 per position, so
 * leading zeros are kept and size 0 gives "".
 */
package com.evredor.nft.utils;

import java.security.SecureRandom;

/**
 * The codes sent to players to confirm a mail address.
 */
public class VerifyCodeUtils {

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * A code of the given number of digits.
     */
    public static String generateVerifyCode(int size) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < size; i++) {
            code.append(RANDOM.nextInt(10));
        }
        return code.toString();
    }
}
