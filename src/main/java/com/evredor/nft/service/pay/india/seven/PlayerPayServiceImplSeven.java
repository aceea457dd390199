/*
 * Builds signed form requests to one payment gateway for player deposits, safe-balance deposits
 * and payouts, and processes that gateway's deposit and payout notifications. All signing follows
 * one pattern: the fields go through SignUtil.sortData, "&key=" plus the configured key is
 * appended, and the lowercase MD5 of that string becomes sign. Callbacks pass fixed gates in order
 * before any record changes: order lookup, existing ledger entry, channel type 20, signature, IP
 * white list, a short Redis lock per order number, then the stored status. Deposit and payout
 * callbacks share the "player_pay_callback:" Redis key prefix. Success handling is handed to
 * static helpers on PlayerPayServiceImpl and BallPayBehalfServiceImpl.
 */
package com.evredor.nft.service.pay.india.seven;

import com.evredor.nft.auth.ToBalanceNotEnoughException;
import com.evredor.nft.bean.dao.BallBalanceChange;
import com.evredor.nft.bean.dao.BallBankCard;
import com.evredor.nft.bean.dao.BallLoggerRecharge;
import com.evredor.nft.bean.dao.BallLoggerSafeRecharge;
import com.evredor.nft.bean.dao.BallLoggerWithdrawal;
import com.evredor.nft.bean.dao.BallPayBehalf;
import com.evredor.nft.bean.dao.BallPaymentManagement;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dao.BallSafeChange;
import com.evredor.nft.bean.dto.resp.BaseResponse;
import com.evredor.nft.config.SomeConfig;
import com.evredor.nft.service.admin.BallAdminService;
import com.evredor.nft.service.admin.IApiService;
import com.evredor.nft.service.admin.IBallBalanceChangeService;
import com.evredor.nft.service.admin.IBallBankCardService;
import com.evredor.nft.service.admin.IBallBankService;
import com.evredor.nft.service.admin.IBallLoggerCalendarService;
import com.evredor.nft.service.admin.IBallLoggerRechargeService;
import com.evredor.nft.service.admin.IBallLoggerWithdrawalService;
import com.evredor.nft.service.admin.IBallPayBehalfService;
import com.evredor.nft.service.admin.IBallPaymentManagementService;
import com.evredor.nft.service.admin.IBallPlayerGroupReportService;
import com.evredor.nft.service.admin.IBallPlayerReportService;
import com.evredor.nft.service.admin.IBallPlayerService;
import com.evredor.nft.service.admin.IBallSystemConfigService;
import com.evredor.nft.service.impl.BasePlayerService;
import com.evredor.nft.service.impl.admin.BallPayBehalfServiceImpl;
import com.evredor.nft.service.impl.player.PlayerServiceImpl;
import com.evredor.nft.service.pay.impl.PlayerPayServiceImpl;
import com.evredor.nft.service.pay.india.we.PayRequestDtoCHA;
import com.evredor.nft.service.safe.IBallLoggerSafeRechargeService;
import com.evredor.nft.service.safe.IBallSafeChangeService;
import com.evredor.nft.utils.BigDecimalUtil;
import com.evredor.nft.utils.JsonUtil;
import com.evredor.nft.utils.MapUtil;
import com.evredor.nft.utils.PasswordUtil;
import com.evredor.nft.utils.RedisUtil;
import com.evredor.nft.utils.ResponseMessageUtil;
import com.evredor.nft.utils.RestHttpsUtil;
import com.evredor.nft.utils.cha.SignUtil;
import com.evredor.nft.utils.pay.WowiSignUtil;
import com.evredor.nft.ws.WebSocketManager;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.ResourceAccessException;

/**
 * Spring singleton; all state lives in the injected services, Redis and the database, so the
 * methods keep nothing between calls.
 */
@Service
public class PlayerPayServiceImplSeven implements IPlayerPayServiceSeven {

    /**
     * Named logger shared with other API code, so every request, response and callback here goes
     * to the "API_LOG" output rather than a per-class log.
     */
    private Logger apiLog = LoggerFactory.getLogger("API_LOG");

    @Autowired
    PlayerServiceImpl playerService;

    /**
     * Used only for the per-order callback lock: a counter key that lives a few seconds and blocks
     * concurrent or repeated notifications.
     */
    @Autowired
    RedisUtil redisUtil;

