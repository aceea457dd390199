/*
 * Drives the payment callback endpoint end to end. Each test stores a fresh player, a payment or
 * payout row whose keys come from a random run id, and orders tied to that row. It then posts
 * notices built by a per-provider writer and reads the rows back through the mappers. Providers
 * are listed once in providers(), and each one's Notice writers build its field names, signature
 * scheme and encoding (JSON body, form body or header). The same writer is called with
 * keys.wrong() to make a forged notice. Every post must get HTTP 200 and the provider's answer
 * whether or not the notice is applied, so the effect is judged only by stored status and balance.
 */
package com.evredor.nft.pay;

import static org.assertj.core.api.Assertions.assertThat;

import com.evredor.nft.bean.dao.BallLoggerRecharge;
import com.evredor.nft.bean.dao.BallLoggerSafeRecharge;
import com.evredor.nft.bean.dao.BallLoggerWithdrawal;
import com.evredor.nft.bean.dao.BallPayBehalf;
import com.evredor.nft.bean.dao.BallPaymentManagement;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.mapper.BallLoggerRechargeMapper;
import com.evredor.nft.mapper.BallLoggerSafeRechargeMapper;
import com.evredor.nft.mapper.BallLoggerWithdrawalMapper;
import com.evredor.nft.mapper.BallPayBehalfMapper;
import com.evredor.nft.mapper.BallPaymentManagementMapper;
import com.evredor.nft.mapper.BallPlayerMapper;
import com.evredor.nft.utils.BigDecimalUtil;
import com.evredor.nft.utils.JsonUtil;
import com.evredor.nft.utils.PasswordUtil;
import com.evredor.nft.utils.cha.SignUtil;
import com.evredor.nft.utils.pay.ATPUtil;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.MethodSource;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;

