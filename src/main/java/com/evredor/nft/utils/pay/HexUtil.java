/*
 * Maps each byte to its high and then its low nibble in lower-case hex. Masking with 0xF removes
 * the sign extension, so (byte) -91 becomes "a5".
 */
package com.evredor.nft.utils.pay;

/**
 * Hex text of bytes, for the providers' signatures.
 */
public class HexUtil {

    /**
     * Two lower-case hex digits for each byte, in order.
     */
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return hex.toString();
    }
}