    @Autowired
    BasePlayerService basePlayerService;

    @Autowired
    IBallLoggerRechargeService loggerRechargeService;

    @Autowired
    RestHttpsUtil restHttpsUtil;

    @Autowired
    private IBallSystemConfigService systemConfigService;

    @Autowired//充值分配账号
    IBallPaymentManagementService paymentManagementService;

    @Autowired
    private WebSocketManager webSocketManager;

    @Autowired
    IApiService apiService;
    @Autowired
    BallAdminService adminService;
    @Autowired
    private IBallBalanceChangeService ballBalanceChangeService;

    @Resource
    private IBallLoggerSafeRechargeService loggerSafeRechargeService;
    @Resource
    IBallSafeChangeService safeChangeService;
    /**
     * Supplies the server base URL prefixed to every notify_url, and the API switch that lets
     * getPayUrlSafe answer without calling the gateway.
     */
    @Resource
    private SomeConfig someConfig;
    @Resource
    private IBallBankService ballBankService;

    @Resource
    private IBallLoggerWithdrawalService loggerWithdrawalService;

    @Resource
    private IBallPayBehalfService payBehalfService;

    @Resource
    private IBallPlayerService ballPlayerService;

    @Resource
    private IBallBankCardService bankCardService;

    @Resource
    private IBallPlayerReportService ballPlayerReportService;
    @Resource
    private IBallPlayerGroupReportService ballPlayerGroupReportService;
    @Resource
    private IBallLoggerCalendarService loggerCalendarService;

