/*
 * Runs the part of notice and request handling that every provider shares. A provider class turns
 * its notice into a Notice and passes a predicate that checks the signature against a payment or
 * payout row. payNotice and behalfNotice then find the order and skip it if a balance change
 * already records it. Next they run the row-type, signature and IP checks and the Redis lock, and
 * only then write the order. payUrl and payUrlSafe build a deposit record and get its URL from the
 * provider's request function. behalfRequest runs a provider's payout call and writes the outcome
 * on the withdrawal.
 */
package com.evredor.nft.service.pay.impl;

import com.evredor.nft.bean.dao.BallBalanceChange;
import com.evredor.nft.bean.dao.BallLoggerRecharge;
import com.evredor.nft.bean.dao.BallLoggerSafeRecharge;
import com.evredor.nft.bean.dao.BallLoggerWithdrawal;
import com.evredor.nft.bean.dao.BallPayBehalf;
import com.evredor.nft.bean.dao.BallPaymentManagement;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dao.BallSafeChange;
import com.evredor.nft.bean.dto.api.PayParamDtoTnz;
import com.evredor.nft.bean.dto.resp.BaseResponse;
import com.evredor.nft.config.SomeConfig;
import com.evredor.nft.service.admin.IBallBalanceChangeService;
import com.evredor.nft.service.admin.IBallBankCardService;
import com.evredor.nft.service.admin.IBallLoggerRechargeService;
import com.evredor.nft.service.admin.IBallLoggerWithdrawalService;
import com.evredor.nft.service.admin.IBallPayBehalfService;
import com.evredor.nft.service.admin.IBallPaymentManagementService;
import com.evredor.nft.service.admin.IBallPlayerReportService;
import com.evredor.nft.service.admin.IBallPlayerService;
import com.evredor.nft.service.admin.IBallSystemConfigService;
import com.evredor.nft.service.impl.BasePlayerService;
import com.evredor.nft.service.impl.admin.BallPayBehalfServiceImpl;
import com.evredor.nft.service.impl.player.PlayerServiceImpl;
import com.evredor.nft.service.safe.IBallLoggerSafeRechargeService;
import com.evredor.nft.service.safe.IBallSafeChangeService;
import com.evredor.nft.utils.BigDecimalUtil;
import com.evredor.nft.utils.MapUtil;
import com.evredor.nft.utils.PasswordUtil;
import com.evredor.nft.utils.RedisUtil;
import com.evredor.nft.utils.ResponseMessageUtil;
import com.evredor.nft.utils.cha.SignUtil;
import com.evredor.nft.utils.pay.WowiSignUtil;
import com.evredor.nft.ws.WebSocketManager;

import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Function;
import java.util.function.Predicate;

import lombok.Builder;
import lombok.Data;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.client.ResourceAccessException;

/**
 * The steps a provider's notice takes once its fields are read, as the provider classes take them:
 * find the order, check that its payment row is the provider's and that the notice is signed with
 * that row's key, then credit the deposit (or the safe-box deposit) or settle the payout, once.
 * Each provider class reads its own notice into a Notice and says how it is signed. Also the order
 * steps around a provider's pay URL and payout requests that GLOBAL, IM and MAYA share.
 */
@Service
public class PlayerPayNoticeService {
    /**
     * The same logger name the provider classes use, so notices and requests from every channel
     * log together.
     */
    private Logger apiLog = LoggerFactory.getLogger("API_LOG");
    @Autowired
    RedisUtil redisUtil;
    @Autowired
    BasePlayerService basePlayerService;
    @Autowired
    IBallLoggerRechargeService loggerRechargeService;
    @Autowired
    IBallSystemConfigService systemConfigService;
    @Autowired
    IBallPaymentManagementService paymentManagementService;
    @Autowired
    WebSocketManager webSocketManager;
    @Autowired
    IBallBalanceChangeService ballBalanceChangeService;
    @Autowired
    IBallBankCardService bankCardService;
    @Autowired
    IBallPlayerReportService ballPlayerReportService;
    @Autowired
    IBallPlayerService ballPlayerService;
    @Autowired
    IBallLoggerSafeRechargeService loggerSafeRechargeService;
    @Autowired
    IBallSafeChangeService safeChangeService;
    @Autowired
    IBallLoggerWithdrawalService loggerWithdrawalService;
    @Autowired
    IBallPayBehalfService payBehalfService;
    @Autowired
    PlayerServiceImpl playerService;
    /**
     * Read only by payUrlSafe, to choose the api-switch test path.
     */
    @Autowired
    SomeConfig someConfig;

