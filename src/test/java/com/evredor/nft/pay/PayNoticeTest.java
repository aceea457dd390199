/*
 * Posts each provider's payment and payout notices to the app's callback endpoints and checks the
 * database afterwards. Each test stores a payment or behalf row with a key, a fresh player with a
 * balance of 1000, and recharge or withdrawal rows under unique order numbers. It then builds the
 * provider's fields, signs them with sign() or, for One2, RSA-encrypts them with encrypt(), and
 * sends them with post(). Balance and status are read back through the mappers. Rows are never
 * deleted: unique usernames, order numbers and random keys keep runs apart.
 */
package com.evredor.nft.pay;

import static org.assertj.core.api.Assertions.assertThat;

import com.evredor.nft.bean.dao.BallLoggerRecharge;
import com.evredor.nft.bean.dao.BallLoggerWithdrawal;
import com.evredor.nft.bean.dao.BallPayBehalf;
import com.evredor.nft.bean.dao.BallPaymentManagement;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.mapper.BallLoggerRechargeMapper;
import com.evredor.nft.mapper.BallLoggerWithdrawalMapper;
import com.evredor.nft.mapper.BallPayBehalfMapper;
import com.evredor.nft.mapper.BallPaymentManagementMapper;
import com.evredor.nft.mapper.BallPlayerMapper;
import com.evredor.nft.utils.BigDecimalUtil;
import com.evredor.nft.utils.PasswordUtil;
import com.evredor.nft.utils.cha.SignUtil;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;