    /**
     * 获取充值链接
     */
    @Override
    public BaseResponse getAllPayPayUrl(BallPlayer currentUser, Double money, String orderId, BallPaymentManagement payType) {
        // The recharge record is built first but only handed to rechargeEditSuperName after a
        // non-blank URL comes back, so a failed gateway call writes nothing.
        BallLoggerRecharge build = PlayerServiceImpl.getBallLoggerRecharge(currentUser, money, orderId, payType);
        // requestPayUrl turns every failure, exceptions included, into an empty string, so blank
        // is the single failure signal checked below.
        String payUrl = requestPayUrl(payType, PayRequestDtoCHA.builder().orderNo(orderId).orderAmount(money.toString()).build());
        if (StringUtils.isBlank(payUrl)) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "rechargeUrlError"));
        }
        // The same map is stored on the record and returned to the client, so both hold the URL
        // under the "UrlAddress" key.
        Map map = new HashMap<>();
        map.put("UrlAddress", payUrl);
        build.setPayUrl(map);
        playerService.rechargeEditSuperName(currentUser, build);
        return BaseResponse.successWithData(map);
    }

    /**
     * 获取充值链接
     */
    @Override
    public BaseResponse getPayUrlSafe(BallPlayer currentUser, Double money, String orderId, BallPaymentManagement payType) {
        // payCallBack routes a callback here only when the merchant order id starts with "SASEV",
        // so the orderId passed in decides which record table the callback later searches.
        BallLoggerSafeRecharge build = PlayerServiceImpl.getBallLoggerRechargeSafe(currentUser, money, orderId, payType);
        // When an API switch value is configured, testRecharge may answer in place of the gateway;
        // a non-null response is returned as is, and no URL is requested or record inserted here.
        if (someConfig.getApiSwitch() != null) {
            BaseResponse map = WowiSignUtil.testRecharge(build, loggerSafeRechargeService);
            if (map != null) {
                return map;
            }
        }

        String payUrl = requestPayUrl(payType, PayRequestDtoCHA.builder().orderNo(orderId).orderAmount(money.toString()).build());
        if (StringUtils.isBlank(payUrl)) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "rechargeUrlError"));
        }
        Map map = new HashMap<>();
        map.put("UrlAddress", payUrl);
        build.setPayUrl(map);
        // Insertion happens only after a URL was obtained, as in getAllPayPayUrl: a blank URL
        // returns failure 103 with nothing written.
        loggerSafeRechargeService.insert(build);
        if (build.getId() != null) {
            return BaseResponse.successWithData(map);
        }
        return BaseResponse.successWithData(map);
    }

    @Override
    public String requestPayUrl(BallPaymentManagement paymentManagement, PayRequestDtoCHA payRequest) {
        // The gateway endpoint is read from the ustdServer field of the payment configuration;
        // merchant number, payment code, callback path, return URL and key come from the same row.
        String url = paymentManagement.getUstdServer();
        try {
            // LinkedMultiValueMap keeps a list per key; toSingleValueMap below takes the first
            // value of each, which is all there is because every key is added once.
            MultiValueMap<String, Object> data = new LinkedMultiValueMap<>();
            data.add("app_id", paymentManagement.getMerchantNo());
            data.add("merchant_order_id", payRequest.getOrderNo());
            // The amount arrives as a string and is parsed back to a double before formatting, so
            // a non-numeric amount throws into the catch and yields "".
            data.add("amount", BigDecimalUtil.format2(Double.valueOf(payRequest.getOrderAmount())));
            // Customer fields are fixed values here rather than taken from the player.
            data.add("customer_name", "TestUser");
            data.add("customer_phone", "91000000000");
            data.add("customer_email", "customer@gmail.com");
            data.add("pay_channel", paymentManagement.getPaymentCode());
            data.add("notify_url", someConfig.getServerUrl() + paymentManagement.getUstdCallback());
            data.add("page_return_url", paymentManagement.getReturnUrl());
            // The signature is computed before "sign" is added, so sign is never part of its own
            // input; if sortData yielded "a=1&b=2" and the key were K, the hashed string would be
            // "a=1&b=2&key=K".
            String signStr = SignUtil.sortData(data.toSingleValueMap());
            signStr = signStr + "&key=" + paymentManagement.getPaymentKey();
            String sign = PasswordUtil.genMd5(signStr).toLowerCase();
            data.add("sign", sign);
            apiLog.info("SEVEN:{},请求:{}", payRequest, data);
            String response = restHttpsUtil.doPost(url, data, MediaType.APPLICATION_FORM_URLENCODED);
            apiLog.info("SEVEN请求支付响应:{}", response);
            // Only code 200 counts as success; a response that cannot be read or whose data is not
            // a map throws, and the catch turns that into "".
            PaySevenResponse payCallBackDto = JsonUtil.fromJson(response, PaySevenResponse.class);
            if (payCallBackDto.getCode() != 200) {
                return "";
            }
            Map<String, Object> map = (Map<String, Object>) payCallBackDto.getData();
            // A missing or blank pay_url counts as failure even when the code is 200.
            Object pay_url = map.get("pay_url");
            if (pay_url == null || StringUtils.isBlank(pay_url.toString())) {
                return "";
            }
            return pay_url.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public BaseResponse payCallBack(PayCallbackSeven payNotice) {
        apiLog.info("SEVEN支付回调：{}", payNotice);
        try {
            // Only PAY_SUCCESS notifications are acted on; any other status falls through to the
            // final SUCCESS reply with nothing changed.
            if ("PAY_SUCCESS".equals(payNotice.getOrder_status())) {
                // Safe-balance deposits are told apart only by this prefix on the merchant order
                // id and take a separate path with their own record and ledger lookups.
                if (payNotice.getMerchant_order_id().startsWith("SASEV")) {
                    return safeRecharge(payNotice);
                }
                BallLoggerRecharge payOrder = loggerRechargeService.findByOrderNo(payNotice.getMerchant_order_id());

                // Unknown order numbers still get SUCCESS, as do all the rejections below, so the
                // gateway receives the same reply whether or not anything was changed.
                if (payOrder == null) {
                    apiLog.info("SEVEN无法找到支付订单");
                    return BaseResponse.SUCCESS;
                }

                // An existing balance change for this order means the deposit was already
                // credited; the change type looked up is 1 for orders of type 1 and 11 for every
                // other type.
                BallBalanceChange byOrderId = ballBalanceChangeService.findByPlayerOrderId(payOrder.getType() == 1 ? 1 : 11, payOrder.getOrderNo(), payOrder.getPlayerId());
                if (byOrderId != null) {
                    return BaseResponse.SUCCESS;
                }

                Long payId = payOrder.getPayId();
                BallPaymentManagement paymentManagement = paymentManagementService.findById(payId);
                // The order's payment configuration must have pay type 20; a callback for an order
                // placed through another channel is ignored.
                if (paymentManagement.getPayType() != 20) {
                    apiLog.info("SEVEN订单支付与回调不匹配{}", payOrder);
                    return BaseResponse.SUCCESS;
                }

                //验证签名
                Map<String, Object> data = new HashMap<>();
                // The signed fields are rebuilt from the notification itself with the same
                // sortData, "&key=" and lowercase MD5 steps as requestPayUrl; sign is left out of
                // the map.
                data.put("merchant_id", payNotice.getMerchant_id());
                data.put("app_id", payNotice.getApp_id());
                data.put("system_order_id", payNotice.getSystem_order_id());
                data.put("merchant_order_id", payNotice.getMerchant_order_id());
                data.put("amount", payNotice.getAmount());
                data.put("account_amount", payNotice.getAccount_amount());
                data.put("order_status", payNotice.getOrder_status());
                data.put("msg", payNotice.getMsg());
                data.put("mock", payNotice.getMock());

                String s1 = SignUtil.sortData(data);
                s1 = s1 + "&key=" + paymentManagement.getPaymentKey();
                String s = PasswordUtil.genMd5(s1).toLowerCase();
                if (!s.equals(payNotice.getSign())) {
                    apiLog.info("SEVEN支付回调:签名失败", payNotice);
                    return BaseResponse.SUCCESS;
                }

                // The white list applies only when it is neither blank nor the text "null"; then
                // ext must appear inside it, and contains is a substring test on the whole list
                // string.
                if (!StringUtils.isBlank(paymentManagement.getWhiteIp()) && !"null".equals(paymentManagement.getWhiteIp())
                        && !paymentManagement.getWhiteIp().contains(payNotice.getExt())
                ) {
                    return BaseResponse.SUCCESS;
                }

                // Read as Redis TTL values (-2 for no key, -1 for a key without expiry), ttl >= -1
                // means the key exists, so another callback for this order holds or recently held
                // the lock and this one returns.
                String key = "player_pay_callback:" + payOrder.getOrderNo();
                long ttl = redisUtil.getExpire(key);
                if (ttl >= -1) {
                    // A key left without expiry, for example when incr ran but expire did not, is
                    // given a 3-second life so the order is not blocked indefinitely.
                    if (ttl == -1) {
                        redisUtil.expire(key, 3L);
                    }
                    return BaseResponse.SUCCESS;
                }

                // Trace: the first callback sees ttl -2, incr returns 1 and the key lives 5
                // seconds; a second one inside those seconds sees a ttl of 0 to 5 and returns
                // above, and one that slips in between getExpire and incr gets 2 and returns here.
                long incr = redisUtil.incr(key, 1);
                redisUtil.expire(key, 5L);
                if (incr > 1) return BaseResponse.SUCCESS;

                // Orders already at status 2 or 3 are left alone; the status comes from the lookup
                // at the top, read before the lock was taken.
                if (payOrder.getStatus() == 2 || payOrder.getStatus() == 3) {
                    return BaseResponse.SUCCESS;
                }

                // account_amount, not amount, is what gets credited; it is multiplied by
                // PLAYER_MONEY_UNIT and truncated with longValue, and a non-numeric value throws
                // into the catch below.
                Double mul = BigDecimalUtil.mul(Double.parseDouble(payNotice.getAccount_amount()), BigDecimalUtil.PLAYER_MONEY_UNIT);
                BallLoggerRecharge edit = BallLoggerRecharge.builder().id(payOrder.getId()).status(2)
                        .moneyReal(mul.longValue())
                        .build();
                // The update object, its boolean result and the credited amount are all passed to
                // onIndSuccess together with the services it uses.
                boolean editRes = loggerRechargeService.edit(edit);
                PlayerPayServiceImpl.onIndSuccess(payOrder, paymentManagement, mul, edit, editRes, systemConfigService, loggerRechargeService, webSocketManager, apiLog);
            }
        } catch (Exception e) {
            // Any exception above produces a failure reply carrying the exception message instead
            // of SUCCESS.
            e.printStackTrace();
            return BaseResponse.failedWithMsg("error[" + e.getMessage() + "]");
        }
        return BaseResponse.SUCCESS;
    }

    /**
     * 安全中心充值回调
     */
    private BaseResponse safeRecharge(PayCallbackSeven payNotice) throws ParseException, IOException, ToBalanceNotEnoughException {
        // Mirrors payCallBack for safe-balance orders: the same gates in the same order, but
        // records come from the safe-recharge table and the ledger check uses the safe change
        // service.
        BallLoggerSafeRecharge payOrder = loggerSafeRechargeService.findByOrderNo(payNotice.getMerchant_order_id());

        if (payOrder == null) {
            apiLog.info("SEVEN无法找到支付订单");
            return BaseResponse.SUCCESS;
        }

        // A safe change of type 1 for this order means it was already applied, so the callback
        // stops.
        BallSafeChange byOrderId = safeChangeService.findByPlayerOrderId(1, payOrder.getOrderNo(), payOrder.getPlayerId());
        if (byOrderId != null) {
            return BaseResponse.SUCCESS;
        }
        Long payId = payOrder.getPayId();
        BallPaymentManagement paymentManagement = paymentManagementService.findById(payId);
        if (paymentManagement.getPayType() != 20) {
            apiLog.info("SEVEN订单支付与回调不匹配{}", payOrder);
            return BaseResponse.SUCCESS;
        }

        //验证签名
        Map<String, Object> data = new HashMap<>();
        data.put("merchant_id", payNotice.getMerchant_id());
        data.put("app_id", payNotice.getApp_id());
        data.put("system_order_id", payNotice.getSystem_order_id());
        data.put("merchant_order_id", payNotice.getMerchant_order_id());
        data.put("amount", payNotice.getAmount());
        data.put("account_amount", payNotice.getAccount_amount());
        data.put("order_status", payNotice.getOrder_status());
        data.put("msg", payNotice.getMsg());
        data.put("mock", payNotice.getMock());
        String s1 = SignUtil.sortData(data);
        s1 = s1 + "&key=" + paymentManagement.getPaymentKey();
        String s = PasswordUtil.genMd5(s1).toLowerCase();
        if (!s.equals(payNotice.getSign())) {
            apiLog.info("SEVEN支付回调:签名失败", payNotice);
            return BaseResponse.SUCCESS;
        }
        if (!StringUtils.isBlank(paymentManagement.getWhiteIp()) && !"null".equals(paymentManagement.getWhiteIp())
                && !paymentManagement.getWhiteIp().contains(payNotice.getExt())
        ) {
            return BaseResponse.SUCCESS;
        }
        // The lock key uses the same prefix as ordinary deposits and payouts, so all three share
        // one namespace keyed by order number.
        String key = "player_pay_callback:" + payOrder.getOrderNo();
        long ttl = redisUtil.getExpire(key);
        if (ttl >= -1) {
            if (ttl == -1) {
                redisUtil.expire(key, 3L);
            }
            return BaseResponse.SUCCESS;
        }
        long incr = redisUtil.incr(key, 1);
        redisUtil.expire(key, 5L);
        if (incr > 1) return BaseResponse.SUCCESS;
        if (payOrder.getStatus() == 2 || payOrder.getStatus() == 3) {
            return BaseResponse.SUCCESS;
        }

        // The credited amount is set as the raw account_amount string, with no unit conversion
        // here, and editRe is left to apply it; this method writes no status itself.
        payOrder.setMoneyParam(payNotice.getAccount_amount());
        loggerSafeRechargeService.editRe(payOrder);
        return BaseResponse.SUCCESS;
    }


    @Override
    public BaseResponse behalfRequest(BallPayBehalf ballPayBehalf, BallLoggerWithdrawal withdrawal, BallBankCard bankCard, Map<String, Object> behalfMap) {

        // Endpoint, merchant number, key and callback path all come from the BallPayBehalf channel
        // record, not from the deposit configuration.
        String url = ballPayBehalf.getServerUrl();
        String failMessage = null;
        try {
            // usdtMoney is held in player money units; dividing by PLAYER_MONEY_UNIT gives the
            // amount sent, the reverse of the multiplication payCallBack applies to deposits.
            double div = BigDecimalUtil.div(withdrawal.getUsdtMoney(), BigDecimalUtil.PLAYER_MONEY_UNIT);

            MultiValueMap<String, Object> data = new LinkedMultiValueMap<>();
            data.add("app_id", ballPayBehalf.getMerchantNo());
            data.add("merchant_order_id", withdrawal.getOrderNo());
            data.add("amount", BigDecimalUtil.format2(div));
            data.add("customer_name", bankCard.getCardName());
            data.add("customer_phone", StringUtils.isBlank(bankCard.getPhone()) ? "91000000001" : bankCard.getPhone());
            data.add("customer_email", bankCard.getCardName().replace(" ", "") + "@gmail.com");
            data.add("payout_mode", "INDIA_IMPS");// 支付类型
            // getBackEncoding of the bank card is sent as the account type.
            data.add("customer_account_type", bankCard.getBackEncoding());
            data.add("customer_account_no", bankCard.getCardNumber());
            data.add("notify_url", someConfig.getServerUrl() + ballPayBehalf.getLocalCallback());
            String s1 = SignUtil.sortData(data.toSingleValueMap());
            s1 = s1 + "&key=" + ballPayBehalf.getPaymentKey();
            String s = PasswordUtil.genMd5(s1).toLowerCase();
            data.add("sign", s);

            apiLog.info("SEVEN请求代付数据：{}", data);
            // behalfMap records this attempt for the caller: req holds the signed request, res the
            // raw response or exception message, and timeout is set to 1 only for the two network
            // exceptions.
            behalfMap.put("req", data.toSingleValueMap());
            String response = restHttpsUtil.doPost(url, data, MediaType.APPLICATION_FORM_URLENCODED);
            behalfMap.put("res", response);
            apiLog.info("SEVEN请求代付响应:{}", response);

            PaySevenResponse payCallBackDto = JsonUtil.fromJson(response, PaySevenResponse.class);
            // On code 200 the withdrawal moves to status 5 and stores the gateway's
            // system_order_id as behalfNo, the channel id and the request time, and its failure
            // text is cleared.
            if (payCallBackDto.getCode() == 200) {
                Map<String, Object> data1 = (Map<String, Object>) payCallBackDto.getData();
                loggerWithdrawalService.edit(BallLoggerWithdrawal.builder().id(withdrawal.getId()).status(5).behalfNo(data1.get("system_order_id").toString()).usdtMoney(withdrawal.getUsdtMoney()).usdtRate(withdrawal.getUsdtRate()).remarkFail("").behalfId(ballPayBehalf.getId()).behalfTime(System.currentTimeMillis()).build());
                return BaseResponse.successWithData(MapUtil.newMap("sucmsg", "e64"));
            }
            // A non-200 reply only records the gateway message; the status is not changed here.
            loggerWithdrawalService.edit(BallLoggerWithdrawal.builder().id(withdrawal.getId()).remarkFail(payCallBackDto.getMessage()).build());
            return BaseResponse.failedWithMsg(payCallBackDto.getMessage());
        } catch (ResourceAccessException ex) {
            behalfMap.put("timeout", 1);
            behalfMap.put("res", ex.getMessage());
            failMessage = ex.getMessage();
        } catch (SocketTimeoutException ex) {
            behalfMap.put("timeout", 1);
            behalfMap.put("res", ex.getMessage());
            failMessage = ex.getMessage();
        } catch (Exception e) {
            e.printStackTrace();
            behalfMap.put("res", e.getMessage());
            failMessage = e.getMessage();
            // The message is cut to 250 characters before being stored in remarkFail; a null
            // message stays null.
            failMessage = failMessage != null && failMessage.length() > 250 ? failMessage.substring(0, 250) : failMessage;
            loggerWithdrawalService.edit(BallLoggerWithdrawal.builder().id(withdrawal.getId()).remarkFail(failMessage).build());
        }
        // Only the catch paths reach this line, so failMessage holds the exception message.
        return BaseResponse.failedWithMsg("error[" + failMessage + "]");
    }

    @Override
    public void behalfCallBack(BehalfCallbackSeven payNotice) {
        apiLog.info("SEVEN代付回调:{}", payNotice);
        // The withdrawal is found by the merchant order id; this method returns nothing, so every
        // rejection ends in a log line or a silent return.
        BallLoggerWithdrawal withdrawal = loggerWithdrawalService.findByOrderNo(payNotice.getMerchant_order_id());
        if (withdrawal == null) {
            apiLog.info("SEVEN代付回调订单未找到:{}", payNotice);
            return;
        }
        // Status 8 withdrawals are skipped before any other check.
        if (withdrawal.getStatus() == 8)
            return;

        // A balance change of type 12 for this order, logged as a refund after failure, stops the
        // callback so the withdrawal is not changed again.
        BallBalanceChange byOrderId = ballBalanceChangeService.findByPlayerOrderId(12, withdrawal.getOrderNo(), withdrawal.getPlayerId());
        if (byOrderId != null) {
            apiLog.info("SEVEN代付回调，已失败退款:{}", payNotice);
            return;
        }

        BallPayBehalf ballPayBehalf = payBehalfService.findById(withdrawal.getBehalfId());
        // The payout channel's payType2 must be 20, the same value the deposit path requires of
        // pay type.
        if (ballPayBehalf.getPayType2() != 20) {
            apiLog.info("SEVEN代付订单支付与回调不匹配{}", withdrawal);
            return;
        }

        if (ballPayBehalf != null) {
            // Here the IP white list is checked before the signature, the reverse of the deposit
            // path; the rule itself is the same.
            if (StringUtils.isNotBlank(ballPayBehalf.getWhiteIp()) &&
                    !"null".equals(ballPayBehalf.getWhiteIp())
                    && !ballPayBehalf.getWhiteIp().contains(payNotice.getExt())
            ) {
                apiLog.info("SEVEN代付,请求IP限制:{}", payNotice.getExt());
                return;
            }
        }

        // Payout notifications sign utr instead of account_amount; the rest of the field set and
        // the hashing match the deposit callbacks.
        Map<String, Object> data = new HashMap<>();
        //验证签名
        data.put("merchant_id", payNotice.getMerchant_id());
        data.put("app_id", payNotice.getApp_id());
        data.put("system_order_id", payNotice.getSystem_order_id());
        data.put("merchant_order_id", payNotice.getMerchant_order_id());
        data.put("amount", payNotice.getAmount());
        data.put("order_status", payNotice.getOrder_status());
        data.put("utr", payNotice.getUtr());
        data.put("msg", payNotice.getMsg());
        data.put("mock", payNotice.getMock());
        String s1 = SignUtil.sortData(data);
        s1 = s1 + "&key=" + ballPayBehalf.getPaymentKey();
        String s = PasswordUtil.genMd5(s1).toLowerCase();

        if (!s.equals(payNotice.getSign())) {
            apiLog.info("SEVEN代付回调:签名失败", payNotice);
            return;
        }

        // Same lock as the deposit paths, keyed by the merchant order id; a second notification
        // within about 5 seconds returns here.
        String key = "player_pay_callback:" + payNotice.getMerchant_order_id();
        long ttl = redisUtil.getExpire(key);
        if (ttl >= -1) {
            if (ttl == -1) {
                redisUtil.expire(key, 3L);
            }
            return;
        }
        long incr = redisUtil.incr(key, 1);
        redisUtil.expire(key, 5L);
        if (incr > 1) {
            apiLog.info("SEVEN代付回调频率限制:{}", payNotice);
            return;
        }

        // The status-4 check runs after the lock, so a repeat arriving once the lock has expired
        // is still stopped after the first success was written.
        if (withdrawal.getStatus() == 4) {
            apiLog.info("SEVEN代付回调:重复回调");
            return;
        }

        // Only id, operator "sys", update time, status and, on failure, the gateway message are
        // set on the update.
        BallLoggerWithdrawal edit = BallLoggerWithdrawal.builder().id(withdrawal.getId()).build();
        edit.setOker("sys");
        edit.setUpdatedAt(System.currentTimeMillis());
        // PAY_SUCCESS maps to status 4 and PAY_FAIL to status 6; any other order_status is logged
        // and nothing is written.
        if ("PAY_SUCCESS".equals(payNotice.getOrder_status())) {//代付成功
            edit.setStatus(4);
        } else if ("PAY_FAIL".equals(payNotice.getOrder_status())) {//代付失败
            edit.setStatus(6);
            edit.setRemarkFail(payNotice.getMsg());
        } else {//状态不明
            apiLog.info("SEVEN代付回调:状态不明{}", payNotice);
            return;
        }

        Boolean res = loggerWithdrawalService.edit(edit);
        // Follow-up runs only when the update reports success and the new status is 4; a PAY_FAIL
        // update ends after the edit with no further call here.
        if (res && edit.getStatus() == 4) {//代付成功
            BallPlayer player = basePlayerService.findById(withdrawal.getPlayerId());
            BallPayBehalfServiceImpl.onWithdrawalSuccess(withdrawal, player, ballPlayerService, ballBalanceChangeService, bankCardService, basePlayerService, ballPlayerReportService);
        }
    }

}