    /**
     * What a provider's notice says, in the terms of these steps.
     */
    @Data
    @Builder
    public static class Notice {
        /** The provider's name in the log. */
        private String provider;
        /** The pay types of the provider's payment and payout rows. */
        private List<Integer> payTypes;
        /** Order numbers of safe-box deposits start with one of these. */
        private List<String> safePrefixes;
        /**
         * Checked against safePrefixes first, then looked up as a deposit or withdrawal number; in
         * payNotice a null value throws inside the try, so the answer is false.
         */
        private String orderNo;
        /** The amount paid, in the player's currency. */
        private String amount;
        /** The provider's own number for the order. */
        private String behalfNo;
        /** The sender's IP. */
        private String ip;

        /**
         * Lombok fills in the rest of this builder; these varargs forms replace its List setters,
         * so callers can write payTypes(15, 26). Arrays.asList gives a fixed-size list.
         */
        public static class NoticeBuilder {
            public NoticeBuilder payTypes(Integer... payTypes) {
                this.payTypes = Arrays.asList(payTypes);
                return this;
            }

            public NoticeBuilder safePrefixes(String... safePrefixes) {
                this.safePrefixes = Arrays.asList(safePrefixes);
                return this;
            }
        }
    }

    /**
     * The MD5 of the sorted fields and "&key=" + key, the signature most providers use.
     */
    public static String md5Sign(Map<String, ?> fields, String key) {
        // The key is appended after the sorted string, so callers must pass the fields without the
        // sign itself. The ESO class removes it first; the GLOBAL class signs before it puts sign
        // in.
        return PasswordUtil.genMd5(SignUtil.sortData(fields) + "&key=" + key);
    }