/**
 * Each provider's pay and behalf notices, posted to its /player/pay/callback/N path as the
 * provider sends them, signed with the key of the payment or payout row the test stored.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class PayNoticeTest {

    /** ONE2 finds its row by pay type, so every run stores the same merchant key. */
    static final String ONE2_KEY = "MIICdwIBADANBgkqhkiG9w0BAQEFAASCAmEwggJdAgKASxAPJCQ6HRvgKj4ajX6Y4kf4c/H1mfLS+eFbcjjfdNFGbYdS7roRIJH2QICzQL648A2/ym3ZBVdExKBYp/xo3qCR/l5odfuZCYE1NA3veyATTjvgPZotASOPOErfpA/55ucQ/oBhtdWihz9nXKq+7PmeRr8XVgoGkUJQ8STMyguJA6RUPpJJKLTTeGIm39HNJ9Oa1sWvCWi3c2XLChYlHG0aZKw2xBlrOTN27nHY5hDYipNFlwKN4I8hzzjoBAGrvtboL88vwC1In/Wc59sitdzdmq29x3uHR4+LX9U2TSF4yFkQN5FLxqhMzPt7Eln0fFZAJa79NvK7C13gKKzOURLBnBtQ2Rc2RArEABWIXEJ65snMwC42f2eSng8MKLttihCpRqSi+3CLbpL+ZpU/+vmIMFULuhsuGuQd2CLfIN62uzJ8p0b1cx+ma21CZ3ZXNQQYnYyl8kE4+BcQk7Lk0QOSZZa0yZPWoZfZpRT3aY51ThSjgVfcoFtqinDdcbohFEGpNqUsSaXc7NhqcUMIiS51PhCFl8omov2crT7ESZiJBy2c/s5db/zIk9D+miR5Q740NssLwUdRf6jTgrkjpW+Kut6Xqo8rPTdryWGWONGbi/B0MXVSHEkgdhflpHwuVqSwLcKOa8ZdKQOAMNju2yQVs4CXD09MeksjZRImjHAQv2R5pY3DEFllBbhg8c/K2pN8r85xKTLOXCBeBU4+WDQlHWxDRXrCciHsghmGFGDszVuYKlO0RWVyvDohUzJLB5PAkLJ7D6wIX3Gkp/imXYYjAJvutUKIRPb=";
    /**
     * Shared mapper that turns the One2 fields into the JSON text that is encrypted.
     */
    static final ObjectMapper JSON = new ObjectMapper();

    @Autowired TestRestTemplate rest;
    @Autowired BallPlayerMapper playerMapper;
    @Autowired BallPaymentManagementMapper paymentMapper;
    @Autowired BallPayBehalfMapper behalfMapper;
    @Autowired BallLoggerRechargeMapper rechargeMapper;
    @Autowired BallLoggerWithdrawalMapper withdrawalMapper;

    @ParameterizedTest
    @ValueSource(strings = {"One2", "PN", "HI", "Lay", "M", "Me", "FAST2", "Seven", "Base"})
    void payNoticeCreditsOnce(String provider) throws Exception {
        // Other providers get a fresh random key per run; it goes into both key fields, and sign()
        // signs with the same string.
        String key = "One2".equals(provider) ? ONE2_KEY : UUID.randomUUID().toString();
        BallPaymentManagement payment = BallPaymentManagement.builder().payType(type(provider))
                .paymentKey(key).privateKey(key).rate("1").build();
        paymentMapper.insert(payment);
        BallPlayer player = player();
        // Two orders on the same payment row: good gets a valid notice, bad one that is signed or
        // encrypted wrongly.
        String good = order(provider), bad = order(provider);
        recharge(player, payment, good);
        recharge(player, payment, bad);

        pay(provider, good, key, true);
        // The notice says 100.00 (10000 for One2), and the player must gain 100 PLAYER_MONEY_UNITs
        // on top of the starting 1000.
        long credited = 100 * BigDecimalUtil.PLAYER_MONEY_UNIT;
        // The recharge row starts at status 1 and must move to 2 once credited.
        assertThat(status(good)).isEqualTo(2);
        assertThat(balance(player)).isEqualTo(1000 + credited);

        // Sending the same valid notice again must not credit the order a second time.
        pay(provider, good, key, true);
        assertThat(balance(player)).isEqualTo(1000 + credited);

        // A bad signature, or for One2 a body encrypted under an unrelated key, must leave the row
        // at status 1 and the balance unchanged.
        pay(provider, bad, key, false);
        assertThat(status(bad)).isEqualTo(1);
        assertThat(balance(player)).isEqualTo(1000 + credited);
    }

    @ParameterizedTest
    @ValueSource(strings = {"One2", "PN", "HI", "Lay", "M", "Me", "FAST2", "Seven", "Base"})
    void behalfNoticeEndsPayout(String provider) throws Exception {
        String key = "One2".equals(provider) ? ONE2_KEY : UUID.randomUUID().toString();
        // Payout rows are matched by payType2, not payType.
        BallPayBehalf behalf = BallPayBehalf.builder().payType2(type(provider)).paymentKey(key).privateKey(key).build();
        behalfMapper.insert(behalf);
        BallPlayer player = player();
        String done = order(provider), failed = order(provider);
        // Both withdrawals start at status 5 with 50 units, matching the 50.00 (One2: 5000) in the
        // notices.
        withdrawal(player, behalf, done);
        withdrawal(player, behalf, failed);

        behalf(provider, done, key, true);
        // A success notice must move the withdrawal to 4, and a failure notice to 6.
        assertThat(withdrawalStatus(done)).isEqualTo(4);
        behalf(provider, failed, key, false);
        assertThat(withdrawalStatus(failed)).isEqualTo(6);
        // The balance stays at the starting 1000 after both notices: neither outcome moves money
        // for these rows.
        assertThat(balance(player)).isEqualTo(1000);
    }

    @Test
    void one2CreditsAnAmountWithCents() throws Exception {
        // Pay type 4 is what type("One2") returns, so this row uses the fixed One2 key.
        BallPaymentManagement payment = BallPaymentManagement.builder().payType(4).paymentKey(ONE2_KEY).privateKey(ONE2_KEY).rate("1").build();
        paymentMapper.insert(payment);
        BallPlayer player = player();
        String order = order("One2");
        recharge(player, payment, order);

        Map<String, Object> f = new HashMap<>();
        // An amount that is not a round hundred, 1999, must credit exactly 1999 balance units.
        put(f, "merchantNo", order, "channelNo", "C" + order, "amount", "1999", "status", "2");
        post(6, Map.of("data", encrypt(JSON.writeValueAsString(f), publicKey(ONE2_KEY))), true);
        assertThat(balance(player)).isEqualTo(1000 + 1999);
    }

    /**
     * Maps the test's provider name to the pay type stored on the rows; Base and any unknown name
     * fall to 21.
     */
    private static int type(String provider) {
        switch (provider) {
            case "One2": return 4;
            case "PN": return 6;
            case "HI": return 7;
            case "Lay": return 9;
            case "M": return 11;
            case "Me": return 17;
            case "FAST2": return 18;
            case "Seven": return 20;
            default: return 21;
        }
    }

    /**
     * Builds the notice each provider sends for a paid order of 100.00 and posts it. When goodSign
     * is false, the signature uses the key plus "x", or the One2 body is encrypted with an
     * unrelated public key, so the stored key cannot check it.
     */
    private void pay(String provider, String order, String key, boolean goodSign) throws Exception {
        String amount = "100.00";
        Map<String, Object> f = new HashMap<>();
        switch (provider) {
            case "One2": {
                f.put("merchantNo", order); f.put("channelNo", "C" + order); f.put("amount", "10000"); f.put("status", "2");
                // One2 sends no signature: the whole field set is JSON, encrypted and sent as one
                // data field.
                post(6, Map.of("data", encrypt(JSON.writeValueAsString(f), goodSign ? publicKey(ONE2_KEY) : otherPublicKey())), true);
                return;
            }
            case "PN":
                put(f, "mer_no", "M1", "order_no", order, "paytypecode", "P1", "order_amount", amount,
                        "order_realityamount", amount, "status", "success", "sys_no", "S" + order, "fee", "0");
                // PN and FAST2 sign with the key appended straight after the sorted fields; the
                // other signed providers put "&key=" before it.
                f.put("sign", sign(f, Map.of(), key, "", goodSign));
                post(10, f, true);
                return;
            case "HI":
                put(f, "account", "A1", "orderId", order, "transactionId", "T" + order, "status", 1,
                        "amount", amount, "fee", "0", "transactionTime", "20261215");
                f.put("sign", sign(f, Map.of(), key, "&key=", goodSign));
                post(12, f, true);
                return;
            case "Lay":
                put(f, "merchant_no", "M1", "order_time", "20261215", "order_money", amount, "product_name", "g",
                        "order_no", order, "platformNo", "L" + order, "platformPayStatus", "success",
                        "platformPayTime", "20261215", "remark", "r");
                f.put("sign", sign(f, Map.of(), key, "", goodSign));
                // Lay, Me and Base post form fields; the other providers post JSON.
                post(16, f, false);
                return;
            case "M":
                put(f, "merchantNo", "M1", "orderNo", order, "amount", amount, "realAmount", amount, "status", "1",
                        "msg", "ok", "version", "2.0.2", "startTime", "1", "finishPayTime", "2",
                        "platformOrderNo", "X" + order, "replacementOrderNo", "R");
                // M signs with an ext field that is not posted, and the hex digest is upper-cased.
                f.put("sign", sign(f, Map.of("ext", "ext"), key, "&key=", goodSign).toUpperCase());
                post(20, f, true);
                return;
            case "Me":
            case "Base":
                put(f, "tradeResult", "1", "mchId", "M1", "mchOrderNo", order, "oriAmount", amount, "amount", amount,
                        "orderDate", "2026-12-15", "orderNo", "X" + order, "merRetMsg", "ok");
                f.put("sign", sign(f, Map.of(), key, "&key=", goodSign));
                // Me and Base share one field layout and differ only in the callback path, 48 and
                // 40.
                post("Me".equals(provider) ? 48 : 40, f, false);
                return;
            case "FAST2":
                put(f, "sysOrderNo", "X" + order, "sucOrderAmount", amount, "resultTime", "2", "orderNo", order,
                        "orderAmount", amount, "orderTime", "1", "message", "ok", "status", "1", "merchantNo", "M1");
                f.put("sign", sign(f, Map.of(), key, "", goodSign));
                post(54, f, true);
                return;
            default:
                put(f, "merchant_id", "M1", "app_id", "A1", "system_order_id", "X" + order, "merchant_order_id", order,
                        "amount", amount, "account_amount", amount, "order_status", "PAY_SUCCESS", "msg", "ok", "mock", "0");
                f.put("sign", sign(f, Map.of(), key, "&key=", goodSign));
                post(38, f, true);
        }
    }

    /**
     * Builds the payout notice for a 50.00 order (One2: 5000) and always signs it with the right
     * key; success only picks each provider's success or failure status value.
     */
    private void behalf(String provider, String order, String key, boolean success) throws Exception {
        String amount = "50.00";
        Map<String, Object> f = new HashMap<>();
        switch (provider) {
            case "One2": {
                put(f, "merchantNo", order, "channelNo", "C" + order, "amount", "5000", "status", success ? "2" : "3");
                // One2 reports success as status 2 and failure as 3.
                post(7, Map.of("data", encrypt(JSON.writeValueAsString(f), publicKey(ONE2_KEY))), true);
                return;
            }
            case "PN":
                put(f, "mer_no", "M1", "order_no", order, "order_amount", amount, "order_realityamount", amount,
                        "currency", "GHS", "result", success ? "success" : "fail", "sys_no", "S" + order, "fee", "0");
                f.put("sign", sign(f, Map.of(), key, "", true));
                post(11, f, true);
                return;
            case "HI":
                put(f, "account", "A1", "orderId", order, "transactionId", "T" + order, "status", success ? 1 : 2,
                        "amount", amount, "fee", "0", "transactionTime", "20261215");
                f.put("sign", sign(f, Map.of(), key, "&key=", true));
                post(13, f, true);
                return;
            case "Lay":
                put(f, "merchant_no", "M1", "orderTime", "1", "transfer_money", amount, "real_money", amount,
                        "transfer_id", order, "platformNo", "L" + order,
                        "platformProxyStatus", success ? "success" : "failed", "platformProxyedTime", "2", "remark", "r");
                f.put("sign", sign(f, Map.of(), key, "", true));
                post(17, f, false);
                return;
            case "M":
                put(f, "merchantNo", "M1", "orderNo", order, "amount", amount, "realAmount", amount,
                        "status", success ? "1" : "3", "msg", "ok", "version", "2.0.2", "startTime", "1",
                        "finishPayTime", "2", "platformOrderNo", "X" + order, "replacementOrderNo", "R");
                f.put("sign", sign(f, Map.of("ext", "ext"), key, "&key=", true).toUpperCase());
                post(21, f, true);
                return;
            case "Me":
            case "Base":
                put(f, "tradeResult", success ? "1" : "2", "merTransferId", order, "merNo", "M1", "tradeNo", "X" + order,
                        "transferAmount", amount, "applyDate", "2026-12-15", "respCode", "SUCCESS");
                // Me and Base payout signatures take in version 1.0, which is not posted.
                f.put("sign", sign(f, Map.of("version", "1.0"), key, "&key=", true));
                post("Me".equals(provider) ? 49 : 41, f, false);
                return;
            case "FAST2":
                put(f, "sysOrderNo", "X" + order, "sucOrderAmount", amount, "resultTime", "2", "orderNo", order,
                        "orderAmount", amount, "orderTime", "1", "message", "ok", "status", success ? "1" : "2",
                        "merchantNo", "M1");
                f.put("sign", sign(f, Map.of(), key, "", true));
                post(55, f, true);
                return;
            default:
                put(f, "merchant_id", "M1", "app_id", "A1", "system_order_id", "X" + order, "merchant_order_id", order,
                        "amount", amount, "order_status", success ? "PAY_SUCCESS" : "PAY_FAIL", "utr", "U", "msg", "ok", "mock", "0");
                f.put("sign", sign(f, Map.of(), key, "&key=", true));
                post(39, f, true);
        }
    }

    /**
     * The pairs alternate name and value, and each name must be a String; an odd count throws
     * ArrayIndexOutOfBoundsException on the last name, and a repeated name keeps the later value.
     */
    private static void put(Map<String, Object> map, Object... pairs) {
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
    }

    /** MD5 of the sorted fields and the key, as the provider signs; a wrong key when goodSign is false. */
    private static String sign(Map<String, Object> fields, Map<String, Object> extra, String key, String keyPrefix, boolean goodSign) {
        // Copied so that the extra fields join only the signed string, not the map that gets
        // posted.
        Map<String, Object> all = new HashMap<>(fields);
        all.putAll(extra);
        return PasswordUtil.genMd5(SignUtil.sortData(all) + keyPrefix + (goodSign ? key : key + "x"));
    }

    /** Posts the notice to the provider's callback path, as JSON or as form fields. */
    private void post(int path, Map<String, ?> fields, boolean json) {
        HttpHeaders headers = new HttpHeaders();
        HttpEntity<?> body;
        if (json) {
            headers.setContentType(MediaType.APPLICATION_JSON);
            body = new HttpEntity<>(fields, headers);
        } else {
            LinkedMultiValueMap<String, String> form = new LinkedMultiValueMap<>();
            // Every value becomes text via String.valueOf, so HI's integer status 1 is sent as
            // "1".
            fields.forEach((name, value) -> form.add(name, String.valueOf(value)));
            headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
            body = new HttpEntity<>(form, headers);
        }
        ResponseEntity<String> res = rest.postForEntity("/player/pay/callback/" + path, body, String.class);
        // Checks only the HTTP status; whether the notice was accepted is judged by the database
        // reads that follow.
        assertThat(res.getStatusCodeValue()).isEqualTo(200);
    }

    /**
     * Decodes the Base64 PKCS#8 private key and takes its modulus and public exponent from the CRT
     * form to build the matching public key; a key that is not in CRT form fails the cast.
     */
    private static PublicKey publicKey(String privateKey) throws Exception {
        KeyFactory factory = KeyFactory.getInstance("RSA");
        RSAPrivateCrtKey key = (RSAPrivateCrtKey) factory.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(privateKey)));
        return factory.generatePublic(new RSAPublicKeySpec(key.getModulus(), key.getPublicExponent()));
    }

    /**
     * Makes a new 1024-bit pair on every call, so the public key never matches the stored private
     * key.
     */
    private static PublicKey otherPublicKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        return generator.generateKeyPair().getPublic();
    }

    /** What the provider posts: the body encrypted with the merchant's public key. */
    private static String encrypt(String text, PublicKey key) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // The bytes use the platform's default charset.
        byte[] data = text.getBytes();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 1024-bit RSA key with PKCS#1 v1.5 padding takes at most 117 bytes per block (128 minus
        // 11). Each chunk is encrypted on its own and the 128-byte blocks are joined: 250 bytes
        // give chunks of 117, 117 and 16, so 384 bytes before Base64.
        for (int i = 0; i < data.length; i += 117) {
            out.write(cipher.doFinal(data, i, Math.min(117, data.length - i)));
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    private BallPlayer player() {
        // Every test starts its player at a balance of 1000; the nanoTime suffix keeps usernames
        // unique across runs.
        BallPlayer player = BallPlayer.builder().username("pay" + System.nanoTime()).version(1L).superTree("_")
                .balance(1000L).cumulativeTopUp(0L).firstTopUp(0L).frozenBet(0L).vipRank(0).vipLevel(0)
                .accountType(2).status(1).proxyPlayer(0).build();
        player.setCreatedAt(System.currentTimeMillis());
        playerMapper.insert(player);
        return player;
    }

    private static String order(String provider) {
        // Order numbers such as "TONE2" plus nanoseconds differ as long as nanoTime advances
        // between calls.
        return "T" + provider.toUpperCase() + System.nanoTime();
    }

    private void recharge(BallPlayer player, BallPaymentManagement payment, String orderNo) {
        // Recharge rows start at type 1 and status 1, the status that a valid notice must move to
        // 2.
        rechargeMapper.insert(BallLoggerRecharge.builder().playerId(player.getId()).orderNo(orderNo)
                .payId(payment.getId()).type(1).status(1).build());
    }

    private void withdrawal(BallPlayer player, BallPayBehalf behalf, String orderNo) {
        withdrawalMapper.insert(BallLoggerWithdrawal.builder().playerId(player.getId()).orderNo(orderNo).status(5)
                .usdtMoney(50 * BigDecimalUtil.PLAYER_MONEY_UNIT).behalfId(behalf.getId())
                .createdAt(System.currentTimeMillis()).build());
    }

    private long balance(BallPlayer player) {
        // Reads the row again so the check sees what the callback wrote, not the object inserted
        // earlier.
        return playerMapper.selectById(player.getId()).getBalance();
    }

    private int status(String orderNo) {
        // Looks up the row by order_no; if no row matches, getStatus on the null result throws
        // NullPointerException.
        return rechargeMapper.selectOne(new com.baomidou.mybatisplus.core.conditions.query.QueryWrapper<BallLoggerRecharge>()
                .eq("order_no", orderNo)).getStatus();
    }

    private int withdrawalStatus(String orderNo) {
        return withdrawalMapper.selectOne(new com.baomidou.mybatisplus.core.conditions.query.QueryWrapper<BallLoggerWithdrawal>()
                .eq("order_no", orderNo)).getStatus();
    }
}
