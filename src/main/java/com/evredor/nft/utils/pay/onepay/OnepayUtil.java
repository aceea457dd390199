/*
 * RSA with the merchant's PKCS#8 private key, in both directions. Each call parses the key again,
 * builds a fresh Cipher, splits the input into blocks that fit one RSA operation and joins the
 * per-block results. encrypt throws IllegalStateException on any failure. decrypt turns every
 * failure into "", so callers cannot tell bad input from an empty plaintext.
 */
package com.evredor.nft.utils.pay.onepay;

import javax.crypto.Cipher;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

/**
 * The RSA cipher of the ONE2 provider. The merchant's private key (PKCS#8, Base64) encrypts what
 * is sent, which the provider opens with the merchant's public key, and decrypts what the
 * provider encrypted with that public key. The text travels as Base64 of RSA/ECB/PKCS1Padding
 * blocks.
 */
public class OnepayUtil {

    private static final String CIPHER = "RSA/ECB/PKCS1Padding";

    private static RSAPrivateKey privateKey(String key) throws Exception {
        // Strips PEM armour lines such as the BEGIN and END lines, and all whitespace, so both PEM
        // text and bare Base64 parse. The bytes must still be PKCS#8, or generatePrivate throws.
        String base64 = key.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(Base64.getDecoder().decode(base64));
        return (RSAPrivateKey) KeyFactory.getInstance("RSA").generatePrivate(spec);
    }

    private static byte[] run(Cipher cipher, byte[] input, int block) throws Exception {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Each doFinal handles one block on its own, and the last block takes whatever is left.
        // Empty input gives empty output.
        for (int offset = 0; offset < input.length; offset += block) {
            output.write(cipher.doFinal(input, offset, Math.min(block, input.length - offset)));
        }
        return output.toByteArray();
    }

    /**
     * The data encrypted with the private key, as Base64.
     */
    public static String encrypt(String data, String key) {
        try {
            RSAPrivateKey privateKey = privateKey(key);
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, privateKey);
            // PKCS#1 v1.5 padding takes 11 bytes of each block, so a 2048-bit key encrypts at most
            // 256 - 11 = 245 bytes per block.
            int block = privateKey.getModulus().bitLength() / 8 - 11;
            return Base64.getEncoder().encodeToString(run(cipher, data.getBytes(StandardCharsets.UTF_8), block));
        } catch (Exception e) {
            throw new IllegalStateException("onepay encrypt failed", e);
        }
    }

    /**
     * The Base64 data decrypted with the private key; "" when it cannot be.
     */
    public static String decrypt(String data, String key) {
        try {
            RSAPrivateKey privateKey = privateKey(key);
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            // Each ciphertext block is one full modulus, e.g. 256 bytes for a 2048-bit key. Input
            // whose length is not a multiple of that fails and yields "".
            int block = privateKey.getModulus().bitLength() / 8;
            // Whitespace, such as line breaks in the received Base64, is removed before decoding.
            return new String(run(cipher, Base64.getDecoder().decode(data.replaceAll("\\s", "")), block), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