/**
 * Each provider's notices, posted to /player/pay/callback/N as the provider would send them and
 * signed with the keys of the payment and payout rows the test stores: a paid notice credits a
 * pending deposit once, a notice signed with another key changes nothing, and payout notices
 * complete or fail a payout in progress.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ProviderNoticeTest {

    /**
     * Client bound to the random port the server starts on, so relative callback paths resolve
     * against it.
     */
    @Autowired
    TestRestTemplate rest;
    @Autowired
    BallPlayerMapper playerMapper;
    @Autowired
    BallPaymentManagementMapper paymentMapper;
    @Autowired
    BallPayBehalfMapper payBehalfMapper;
    @Autowired
    BallLoggerRechargeMapper rechargeMapper;
    @Autowired
    BallLoggerWithdrawalMapper withdrawalMapper;
    @Autowired
    BallLoggerSafeRechargeMapper safeRechargeMapper;

    /** The keys of a payment or payout row, as the provider holds them. */
    record Keys(String merchantNo, String paymentKey, String privateKey, String publicKey) {
        /**
         * Keeps the merchant number, so the notice still refers to the stored row, but alters
         * every key, so a signature made with the result cannot match that row's keys; the stored
         * row itself is not changed.
         */
        Keys wrong() {
            return new Keys(merchantNo, paymentKey + "x", privateKey + "x", publicKey + "x");
        }

        BallPaymentManagement payment() {
            // The payment row a deposit notice is checked against; the caller sets the pay type
            // before inserting it, and the ATP writer also passes an unsaved copy of it to
            // ATPUtil.createSign.
            return BallPaymentManagement.builder().merchantNo(merchantNo).paymentKey(paymentKey).privateKey(privateKey).publicKey(publicKey).build();
        }

        BallPayBehalf behalf() {
            // The payout row has no public key field here, so publicKey goes into documentNo;
            // paymentKey and privateKey are the ones the payout writers sign with.
            return BallPayBehalf.builder().merchantNo(merchantNo).paymentKey(paymentKey).privateKey(privateKey).documentNo(publicKey).build();
        }
    }

    /** A notice for an order, paid or failed, signed with the keys. */
    interface Notice {
        /**
         * paid selects the success or failure status where the writer has one; the pay writers for
         * DT, MGM, BF, WAKA, ATP and SNAKE always report success, which matters only for payout
         * tests, where paid can be false.
         */
        HttpEntity<?> write(String orderNo, String amount, boolean paid, Keys keys);
    }

    /** A provider: its pay types, callback paths, answer and notices (behalf null where it has none). */
    record Provider(String name, int payType, int payPath, int behalfPath, String answer, Notice pay, Notice behalf) {
        /**
         * Parameterized names use {0}, so this makes each case show as the provider name rather
         * than the whole record.
         */
        @Override
        public String toString() {
            return name;
        }
    }

    static Stream<Provider> providers() {
        // payType goes on the payment row (and as payType2 on the payout row); payPath and
        // behalfPath are the N in /player/pay/callback/N. RUP reuses the HT writer and NC the HA
        // writer, so each pair shares a wire format and differs only in path and pay type. SNAKE
        // has no payout writer, and its behalfPath 0 is never posted to.
        return Stream.of(
                new Provider("HT", 29, 56, 57, "success", ProviderNoticeTest::htNotice, ProviderNoticeTest::htNotice),
                new Provider("DT", 32, 60, 61, "success", ProviderNoticeTest::dtPay, ProviderNoticeTest::dtBehalf),
                new Provider("CARRY", 34, 64, 65, "success", ProviderNoticeTest::carryNotice, ProviderNoticeTest::carryNotice),
                new Provider("TS", 35, 66, 67, "SUCCESS", ProviderNoticeTest::tsNotice, ProviderNoticeTest::tsNotice),
                new Provider("MGM", 36, 68, 69, "SUCCESS", ProviderNoticeTest::mgmPay, ProviderNoticeTest::mgmBehalf),
                new Provider("HA", 37, 70, 71, "success", ProviderNoticeTest::haNotice, ProviderNoticeTest::haNotice),
                new Provider("BF", 38, 72, 73, "success", ProviderNoticeTest::bfPay, ProviderNoticeTest::bfBehalf),
                new Provider("BE", 39, 74, 75, "success", ProviderNoticeTest::beNotice, ProviderNoticeTest::beNotice),
                new Provider("WAKA", 5, 8, 9, "ok", ProviderNoticeTest::wakaPay, ProviderNoticeTest::wakaBehalf),
                new Provider("ATP", 10, 18, 19, "OK", ProviderNoticeTest::atpPay, ProviderNoticeTest::atpBehalf),
                new Provider("IM", 13, 24, 25, "success", ProviderNoticeTest::imNotice, ProviderNoticeTest::imNotice),
                new Provider("GLOBAL", 15, 26, 27, "success", ProviderNoticeTest::globalNotice, ProviderNoticeTest::globalNotice),
                new Provider("ESO", 16, 30, 31, "true", ProviderNoticeTest::esoNotice, ProviderNoticeTest::esoNotice),
                new Provider("MAYA", 19, 36, 37, "SUCCESS", ProviderNoticeTest::mayaNotice, ProviderNoticeTest::mayaNotice),
                new Provider("SNAKE", 24, 46, 0, "ok", ProviderNoticeTest::snakePay, null),
                new Provider("RUP", 30, 58, 59, "SUCCESS", ProviderNoticeTest::htNotice, ProviderNoticeTest::htNotice),
                new Provider("NC", 33, 62, 63, "success", ProviderNoticeTest::haNotice, ProviderNoticeTest::haNotice));
    }

    static Stream<Provider> behalfProviders() {
        // Drops providers with a null behalf writer (only SNAKE), since behalfNotice would
        // otherwise call write on null.
        return providers().filter(provider -> provider.behalf() != null);
    }

    @ParameterizedTest(name = "{0}")
    @MethodSource("providers")
    void payNotice(Provider provider) {
        // One run id makes the player name, keys and order numbers unique, so repeated runs
        // against the same database never collide with earlier rows.
        String run = run();
        BallPlayer player = player(run);
        Keys keys = keys(run);
        BallPaymentManagement payment = payment(provider, keys);
        BallLoggerRecharge order = recharge(player, payment, "PN" + run);
        // A second order on the same payment row receives only the forged notice, so its status
        // shows whether a badly signed notice is applied.
        BallLoggerRecharge forged = recharge(player, payment, "PF" + run);

        // The forged notice is still answered with the provider's answer; it is shown as ignored
        // only by the order keeping its inserted status 1 and the balance staying 0.
        assertThat(post(provider.payPath(), provider.pay().write(forged.getOrderNo(), "100", true, keys.wrong()))).isEqualTo(provider.answer());
        assertThat(rechargeMapper.selectById(forged.getId()).getStatus()).isEqualTo(1);
        assertThat(balance(player)).isZero();

        HttpEntity<?> paid = provider.pay().write(order.getOrderNo(), "100", true, keys);
        assertThat(post(provider.payPath(), paid)).isEqualTo(provider.answer());
        // The notice amount "100" is converted to player money units, so the expected credit is
        // 100 * PLAYER_MONEY_UNIT.
        long credited = 100 * BigDecimalUtil.PLAYER_MONEY_UNIT;
        assertThat(rechargeMapper.selectById(order.getId()).getStatus()).isEqualTo(2);
        assertThat(balance(player)).isEqualTo(credited);

        // A freshly written notice for the same order (for ATP with a new nonce and time) must
        // leave the balance unchanged: the order is credited once, not once per notice.
        assertThat(post(provider.payPath(), provider.pay().write(order.getOrderNo(), "100", true, keys))).isEqualTo(provider.answer());
        assertThat(balance(player)).isEqualTo(credited);
    }

    @ParameterizedTest(name = "{0}")
    @MethodSource("behalfProviders")
    void behalfNotice(Provider provider) {
        String run = run();
        BallPlayer player = player(run);
        Keys keys = keys(run);
        // The payout row gets the provider's pay type as payType2 and is inserted before the
        // withdrawals, which read its id as behalfId.
        BallPayBehalf payBehalf = keys.behalf();
        payBehalf.setPayType2(provider.payType());
        payBehalfMapper.insert(payBehalf);
        // Three withdrawals, all inserted with status 5: one gets a success notice, one a failure
        // notice and one a forged notice.
        BallLoggerWithdrawal done = withdrawal(player, payBehalf, "WD" + run);
        BallLoggerWithdrawal failed = withdrawal(player, payBehalf, "WF" + run);
        BallLoggerWithdrawal forged = withdrawal(player, payBehalf, "WX" + run);

        // Amount "50" matches the usdtMoney of 50 * PLAYER_MONEY_UNIT each withdrawal is stored
        // with.
        assertThat(post(provider.behalfPath(), provider.behalf().write(forged.getOrderNo(), "50", true, keys.wrong()))).isEqualTo(provider.answer());
        // The forged notice leaves status 5 unchanged, though it gets the same answer as an
        // applied one.
        assertThat(withdrawalMapper.selectById(forged.getId()).getStatus()).isEqualTo(5);

        // A success notice moves status 5 to 4; the failure notice below moves it to 6.
        assertThat(post(provider.behalfPath(), provider.behalf().write(done.getOrderNo(), "50", true, keys))).isEqualTo(provider.answer());
        assertThat(withdrawalMapper.selectById(done.getId()).getStatus()).isEqualTo(4);

        assertThat(post(provider.behalfPath(), provider.behalf().write(failed.getOrderNo(), "50", false, keys))).isEqualTo(provider.answer());
        assertThat(withdrawalMapper.selectById(failed.getId()).getStatus()).isEqualTo(6);
    }

    /** A safe-box deposit, whose order number starts with the provider's prefix, is paid once. */
    @ParameterizedTest(name = "{0}")
    @CsvSource({"HT,SAHT", "DT,SADT", "CARRY,SACY", "TS,SATS", "MGM,SAMGM", "HA,SAHA", "BF,SABF", "BE,SABE", "WAKA,SAWK"})
    void safeBoxNotice(String name, String prefix) {
        // The CSV gives the provider name, which is looked up in providers(); a name missing from
        // that list makes orElseThrow fail the case before any row is stored.
        Provider provider = providers().filter(each -> each.name().equals(name)).findFirst().orElseThrow();
        String run = run();
        BallPlayer player = player(run);
        Keys keys = keys(run);
        BallPaymentManagement payment = payment(provider, keys);
        // The order number is the CSV prefix followed by the run id, e.g. prefix SAHT with run
        // 0a1b2c3d4e gives SAHT0a1b2c3d4e; the notice goes to the same payPath as a plain deposit.
        BallLoggerSafeRecharge order = BallLoggerSafeRecharge.builder().playerId(player.getId()).playerName(player.getUsername())
                .orderNo(prefix + run).payId(payment.getId()).type(1).status(1).build();
        safeRechargeMapper.insert(order);

        assertThat(post(provider.payPath(), provider.pay().write(order.getOrderNo(), "100", true, keys))).isEqualTo(provider.answer());
        BallLoggerSafeRecharge paid = safeRechargeMapper.selectById(order.getId());
        assertThat(paid.getStatus()).isEqualTo(2);
        // moneyReal must be the notice amount in player units, 100 * PLAYER_MONEY_UNIT.
        assertThat(paid.getMoneyReal()).isEqualTo(100 * BigDecimalUtil.PLAYER_MONEY_UNIT);
    }

    private String post(int path, HttpEntity<?> notice) {
        // Every notice must get HTTP 200, so a failing status stops the test here; the body is
        // returned for comparison with the provider's answer.
        ResponseEntity<String> res = rest.postForEntity("/player/pay/callback/" + path, notice, String.class);
        assertThat(res.getStatusCodeValue()).isEqualTo(200);
        return res.getBody();
    }

    private static String run() {
        // The first 10 of the 32 hex digits of a random UUID.
        return UUID.randomUUID().toString().replace("-", "").substring(0, 10);
    }

    private static Keys keys(String run) {
        // Each key is the run id with its own prefix, so the four keys differ from each other and
        // from those of other runs.
        return new Keys("m" + run, "pk" + run, "vk" + run, "ub" + run);
    }

    private BallPaymentManagement payment(Provider provider, Keys keys) {
        // The orders built later read payment.getId() as payId, so the row is inserted here first.
        BallPaymentManagement payment = keys.payment();
        payment.setPayType(provider.payType());
        paymentMapper.insert(payment);
        return payment;
    }

    private BallPlayer player(String run) {
        // Balance and top-up counters start at 0, so the balance checks see only what the notices
        // credit.
        BallPlayer player = BallPlayer.builder().username("pay2" + run).version(1L).superTree("_")
                .balance(0L).cumulativeTopUp(0L).firstTopUp(0L).accountType(2).status(1).build();
        player.setCreatedAt(System.currentTimeMillis());
        playerMapper.insert(player);
        return player;
    }

    private long balance(BallPlayer player) {
        // Rereads the row, because the player object held by the test is not updated when the
        // server credits the balance.
        return playerMapper.selectById(player.getId()).getBalance();
    }

    private BallLoggerRecharge recharge(BallPlayer player, BallPaymentManagement payment, String orderNo) {
        // Inserted with status 1, which a correctly signed paid notice must change to 2; payId
        // ties the order to the row whose keys check the signature.
        BallLoggerRecharge order = BallLoggerRecharge.builder().playerId(player.getId()).orderNo(orderNo)
                .payId(payment.getId()).type(1).status(1).build();
        rechargeMapper.insert(order);
        return order;
    }

    private BallLoggerWithdrawal withdrawal(BallPlayer player, BallPayBehalf payBehalf, String orderNo) {
        // Status 5 is the state the payout notices start from; usdtMoney equals the "50" the
        // payout notices report, in player units.
        BallLoggerWithdrawal withdrawal = BallLoggerWithdrawal.builder().playerId(player.getId()).orderNo(orderNo)
                .behalfId(payBehalf.getId()).usdtMoney(50 * BigDecimalUtil.PLAYER_MONEY_UNIT).status(5).build();
        withdrawalMapper.insert(withdrawal);
        return withdrawal;
    }

    private static HttpEntity<?> json(Object body) {
        HttpHeaders headers = new HttpHeaders();
        // A LinkedHashMap is written as JSON in insertion order, so sign ends up last.
        headers.setContentType(MediaType.APPLICATION_JSON);
        return new HttpEntity<>(body, headers);
    }

    private static HttpEntity<?> form(Map<String, Object> fields) {
        LinkedMultiValueMap<String, String> body = new LinkedMultiValueMap<>();
        // Each value becomes text through String.valueOf, so 4 is sent as "4"; the signature was
        // computed on the original values before this conversion.
        fields.forEach((key, value) -> body.add(key, String.valueOf(value)));
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        return new HttpEntity<>(body, headers);
    }

    private static String md5Key(Map<String, ?> fields, String key) {
        // MD5 of the string SignUtil.sortData builds from the fields, followed by "&key=" and the
        // key; it is called before the signature field is added, so the signature never covers
        // itself.
        return PasswordUtil.genMd5(SignUtil.sortData(fields) + "&key=" + key);
    }

    private static Map<String, Object> fields(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        // Arguments alternate name and value; an odd count throws ArrayIndexOutOfBoundsException
        // and a name that is not a String throws ClassCastException.
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    static HttpEntity<?> htNotice(String orderNo, String amount, boolean paid, Keys keys) {
        // Signed with SHA-512 rather than MD5, keyed by paymentKey; payStatus is "1" when paid and
        // "2" otherwise, and the provider's own number is "P" plus ours.
        Map<String, Object> map = fields("mchNo", keys.merchantNo(), "mchOrderId", orderNo, "amount", amount,
                "orderDate", "2026-12-15", "payStatus", paid ? "1" : "2", "orderNo", "P" + orderNo);
        map.put("sign", SignUtil.sha512(SignUtil.sortData(map) + "&key=" + keys.paymentKey()));
        return json(map);
    }

    static HttpEntity<?> dtPay(String orderNo, String amount, boolean paid, Keys keys) {
        // Status is 4 whatever paid is; the signature is MD5 applied twice to SignUtil.signString
        // over the map with both paymentKey and privateKey, so altering either key breaks it.
        Map<String, Object> map = fields("orderid", "P" + orderNo, "merchantorderid", orderNo, "amount", amount,
                "payamount", amount, "status", 4);
        map.put("sign", PasswordUtil.genMd5(PasswordUtil.genMd5(SignUtil.signString(map, keys.paymentKey(), keys.privateKey()))));
        return dataHeader(map);
    }

    static HttpEntity<?> dtBehalf(String orderNo, String amount, boolean paid, Keys keys) {
        // Status 4 completes the payout and 3 fails it, with a matching notifymsg.
        Map<String, Object> map = fields("orderid", "P" + orderNo, "merchantorderid", orderNo, "amount", amount,
                "status", paid ? 4 : 3, "notifymsg", paid ? "ok" : "refused");
        map.put("sign", PasswordUtil.genMd5(PasswordUtil.genMd5(SignUtil.signString(map, keys.paymentKey(), keys.privateKey()))));
        return dataHeader(map);
    }

    private static HttpEntity<?> dataHeader(Map<String, Object> map) {
        // Sends the whole notice as JSON in a header named data, with no body; the exception
        // toJson may throw is rethrown unchecked so the writer fits the Notice signature.
        HttpHeaders headers = new HttpHeaders();
        try {
            headers.set("data", JsonUtil.toJson(map));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return new HttpEntity<>(headers);
    }

    static HttpEntity<?> carryNotice(String orderNo, String amount, boolean paid, Keys keys) {
        // Signed as MD5 of the sorted data with paymentKey appended directly, without "&key=".
        Map<String, Object> map = fields("sysOrderNo", "P" + orderNo, "sucOrderAmount", amount, "resultTime", "20261215",
                "orderNo", orderNo, "orderAmount", amount, "orderTime", "20261215", "message", "done",
                "status", paid ? "1" : "2", "merchantNo", keys.merchantNo());
        map.put("sign", PasswordUtil.genMd5(SignUtil.sortData(map) + keys.paymentKey()));
        return json(map);
    }

    static HttpEntity<?> tsNotice(String orderNo, String amount, boolean paid, Keys keys) {
        // The merchant number travels as appID and our order number as mchOrderNo; status is "1"
        // when paid and "2" otherwise.
        Map<String, Object> map = fields("appID", keys.merchantNo(), "mchOrderNo", orderNo, "ptOrderNo", "P" + orderNo,
                "amount", amount, "status", paid ? "1" : "2", "mark", "m");
        map.put("sign", md5Key(map, keys.paymentKey()));
        return json(map);
    }

    static HttpEntity<?> mgmPay(String orderNo, String amount, boolean paid, Keys keys) {
        // The pay notice always reports completed with status_code 100, and the signature field is
        // named signature rather than sign.
        Map<String, Object> map = fields("currency", "PHP", "order_id", orderNo, "payment_id", "P" + orderNo, "amount", amount,
                "timestamp", 1765770000L, "status", "completed", "status_code", 100, "status_detail", "paid");
        map.put("signature", md5Key(map, keys.paymentKey()));
        return json(map);
    }

    static HttpEntity<?> mgmBehalf(String orderNo, String amount, boolean paid, Keys keys) {
        // A failed payout reports status failed with status_code 5.
        Map<String, Object> map = fields("currency", "PHP", "country", "PH", "order_id", orderNo, "settlement_id", "P" + orderNo,
                "amount", amount, "timestamp", 1765770000L, "status", paid ? "completed" : "failed",
                "status_code", paid ? 100 : 5, "status_detail", "x");
        map.put("signature", md5Key(map, keys.paymentKey()));
        return json(map);
    }

    static HttpEntity<?> haNotice(String orderNo, String amount, boolean paid, Keys keys) {
        // The MD5 signature is sent in lower case, and status is the number 1 or 2 rather than
        // text.
        Map<String, Object> map = fields("appId", keys.merchantNo(), "merchantOrderId", orderNo, "orderNo", "P" + orderNo,
                "amount", amount, "status", paid ? 1 : 2);
        map.put("sign", md5Key(map, keys.paymentKey()).toLowerCase());
        return json(map);
    }

    static HttpEntity<?> bfPay(String orderNo, String amount, boolean paid, Keys keys) {
        // Signed with privateKey rather than paymentKey, upper-cased and sent form-encoded; status
        // is always "2".
        Map<String, Object> map = fields("mchid", keys.merchantNo(), "orderno", orderNo, "platno", "P" + orderNo,
                "amount", amount, "realamount", amount, "product", "p", "time", "20261215", "status", "2", "msg", "ok");
        map.put("sign", md5Key(map, keys.privateKey()).toUpperCase());
        return form(map);
    }

    static HttpEntity<?> bfBehalf(String orderNo, String amount, boolean paid, Keys keys) {
        // Our order number is under transno; status "2" completes the payout and "3" fails it.
        Map<String, Object> map = fields("mchid", keys.merchantNo(), "transno", orderNo, "platno", "P" + orderNo,
                "amount", amount, "time", "20261215", "status", paid ? "2" : "3", "msg", paid ? "ok" : "refused");
        map.put("sign", md5Key(map, keys.privateKey()).toUpperCase());
        return form(map);
    }

    static HttpEntity<?> beNotice(String orderNo, String amount, boolean paid, Keys keys) {
        // Only three fields, signed with privateKey and sent form-encoded; state is "2" when paid
        // and "3" otherwise.
        Map<String, Object> map = fields("mchOrderNo", orderNo, "amountActual", amount, "state", paid ? "2" : "3");
        map.put("sign", md5Key(map, keys.privateKey()));
        return form(map);
    }

    static HttpEntity<?> wakaPay(String orderNo, String amount, boolean paid, Keys keys) {
        // Status is always success; signed like carryNotice, with paymentKey appended to the
        // sorted data without a separator.
        Map<String, Object> map = fields("mer_no", keys.merchantNo(), "order_no", orderNo, "paytypecode", "c",
                "order_amount", amount, "order_realityamount", amount, "status", "success", "sys_no", "P" + orderNo, "fee", "0");
        map.put("sign", PasswordUtil.genMd5(SignUtil.sortData(map) + keys.paymentKey()));
        return json(map);
    }

    static HttpEntity<?> wakaBehalf(String orderNo, String amount, boolean paid, Keys keys) {
        // The outcome travels in result (success or fail) rather than in a status field.
        Map<String, Object> map = fields("mer_no", keys.merchantNo(), "order_no", orderNo, "order_amount", amount,
                "order_realityamount", amount, "currency", "GHS", "result", paid ? "success" : "fail", "sys_no", "P" + orderNo, "fee", "0");
        map.put("sign", PasswordUtil.genMd5(SignUtil.sortData(map) + keys.paymentKey()));
        return json(map);
    }

    static HttpEntity<?> atpPay(String orderNo, String amount, boolean paid, Keys keys) {
        // The signature comes from ATPUtil.createSign over the payment row built from the keys, a
        // fresh nonce and the current time, not over the body, so keys.wrong() changes it while
        // the body stays the same.
        String nonce = UUID.randomUUID().toString();
        String time = String.valueOf(System.currentTimeMillis());
        return atp(orderNo, amount, "SUCCESS", nonce, time, ATPUtil.createSign(keys.payment(), nonce, time));
    }

    static HttpEntity<?> atpBehalf(String orderNo, String amount, boolean paid, Keys keys) {
        String nonce = UUID.randomUUID().toString();
        String time = String.valueOf(System.currentTimeMillis());
        // Same scheme, signed through createSignBehalf from the payout row; payStatus is SUCCESS
        // or FAIL.
        return atp(orderNo, amount, paid ? "SUCCESS" : "FAIL", nonce, time, ATPUtil.createSignBehalf(keys.behalf(), nonce, time));
    }

    private static HttpEntity<?> atp(String orderNo, String amount, String status, String nonce, String time, String signature) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        // Nonce, time and signature travel only in the X-Qu headers, which must match the values
        // the signature was made from.
        headers.set("X-Qu-Nonce", nonce);
        headers.set("X-Qu-Timestamp", time);
        headers.set("X-Qu-Signature", signature);
        // Our order number sits in the nested resource map as outTradeNo, and the provider's "P"
        // number as tradeNo.
        Map<String, Object> body = fields("notifyTime", System.currentTimeMillis(), "eventType", "TRADE", "id", "E" + orderNo,
                "resource", fields("currency", "INR", "tradeAmount", amount, "tradeNo", "P" + orderNo, "outTradeNo", orderNo, "payStatus", status));
        return new HttpEntity<>(body, headers);
    }

    static HttpEntity<?> imNotice(String orderNo, String amount, boolean paid, Keys keys) {
        // Signed with paymentKey through md5Key; status is "1" when paid and "2" otherwise.
        Map<String, Object> map = fields("actual_amount", amount, "mch_id", keys.merchantNo(), "requested_amount", amount,
                "status", paid ? "1" : "2", "trace_no", "P" + orderNo, "trade_order", orderNo, "poundage", "0");
        map.put("sign", md5Key(map, keys.paymentKey()));
        return json(map);
    }

    static HttpEntity<?> globalNotice(String orderNo, String amount, boolean paid, Keys keys) {
        // Our order number travels as tran_flow; code 0 and msg ok are among the signed fields.
        Map<String, Object> map = fields("code", 0, "msg", "ok", "status", paid ? "1" : "2", "tran_flow", orderNo,
                "pay_serial_no", "P" + orderNo, "sys_time", "20261215", "amount", amount);
        map.put("sign", md5Key(map, keys.paymentKey()));
        return json(map);
    }

    static HttpEntity<?> esoNotice(String orderNo, String amount, boolean paid, Keys keys) {
        // The signature covers only the inner data map, which is then wrapped in an unsigned code,
        // msg and data envelope.
        Map<String, Object> data = fields("mchOrderNo", orderNo, "ptOrderNo", "P" + orderNo, "amount", amount, "status", paid ? "1" : "2");
        data.put("sign", md5Key(data, keys.paymentKey()));
        return json(fields("code", 0, "msg", "ok", "data", data));
    }

    static HttpEntity<?> mayaNotice(String orderNo, String amount, boolean paid, Keys keys) {
        // Same fields as mgmPay but form-encoded, so timestamp and status_code are sent as text.
        Map<String, Object> map = fields("currency", "PHP", "order_id", orderNo, "payment_id", "P" + orderNo, "amount", amount,
                "timestamp", 1765770000L, "status", paid ? "completed" : "failed", "status_code", paid ? 100 : 5);
        map.put("signature", md5Key(map, keys.paymentKey()));
        return form(map);
    }

    static HttpEntity<?> snakePay(String orderNo, String amount, boolean paid, Keys keys) {
        // order_status is always PAY_SUCCESS, and the MD5 signature is sent in lower case.
        Map<String, Object> map = fields("merchant_id", keys.merchantNo(), "app_id", "a", "system_order_id", "P" + orderNo,
                "merchant_order_id", orderNo, "amount", amount, "account_amount", amount, "order_status", "PAY_SUCCESS");
        map.put("sign", md5Key(map, keys.paymentKey()).toLowerCase());
        return json(map);
    }
}