    /**
     * A paid deposit notice: credits the order's amount once; false when an error stopped it, so
     * that the provider sends the notice again.
     */
    public boolean payNotice(Notice notice, Predicate<BallPaymentManagement> signed) {
        // The whole notice is logged before any check, so even rejected notices leave a trace.
        apiLog.info("{}支付回调：{}", notice.getProvider(), notice);
        try {
            // Safe-box deposits sit in their own table, so the prefix decides which lookup runs;
            // with ATP's "SAIAT", an order "SAIAT123" goes to safeRecharge and never reaches the
            // recharge table.
            if (notice.getSafePrefixes().stream().anyMatch(notice.getOrderNo()::startsWith)) {
                safeRecharge(notice, signed);
                // Every early return inside safeRecharge still answers true here; only an
                // exception thrown from it answers false.
                return true;
            }
            BallLoggerRecharge payOrder = loggerRechargeService.findByOrderNo(notice.getOrderNo());
            if (payOrder == null) {
                apiLog.info("{}无法找到支付订单", notice.getProvider());
                // Answers true, as every skip below does, so that only an exception makes the
                // provider send the notice again.
                return true;
            }
            // An order of type 1 is recorded as balance change type 1 and any other order type as
            // 11; finding one means this order has already been credited.
            BallBalanceChange byOrderId = ballBalanceChangeService.findByPlayerOrderId(payOrder.getType() == 1 ? 1 : 11, payOrder.getOrderNo(), payOrder.getPlayerId());
            if (byOrderId != null) {
                return true;
            }
            BallPaymentManagement paymentManagement = paymentManagementService.findById(payOrder.getPayId());
            // checked runs first and || stops early, so a notice for the wrong row, with a bad
            // signature or from a disallowed IP never takes the lock.
            if (!checked(notice, paymentManagement, signed) || !locked(payOrder.getOrderNo())) {
                return true;
            }
            // Status 2 is what this method writes on success. The status comes from the row read
            // before the lock, so the lock is what keeps two close notices from both passing this
            // check.
            if (payOrder.getStatus() == 2 || payOrder.getStatus() == 3) {
                return true;
            }
            // The notice's amount is scaled by PLAYER_MONEY_UNIT and stored truncated by
            // longValue. A null or non-numeric amount throws here and answers false.
            Double mul = BigDecimalUtil.mul(Double.parseDouble(notice.getAmount()), BigDecimalUtil.PLAYER_MONEY_UNIT);
            // The edit carries only the id, the new status and the real amount. editRes goes on to
            // onIndSuccess, which can then act on whether the write took effect.
            BallLoggerRecharge edit = BallLoggerRecharge.builder().id(payOrder.getId()).status(2).moneyReal(mul.longValue()).build();
            boolean editRes = loggerRechargeService.edit(edit);
            PlayerPayServiceImpl.onIndSuccess(payOrder, paymentManagement, mul, edit, editRes, systemConfigService, loggerRechargeService, webSocketManager, apiLog);
        } catch (Exception e) {
            // Any failure, including one from the credit itself, answers false so the provider
            // retries.
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Repeats payNotice's steps against the safe-box tables. A safe change of type 1 means the
     * order was already handled; then come the row, signature and IP checks, the lock and the
     * status check. The credit itself is left to editRe.
     */
    private void safeRecharge(Notice notice, Predicate<BallPaymentManagement> signed) throws Exception {
        BallLoggerSafeRecharge payOrder = loggerSafeRechargeService.findByOrderNo(notice.getOrderNo());
        if (payOrder == null) {
            apiLog.info("{}无法找到支付订单", notice.getProvider());
            return;
        }
        BallSafeChange byOrderId = safeChangeService.findByPlayerOrderId(1, payOrder.getOrderNo(), payOrder.getPlayerId());
        if (byOrderId != null) {
            return;
        }
        BallPaymentManagement paymentManagement = paymentManagementService.findById(payOrder.getPayId());
        if (!checked(notice, paymentManagement, signed) || !locked(payOrder.getOrderNo())) {
            return;
        }
        if (payOrder.getStatus() == 2 || payOrder.getStatus() == 3) {
            return;
        }
        // Unlike payNotice, the amount is not scaled: the notice's string goes on as sent, and
        // editRe gets the whole row.
        payOrder.setMoneyParam(notice.getAmount());
        loggerSafeRechargeService.editRe(payOrder);
    }

    /**
     * The payment row is the provider's, the notice is signed with its key and comes from an
     * allowed IP.
     */
    private boolean checked(Notice notice, BallPaymentManagement paymentManagement, Predicate<BallPaymentManagement> signed) {
        // A missing row, or one whose payType is not among the provider's, means the order was
        // placed through another channel.
        if (paymentManagement == null || !notice.getPayTypes().contains(paymentManagement.getPayType())) {
            apiLog.info("{}订单支付与回调不匹配{}", notice.getProvider(), notice.getOrderNo());
            return false;
        }
        // The signature is checked before the IP, the reverse of behalfNotice's order.
        if (!signed.test(paymentManagement)) {
            apiLog.info("{}支付回调:签名失败", notice.getProvider());
            return false;
        }
        return allowed(paymentManagement.getWhiteIp(), notice.getIp());
    }

    /**
     * A blank value or the text "null" allows every IP. Otherwise the whole list is searched as
     * one string for the sender's IP text, and a null IP is searched as "null".
     */
    private static boolean allowed(String whiteIp, String ip) {
        return StringUtils.isBlank(whiteIp) || "null".equals(whiteIp) || whiteIp.contains(String.valueOf(ip));
    }

    /**
     * Only the first notice for an order within 5 seconds goes on.
     */
    private boolean locked(String orderNo) {
        // The code treats a TTL of -1 or more as a key that exists, with -1 meaning it has no
        // expiry. Any existing key blocks this notice, and a key without expiry is given 3 seconds
        // so that it does end.
        String key = "player_pay_callback:" + orderNo;
        long ttl = redisUtil.getExpire(key);
        if (ttl >= -1) {
            if (ttl == -1) {
                redisUtil.expire(key, 3L);
            }
            return false;
        }
        // When no key exists, incr gives 1 to the first caller and 2 or more to any caller racing
        // it. The key then lives 5 seconds, so a notice resent later gets past the lock and
        // depends on the status and balance-change checks.
        long incr = redisUtil.incr(key, 1L);
        redisUtil.expire(key, 5L);
        return incr <= 1;
    }

    /**
     * A payout notice that is final: paid sets the withdrawal to 4 and settles it, failed sets it
     * to 6.
     */
    public void behalfNotice(Notice notice, boolean paid, Predicate<BallPayBehalf> signed) {
        apiLog.info("{}代付回调:{}", notice.getProvider(), notice);
        BallLoggerWithdrawal withdrawal = loggerWithdrawalService.findByOrderNo(notice.getOrderNo());
        // A withdrawal in status 8 is left alone whatever the notice says.
        if (withdrawal == null || withdrawal.getStatus() == 8) {
            return;
        }
        // Balance change type 12 for this order means the payout has already been settled.
        BallBalanceChange byOrderId = ballBalanceChangeService.findByPlayerOrderId(12, withdrawal.getOrderNo(), withdrawal.getPlayerId());
        if (byOrderId != null) {
            return;
        }
        BallPayBehalf ballPayBehalf = payBehalfService.findById(withdrawal.getBehalfId());
        // Payout rows are matched on payType2, not on the payType that deposit rows use.
        if (ballPayBehalf == null || !notice.getPayTypes().contains(ballPayBehalf.getPayType2())) {
            apiLog.info("{}代付订单支付与回调不匹配{}", notice.getProvider(), withdrawal);
            return;
        }
        // Here the IP is checked before the signature, and each failure is logged in its own
        // words.
        if (!allowed(ballPayBehalf.getWhiteIp(), notice.getIp())) {
            apiLog.info("{}代付请求IP限制:{}", notice.getProvider(), notice.getIp());
            return;
        }
        if (!signed.test(ballPayBehalf)) {
            apiLog.info("{}代付回调:签名失败", notice.getProvider());
            return;
        }
        if (!locked(withdrawal.getOrderNo())) {
            return;
        }
        // Only status 4 stops a repeat here; a withdrawal already set to 6 by a failed notice can
        // still be moved to 4 by a later paid one.
        if (withdrawal.getStatus() == 4) {
            apiLog.info("{}代付回调:重复回调", notice.getProvider());
            return;
        }
        // Only the id, operator "sys", update time, status and the provider's number are set on
        // the edit.
        BallLoggerWithdrawal edit = BallLoggerWithdrawal.builder().id(withdrawal.getId()).build();
        edit.setOker("sys");
        edit.setUpdatedAt(System.currentTimeMillis());
        edit.setStatus(paid ? 4 : 6);
        edit.setBehalfNo(notice.getBehalfNo());
        boolean res = loggerWithdrawalService.edit(edit);
        // Settling runs only when the write succeeded and the payout was paid; a failed payout
        // changes nothing but the status.
        if (res && paid) {
            BallPlayer player = basePlayerService.findById(withdrawal.getPlayerId());
            BallPayBehalfServiceImpl.onWithdrawalSuccess(withdrawal, player, ballPlayerService, ballBalanceChangeService, bankCardService, basePlayerService, ballPlayerReportService);
        }
    }

    /**
     * A deposit order whose pay URL the provider's request answers (blank: none); the order is kept
     * with the URL.
     */
    public BaseResponse payUrl(BallPlayer player, Double money, String orderNo, BallPaymentManagement payment, Function<PayParamDtoTnz, String> request) {
        // The record is built before the provider is asked, so that the URL can be attached to it
        // afterwards.
        BallLoggerRecharge data = PlayerServiceImpl.getBallLoggerRecharge(player, money, orderNo, payment);
        // The amount is truncated to whole units, so money 100.9 is sent as "100"; the request
        // function fills in everything else.
        String urlAddress = request.apply(PayParamDtoTnz.builder().orderNo(orderNo).amount(String.valueOf(money.intValue())).build());
        // With no URL, the record never reaches rechargeEditSuperName and the answer is code 103.
        if (StringUtils.isBlank(urlAddress)) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "rechargeUrlError"));
        }
        // A single "UrlAddress" entry is both stored on the record and returned to the caller.
        Map result = new HashMap();
        result.put("UrlAddress", urlAddress);
        data.setPayUrl(result);
        playerService.rechargeEditSuperName(player, data);
        return BaseResponse.successWithData(result);
    }

    /**
     * The same for a safe-box deposit; with api-switch set it takes the test path.
     */
    public BaseResponse payUrlSafe(BallPlayer player, Double money, String orderNo, BallPaymentManagement payment, Function<PayParamDtoTnz, String> request) {
        BallLoggerSafeRecharge data = PlayerServiceImpl.getBallLoggerRechargeSafe(player, money, orderNo, payment);
        // Any non-null api-switch value sends the record to testRecharge. A non-null answer from
        // it is returned without asking the provider; a null answer falls through to the real
        // request.
        if (someConfig.getApiSwitch() != null) {
            BaseResponse baseResponse = WowiSignUtil.testRecharge(data, loggerSafeRechargeService);
            if (baseResponse != null) {
                return baseResponse;
            }
        }
        String urlAddress = request.apply(PayParamDtoTnz.builder().orderNo(orderNo).amount(String.valueOf(money.intValue())).build());
        if (StringUtils.isBlank(urlAddress)) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "rechargeUrlError"));
        }
        Map result = new HashMap();
        result.put("UrlAddress", urlAddress);
        data.setPayUrl(result);
        // Success depends on insert having set the id; without one the answer is 103 even though a
        // URL was obtained.
        loggerSafeRechargeService.insert(data);
        if (data.getId() != null) {
            return BaseResponse.successWithData(result);
        }
        return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "rechargeUrlError"));
    }

    /**
     * What a provider answers to a payout request: accepted, with its own number for the payout,
     * or refused, with the remark kept on the withdrawal and the message answered.
     */
    public record BehalfAnswer(boolean accepted, String behalfNo, String remark, String message) {
        /**
         * An accepted answer carries only the provider's number.
         */
        public static BehalfAnswer accepted(String behalfNo) {
            return new BehalfAnswer(true, behalfNo, null, null);
        }

        /**
         * The remark is what gets written on the withdrawal; the message is what the caller is
         * answered with, and the two may differ.
         */
        public static BehalfAnswer refused(String remark, String message) {
            return new BehalfAnswer(false, null, remark, message);
        }
    }

    /**
     * Sends a payout request (request posts it and reads the answer) and records the outcome on the
     * withdrawal: accepted puts it in payout (5); a refusal or an error keeps its message; a failed
     * connection or a time-out is marked in configMap ("timeout", "res").
     */
    public BaseResponse behalfRequest(BallPayBehalf payBehalf, BallLoggerWithdrawal withdrawal, Map<String, Object> configMap, Callable<BehalfAnswer> request) {
        String msg;
        try {
            // Exceptions from the provider's call, including its post and parse, are caught below.
            BehalfAnswer answer = request.call();
            if (answer.accepted()) {
                // Besides status 5 and the provider's number, this clears any earlier failure
                // remark with "". It also records which payout row and when, and writes back the
                // withdrawal's own usdtMoney and usdtRate.
                loggerWithdrawalService.edit(BallLoggerWithdrawal.builder()
                        .id(withdrawal.getId())
                        .status(5)
                        .behalfNo(answer.behalfNo())
                        .usdtMoney(withdrawal.getUsdtMoney())
                        .usdtRate(withdrawal.getUsdtRate())
                        .remarkFail("")
                        .behalfId(payBehalf.getId())
                        .behalfTime(System.currentTimeMillis())
                        .build());
                return BaseResponse.successWithData(MapUtil.newMap("sucmsg", "e64"));
            }
            // A refusal writes only the remark and leaves the withdrawal's status as it was.
            loggerWithdrawalService.edit(BallLoggerWithdrawal.builder()
                    .id(withdrawal.getId())
                    .remarkFail(answer.remark())
                    .build());
            return BaseResponse.failedWithMsg(answer.message());
        } catch (ResourceAccessException | SocketTimeoutException ex) {
            configMap.put("timeout", 1);
            configMap.put("res", ex.getMessage());
            msg = ex.getMessage();
        } catch (Exception e) {
            e.printStackTrace();
            configMap.put("res", e.getMessage());
            msg = e.getMessage();
            msg = msg != null && msg.length() > 250 ? msg.substring(0, 250) : msg;
            loggerWithdrawalService.edit(BallLoggerWithdrawal.builder()
                    .id(withdrawal.getId())
                    .remarkFail(msg)
                    .build());
        }
        // Both error paths answer with the message in brackets, so a null message gives
        // "error[null]".
        return BaseResponse.failedWithMsg("error[" + msg + "]");
    }
}
