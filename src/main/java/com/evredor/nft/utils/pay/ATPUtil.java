/*
 * Computes request signatures for a payment service as upper-case hex HMAC-SHA256 digests. Both
 * methods sign the same string built from an access key, a merchant id, a nonce, a fixed method
 * and version, and a timestamp. They differ only in which record supplies the key and fields. If
 * the algorithm or key is rejected, they print the stack trace and return null.
 */
package com.evredor.nft.utils.pay;

import com.evredor.nft.bean.dao.BallPayBehalf;
import com.evredor.nft.bean.dao.BallPaymentManagement;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class ATPUtil {

    public static String createSign(BallPaymentManagement ballPaymentManagement, String nonce, String curr){
        String signatureMethodValue = "HmacSHA256";
        Mac hmacSha256 = null;
        try {
            // Each call gets its own Mac, so calls share no state.
            hmacSha256 = Mac.getInstance(signatureMethodValue);
            //publicKey是秘钥
            SecretKeySpec secKey = new SecretKeySpec(ballPaymentManagement.getPublicKey().getBytes(StandardCharsets.UTF_8), signatureMethodValue);
            hmacSha256.init(secKey);
            // The nonce and timestamp are placed as given. Changing the order or the fixed text of
            // any field changes every signature.
            String format = MessageFormat.format("X-Qu-Access-Key={0}&X-Qu-Mid={1}&X-Qu-Nonce={2}&X-Qu-Signature-Method=HmacSHA256&X-Qu-Signature-Version=v1.0&X-Qu-Timestamp={3}",ballPaymentManagement.getPaymentKey(), ballPaymentManagement.getMerchantNo(), nonce, curr);
            byte[] hash = hmacSha256.doFinal(format.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            // The 32-byte digest becomes 64 hex characters in upper case.
            String signature = (HexUtil.bytesToHexString(hash)).toUpperCase();
            return signature;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        // This is reached only after a caught exception, so callers must handle null.
        return null;
    }


    /**
     * This mirrors createSign, with the key, access key and merchant id taken from the behalf
     * record.
     */
    public static String createSignBehalf(BallPayBehalf ballPayBehalf, String nonce, String time){
        String signatureMethodValue = "HmacSHA256";
        Mac hmacSha256 = null;
        try {
            hmacSha256 = Mac.getInstance(signatureMethodValue);
            //documentNo是秘钥
            SecretKeySpec secKey = new SecretKeySpec(ballPayBehalf.getDocumentNo().getBytes(StandardCharsets.UTF_8), signatureMethodValue);
            hmacSha256.init(secKey);
            String format = MessageFormat.format("X-Qu-Access-Key={0}&X-Qu-Mid={1}&X-Qu-Nonce={2}&X-Qu-Signature-Method=HmacSHA256&X-Qu-Signature-Version=v1.0&X-Qu-Timestamp={3}",ballPayBehalf.getPaymentKey(),  ballPayBehalf.getMerchantNo(), nonce, time);
            byte[] hash = hmacSha256.doFinal(format.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            String signature = (HexUtil.bytesToHexString(hash)).toUpperCase();
            return signature;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        // This null also means signing failed.
        return null;
    }
}
