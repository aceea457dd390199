/*
 * Connects player deposits and withdrawals to the MGM payment gateway for PHP in the PH market.
 * Deposits run from getPayUrl or getPayUrlSafe into requestPayUrl, which signs a JSON order and
 * returns the gateway's redirect URL. The gateway later calls payCallBack, which hands order ids
 * starting with SAMGM to safeRecharge. Withdrawals go through behalfRequest, which submits a
 * signed payout to a wallet account, and then behalfCallBack, which settles the withdrawal record.
 * Requests and callbacks share one signing scheme (sorted fields, then "&key=" plus the merchant
 * key, then MD5), and every callback uses one Redis key per order id to stop the same notice being
 * handled twice at once.
 */
package com.evredor.nft.service.pay.ph.mgm;

import com.evredor.nft.bean.dao.BallBalanceChange;
import com.evredor.nft.bean.dao.BallBankCard;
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
import com.evredor.nft.service.admin.IBallVipService;
import com.evredor.nft.service.admin.IBallWalletService;
import com.evredor.nft.service.impl.BasePlayerService;
import com.evredor.nft.service.impl.admin.BallPayBehalfServiceImpl;
import com.evredor.nft.service.impl.player.PlayerServiceImpl;
import com.evredor.nft.service.pay.impl.PlayerPayServiceImpl;
import com.evredor.nft.service.safe.IBallLoggerSafeRechargeService;
import com.evredor.nft.service.safe.IBallSafeChangeService;
import com.evredor.nft.utils.BigDecimalUtil;
import com.evredor.nft.utils.HttpUtil;
import com.evredor.nft.utils.JsonUtil;
import com.evredor.nft.utils.MapUtil;
import com.evredor.nft.utils.PasswordUtil;
import com.evredor.nft.utils.RedisUtil;
import com.evredor.nft.utils.ResponseMessageUtil;
import com.evredor.nft.utils.RestHttpsUtil;
import com.evredor.nft.utils.UUIDUtil;
import com.evredor.nft.utils.cha.SignUtil;
import com.evredor.nft.utils.pay.WowiSignUtil;
import com.evredor.nft.ws.WebSocketManager;

import java.net.SocketTimeoutException;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.client.ResourceAccessException;

@Service
public class PlayerPayServiceMgm {

    /**
     * The logger is looked up by the name API_LOG rather than by class, so every gateway request,
     * response and callback logged below goes wherever the logging config sends that name.
     */
    private Logger apiLog = LoggerFactory.getLogger("API_LOG");

    @Resource
    IBallVipService vipService;
    @Autowired
    PlayerServiceImpl playerService;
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
    private WebSocketManager webSocketManager;
    @Autowired
    private IBallBalanceChangeService ballBalanceChangeService;
    @Autowired
    private IBallBankService ballBankService;
    @Autowired
    private IBallLoggerWithdrawalService loggerWithdrawalService;
    @Autowired
    private IBallPayBehalfService payBehalfService;
    @Autowired
    IBallPlayerService ballPlayerService;
    @Autowired
    IBallBankCardService bankCardService;

    @Autowired
    IBallPlayerReportService ballPlayerReportService;
    @Autowired
    IBallPlayerGroupReportService ballPlayerGroupReportService;

    @Resource
    IBallLoggerSafeRechargeService loggerSafeRechargeService;
    @Resource
    IBallSafeChangeService safeChangeService;
    @Resource
    private SomeConfig someConfig;
    @Resource
    IBallLoggerCalendarService loggerCalendarService;
    @Autowired
    RestHttpsUtil restHttpsUtil;
    @Resource
    IBallWalletService ballWalletService;
    @Resource
    IBallBankCardService ballBankCardService;


    /**
     * 获得跳转支付地址
     *
     * @param currentUser
     * @param money
     * @param orderId
     * @param payType
     * @return
     */
    public BaseResponse getPayUrl(BallPlayer currentUser, Double money, String orderId, BallPaymentManagement payType) {
        // The record is built before the gateway is called but saved only after a URL comes back,
        // so a failed request leaves no recharge row.
        BallLoggerRecharge build = PlayerServiceImpl.getBallLoggerRecharge(currentUser, money, orderId, payType);
        // money.intValue() drops the fraction, so 150.75 is sent as "150"; requestPayUrl then
        // formats that whole number again with format2.
        String payUrl = requestPayUrl(payType, PayParamDtoTnz.builder().orderNo(orderId).amount(
                String.valueOf(money.intValue())).build());
        // requestPayUrl returns an empty string on every failure path, exceptions included, so a
        // blank result is the single failure signal.
        if (StringUtils.isBlank(payUrl)) {
            return BaseResponse.failedWithData(103,
                    ResponseMessageUtil.responseMessage("", "rechargeUrlError"));
        }
        Map map = new HashMap();
        map.put("UrlAddress", payUrl);
        // The same map goes into the record and into the response, so the stored payUrl matches
        // what the client receives.
        build.setPayUrl(map);
        playerService.rechargeEditSuperName(currentUser, build);
        return BaseResponse.successWithData(map);
    }

    /**
     * 安全中心充值/获得跳转支付地址
     *
     * @param currentUser
     * @param money
     * @param orderId
     * @param payType
     * @return
     */
    public BaseResponse getPayUrlSafe(BallPlayer currentUser, Double money, String orderId,
                                      BallPaymentManagement payType) {
        BallLoggerSafeRecharge build = PlayerServiceImpl.getBallLoggerRechargeSafe(currentUser,
                money, orderId, payType);
        // When the config switch is set, WowiSignUtil.testRecharge may answer for the order
        // itself; a null result falls through to the real gateway request.
        if (someConfig.getApiSwitch() != null) {
            BaseResponse map = WowiSignUtil.testRecharge(build, loggerSafeRechargeService);
            if (map != null) {
                return map;
            }
        }
        String payUrl = requestPayUrl(payType, PayParamDtoTnz.builder().orderNo(orderId).amount(
                String.valueOf(money.intValue())).build());
        if (StringUtils.isBlank(payUrl)) {
            return BaseResponse.failedWithData(103,
                    ResponseMessageUtil.responseMessage("", "rechargeUrlError"));
        }
        Map map = new HashMap();
        map.put("UrlAddress", payUrl);
        build.setPayUrl(map);
        // Success is judged by the insert filling in the generated id; a null id after the insert
        // gives the same 103 error as a missing URL.
        loggerSafeRechargeService.insert(build);
        if (build.getId() != null) {
            return BaseResponse.successWithData(map);
        }
        return BaseResponse.failedWithData(103,
                ResponseMessageUtil.responseMessage("", "rechargeUrlError"));
    }


    /**
     * 请求支付地址
     *
     * @param paymentManagement
     * @param payParam
     * @return
     */
    public String requestPayUrl(BallPaymentManagement paymentManagement, PayParamDtoTnz payParam) {
        // The gateway endpoint comes from the ustdServer column of the payment config, not from a
        // fixed address.
        String url = paymentManagement.getUstdServer();
        try {
            // One millisecond timestamp is used both in the signed body and in the Timestamp
            // header, so the two always agree.
            Instant now = Instant.now();
            long time = now.toEpochMilli();
            //参数
            Map<String, Object> payMap = new HashMap<>();

            // The amount string is parsed back to a double and formatted with format2 before it is
            // placed in the signed data, so the signed value and the sent value are the same
            // string.
            String mul = BigDecimalUtil.format2(Double.parseDouble(payParam.getAmount()));
            payMap.put("merchant_no", paymentManagement.getMerchantNo());
            //---data
            Map<String, Object> payerMap = new HashMap<>();
            payerMap.put("country", "PH");
            payerMap.put("currency", "PHP");
            payerMap.put("payment_method_id", paymentManagement.getPaymentCode());
            payerMap.put("payment_method_flow", "REDIRECT");
            payerMap.put("order_id", payParam.getOrderNo());
            payerMap.put("amount", mul);
            payerMap.put("notification_url", someConfig.getServerUrl() + paymentManagement.getUstdCallback());
            payerMap.put("timestamp", time);
            //签名
            String s = SignUtil.sortData(payerMap);
            String sign = PasswordUtil.genMd5(s + "&key=" + paymentManagement.getPaymentKey());
            payerMap.put("signature", sign.toUpperCase());
            payMap.put("data", payerMap);
            //请求++++++++++++++
            Map<String, String> header = new HashMap<>();
            // AppId comes from the goodsName column of the payment config, and Noncestr is a new
            // 6-character random string on each request.
            header.put("ApiVersion", "1.0");//版本号
            header.put("AppId", paymentManagement.getGoodsName());//APPID
            header.put("Noncestr", UUIDUtil.getRandomUsernameNoChar(6));
            header.put("Timestamp", time + "");
            apiLog.info("MGM请求支付数据：{},签名串:{}", payMap, sign);
            String response = HttpUtil.doPost(url, header, JsonUtil.toJson(payMap));
            apiLog.info("MGM请求支付地址:{}", response);
            // A response that will not parse, or that has a null state or data, throws here and is
            // caught below, which also ends in an empty string.
            ResponseMgm payCallBackDto = JsonUtil.fromJson(response, ResponseMgm.class);
            if (!payCallBackDto.getState().equals("ok")) {
                return "";
            }
            Map<String, String> payUrl = payCallBackDto.getData();
            // Only state "ok" together with a non-blank redirect_url inside data counts as
            // success; every other answer returns "".
            if (StringUtils.isBlank(payUrl.get("redirect_url"))) {
                return "";
            }
            return payUrl.get("redirect_url");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 支付回调
     *
     * @param payCallBackDto
     * @return
     */
    public String payCallBack(PayCallbackMgm payCallBackDto) {
        apiLog.info("MGM支付回调：{}:{}", payCallBackDto);
        try {
            // Only status_code 100 goes on toward crediting; any other code is answered "OK" and
            // nothing is changed.
            if (payCallBackDto.getStatus_code() != 100) {
                return "OK";
            }
            // Safe-center orders are told apart only by the SAMGM prefix on the order id and are
            // settled against their own tables.
            if (payCallBackDto.getOrder_id().startsWith("SAMGM")) {
                return safeRecharge(payCallBackDto);
            }
            BallLoggerRecharge payOrder =
                    loggerRechargeService.findByOrderNo(payCallBackDto.getOrder_id());
            if (payOrder == null) {
                apiLog.info("MGM无法找到支付订单");
                return "OK";
            }

            // An existing balance change for this order (type 1 when the recharge type is 1,
            // otherwise 11) means the credit was already applied, so the repeated notice is just
            // acknowledged.
            BallBalanceChange byOrderId = ballBalanceChangeService.findByPlayerOrderId(payOrder.getType() == 1 ? 1 : 11,
                    payOrder.getOrderNo(), payOrder.getPlayerId());
            if (byOrderId != null) {
                //已有上分记录
                return "OK";
            }
            // Guards against concurrent callbacks for one order: any TTL of -1 or more returns at
            // once, and a key with no expiry (-1) is first given 3 seconds; only a TTL below -1,
            // which Redis uses for a missing key, lets the call go on.
            String key = "player_pay_callback:" + payCallBackDto.getOrder_id();
            long expire = redisUtil.getExpire(key);
            if (expire >= -1L) {
                if (expire == -1L) {
                    redisUtil.expire(key, 3L);
                }
                return "OK";
            }
            // The increment plus a 5-second expiry claims the order; when two calls pass the TTL
            // check together, only the one that sees the value 1 continues.
            long incr = redisUtil.incr(key, 1L);
            redisUtil.expire(key, 5L);
            if (incr > 1L) {
                return "OK";
            }

            BallPaymentManagement paymentManagement =
                    paymentManagementService.findById(payOrder.getPayId());

            // The order's payment config must have payType 36; an order placed through another
            // channel is answered "success" and not credited.
            if (paymentManagement.getPayType() != 36) {
                apiLog.info("MGM订单支付与回调不匹配{}", payOrder);
                return "success";
            }
            //校验
            Map<String, Object> payMap = new HashMap<>();
            payMap.put("currency", payCallBackDto.getCurrency());
            payMap.put("order_id", payCallBackDto.getOrder_id());
            payMap.put("payment_id", payCallBackDto.getPayment_id());
            payMap.put("amount", payCallBackDto.getAmount());
            payMap.put("timestamp", payCallBackDto.getTimestamp());
            payMap.put("extend", payCallBackDto.getExtend());
            payMap.put("status", payCallBackDto.getStatus());
            payMap.put("status_code", payCallBackDto.getStatus_code());
            payMap.put("status_detail", payCallBackDto.getStatus_detail());

            String s = SignUtil.sortData(payMap);
            String sign = PasswordUtil.genMd5(s + "&key=" + paymentManagement.getPaymentKey());
            if (!sign.equalsIgnoreCase(payCallBackDto.getSignature())) {
                apiLog.info("MGM支付回调:签名失败", payCallBackDto);
                return "success";
            }
            //验证IP
            if (!StringUtils.isBlank(paymentManagement.getWhiteIp())
                    && !"null".equals(paymentManagement.getWhiteIp()) && !paymentManagement.getWhiteIp().contains(payCallBackDto.getExtInfo())) {
                return "OK";
            }
            // Status 2 or 3 ends handling, so an order already set to status 2 by this method is
            // not credited a second time.
            if (payOrder.getStatus() == 2 || payOrder.getStatus() == 3) {
                return "OK";
            }
            // The gateway's amount in major units is multiplied by PLAYER_MONEY_UNIT and stored as
            // a long, so the credited value follows what was paid, not what was requested.
            Double mul = BigDecimalUtil.mul(Double.parseDouble(payCallBackDto.getAmount()),
                    BigDecimalUtil.PLAYER_MONEY_UNIT.longValue());

            BallLoggerRecharge edit = BallLoggerRecharge.builder().id(payOrder.getId()).status(2)
                    .moneyReal(mul.longValue()).build();
            boolean editRes = loggerRechargeService.edit(edit);
            // The rest of the credit happens in PlayerPayServiceImpl.onIndSuccess, which gets both
            // the edit and whether it succeeded.
            PlayerPayServiceImpl.onIndSuccess(payOrder, paymentManagement, mul, edit, editRes, systemConfigService
                    , loggerRechargeService, webSocketManager, apiLog);
            return "OK";
        } catch (Exception e) {
            // Any exception answers "fail" to the gateway, so the callback is sent again.
            e.printStackTrace();
        }
        return "fail";
    }

    /**
     * 回调-安全中心充值
     *
     * @param payCallBackDto
     * @return
     * @throws Exception
     */
    private String safeRecharge(PayCallbackMgm payCallBackDto) throws Exception {
        // Runs the same checks as payCallBack in the same order, but against the safe-center
        // recharge log and balance-change type 1 in the safe change table.
        BallLoggerSafeRecharge payOrder = loggerSafeRechargeService.findByOrderNo(payCallBackDto.getOrder_id());
        if (payOrder == null) {
            apiLog.info("MGM无法找到支付订单");
            return "OK";
        }
        BallSafeChange byOrderId = safeChangeService.findByPlayerOrderId(1, payOrder.getOrderNo(), payOrder.getPlayerId());
        if (byOrderId != null) {
            //已有上分记录
            return "OK";
        }
        // Uses the same key prefix as payCallBack; safe orders differ only by their SAMGM order
        // ids.
        String key = "player_pay_callback:" + payCallBackDto.getOrder_id();
        long expire = redisUtil.getExpire(key);
        if (expire >= -1L) {
            if (expire == -1L) {
                redisUtil.expire(key, 3L);
            }
            return "OK";
        }
        long incr = redisUtil.incr(key, 1L);
        redisUtil.expire(key, 5L);
        if (incr > 1L) {
            return "OK";
        }
        BallPaymentManagement paymentManagement =
                paymentManagementService.findById(payOrder.getPayId());
        if (paymentManagement.getPayType() != 36) {
            apiLog.info("MGM订单支付与回调不匹配{}", payOrder);
            return "success";
        }
        //校验
        Map<String, Object> payMap = new HashMap<>();
        payMap.put("currency", payCallBackDto.getCurrency());
        payMap.put("order_id", payCallBackDto.getOrder_id());
        payMap.put("payment_id", payCallBackDto.getPayment_id());
        payMap.put("amount", payCallBackDto.getAmount());
        payMap.put("timestamp", payCallBackDto.getTimestamp());
        payMap.put("extend", payCallBackDto.getExtend());
        payMap.put("status", payCallBackDto.getStatus());
        payMap.put("status_code", payCallBackDto.getStatus_code());
        payMap.put("status_detail", payCallBackDto.getStatus_detail());
        String s = SignUtil.sortData(payMap);
        String sign = PasswordUtil.genMd5(s + "&key=" + paymentManagement.getPaymentKey());
        if (!sign.equalsIgnoreCase(payCallBackDto.getSignature())) {
            apiLog.info("MGM支付回调:签名失败", payCallBackDto);
            return "success";
        }
        //验证IP
        if (!StringUtils.isBlank(paymentManagement.getWhiteIp())
                && !"null".equals(paymentManagement.getWhiteIp()) && !paymentManagement.getWhiteIp().contains(payCallBackDto.getExtInfo())) {
            return "OK";
        }
        if (payOrder.getStatus() == 2 || payOrder.getStatus() == 3) {
            return "OK";
        }
        // No unit conversion happens here: the raw amount string from the callback is stored as
        // moneyParam and the order is handed to editRe.
        payOrder.setMoneyParam(payCallBackDto.getAmount());
        loggerSafeRechargeService.editRe(payOrder);
        return "OK";
    }


    /**
     * Submits one withdrawal as a payout and returns success only when the gateway answers state
     * ok. The raw response or error text is left for the caller in behalfMap under "res", and
     * "timeout" is set to 1 on connection or socket timeouts.
     */
    public BaseResponse behalfRequest(BallPayBehalf ballPayBehalf, BallLoggerWithdrawal withdrawal,
                                      BallBankCard bankCard, Map<String, Object> behalfMap) {
        String url = ballPayBehalf.getServerUrl();
        String failMessage = null;
        try {
            // usdtMoney is held in player money units and is divided by PLAYER_MONEY_UNIT to get
            // the amount sent to the gateway, then formatted with format2.
            String div = BigDecimalUtil.format2(BigDecimalUtil.div(withdrawal.getUsdtMoney().longValue(),
                    BigDecimalUtil.PLAYER_MONEY_UNIT.longValue()));
            Map<String, Object> payMap = new HashMap<>();
            payMap.put("merchant_no", ballPayBehalf.getMerchantNo());
            //---data
            Map<String, Object> payerMap = new HashMap<>();
            Instant now = Instant.now();
            long timestamp = now.toEpochMilli();
            payerMap.put("country", "PH");
            payerMap.put("currency", "PHP");
            payerMap.put("order_id", withdrawal.getOrderNo());
            payerMap.put("amount", div);
            payerMap.put("notification_url", someConfig.getServerUrl() + ballPayBehalf.getLocalCallback());
            payerMap.put("timestamp", timestamp);
            //签名
            String s = SignUtil.sortData(payerMap);
            String sign =
                    PasswordUtil.genMd5(s + "&key=" + ballPayBehalf.getPaymentKey());
            // The signature is computed before payee is attached, so the payee name, account and
            // account_type are outside the signed string.
            payerMap.put("signature", sign.toUpperCase());
            //收款人
            Map<String, Object> payee = new HashMap<>();
            payerMap.put("payee", payee);
            payee.put("name", bankCard.getCardName());
            payee.put("account", bankCard.getCardNumber());
            payMap.put("data", payerMap);
            // Only cards with areaType -1 can be paid out, and of those only the cities gcash or
            // pmp in any letter case; the maps are already built, but nothing is sent when these
            // checks fail.
            if (bankCard.getAreaType() == null || bankCard.getAreaType() != -1) {
                return BaseResponse.failedWithMsg("bank can't be behalf");
            }
            switch (bankCard.getCity().toLowerCase()) {
                case "gcash":
                    payee.put("account_type", "Gcash");
                    break;
                case "pmp":
                    payee.put("account_type", "PMP");
                    break;
                default:
                    return BaseResponse.failedWithMsg(bankCard.getCity() + " Wallet can't be behalf");
            }
            //请求++++++++++++++
            Map<String, String> header = new HashMap<>();
            header.put("ApiVersion", "1.0");//版本号
            // Unlike the deposit request, AppId here comes from the documentNo column of the
            // payout config.
            header.put("AppId", ballPayBehalf.getDocumentNo());//APPID
            header.put("Noncestr", UUIDUtil.getRandomUsernameNoChar(6));
            header.put("Timestamp", timestamp + "");
            apiLog.info("MGM请求代付数据：{},签名:{}", payMap, sign);
            String response = HttpUtil.doPost(url, header, JsonUtil.toJson(payMap));
            apiLog.info("MGM请求代付:{}:{}", response, withdrawal.getOrderNo());
            // The raw response is stored before parsing, so the caller gets it even when the parse
            // that follows throws.
            behalfMap.put("res", response);
            ResponseBehalfMgm payCallBackDto = JsonUtil.fromJson(response, ResponseBehalfMgm.class);
            if (payCallBackDto.getState().equalsIgnoreCase("ok")) {
                // On ok, the withdrawal moves to status 5 and records which payout config took it
                // and when; the final outcome is set in behalfCallBack.
                loggerWithdrawalService.edit(BallLoggerWithdrawal.builder()
                        .id(withdrawal.getId())
                        .status(5)
                        .usdtMoney(withdrawal.getUsdtMoney())
                        .usdtRate(withdrawal.getUsdtRate())
                        .remarkFail("")
                        .behalfId(ballPayBehalf.getId())
                        .behalfTime(System.currentTimeMillis())
                        .build());
                return BaseResponse.successWithData(MapUtil.newMap("sucmsg", "e64"));
            }
            // On a rejected request only remarkFail is written, taken from the gateway's msg, so
            // the withdrawal status is not changed here.
            loggerWithdrawalService.edit(BallLoggerWithdrawal.builder()
                    .id(withdrawal.getId())
                    .remarkFail(String.valueOf(payCallBackDto.getMsg()))
                    .build()
            );
            return BaseResponse.failedWithMsg(String.valueOf(payCallBackDto));
        } catch (ResourceAccessException ex) {
            // Timeouts leave the withdrawal record untouched and only set timeout in behalfMap, so
            // the caller can tell a timeout apart from other failures.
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
            // A 300-character message is cut to its first 250 characters before it is stored in
            // remarkFail; a null message stays null.
            failMessage = failMessage != null && failMessage.length() > 250 ? failMessage.substring(0, 250) : failMessage;
            loggerWithdrawalService.edit(BallLoggerWithdrawal.builder()
                    .id(withdrawal.getId())
                    .remarkFail(failMessage)
                    .build()
            );
        }
        // Only the catch blocks reach this line, so failMessage is the exception text, and a null
        // message prints as "error[null]".
        return BaseResponse.failedWithMsg("error[" + failMessage + "]");
    }

    /**
     * Settles a withdrawal from the gateway's payout notice; it returns nothing, so every rejected
     * or repeated notice is dropped silently after at most a log line.
     */
    public void behalfCallBack(BehalfCallbackMgm payNotice) {
        apiLog.info("MGM代付回调:{}:{}", payNotice);
        // Codes 3 and below are ignored; 100 settles as status 4 and any other code above 3
        // settles as status 6.
        if (payNotice.getStatus_code() <= 3) {
            return;
        }
        BallLoggerWithdrawal withdrawal =
                loggerWithdrawalService.findByOrderNo(payNotice.getOrder_id());
        if (withdrawal == null) {
            return;
        }
        // A withdrawal already at status 8 is left as it is.
        if (withdrawal.getStatus() == 8) {
            return;
        }
        // A balance change of type 12 for this order means the withdrawal was already settled, so
        // the notice is dropped.
        BallBalanceChange byOrderId = ballBalanceChangeService.findByPlayerOrderId(12,
                withdrawal.getOrderNo(), withdrawal.getPlayerId());
        if (byOrderId != null) {
            return;
        }
        BallPayBehalf ballPayBehalf =
                payBehalfService.findById(withdrawal.getBehalfId());
        if (ballPayBehalf.getPayType2() != 36) {
            apiLog.info("MGM代付订单支付与回调不匹配{}", withdrawal);
            return;
        }
        // Here the whitelist is checked before the signature, the reverse of the order in
        // payCallBack.
        if (ballPayBehalf != null && !StringUtils.isBlank(ballPayBehalf.getWhiteIp())
                && !"null".equals(ballPayBehalf.getWhiteIp())) {
            if (!ballPayBehalf.getWhiteIp().contains(payNotice.getExtInfo())) {
                apiLog.info("MGM代付请求IP限制:{}", payNotice.getExtInfo());
                return;
            }
        }
        //签名验证
        Map<String, Object> payMap = new HashMap<>();
        payMap.put("currency", payNotice.getCurrency());
        payMap.put("country", payNotice.getCountry());
        payMap.put("order_id", payNotice.getOrder_id());
        payMap.put("settlement_id", payNotice.getSettlement_id());
        payMap.put("amount", payNotice.getAmount());
        payMap.put("timestamp", payNotice.getTimestamp());
        payMap.put("status", payNotice.getStatus());
        payMap.put("status_code", payNotice.getStatus_code());
        payMap.put("status_detail", payNotice.getStatus_detail());
        String s = SignUtil.sortData(payMap);
        String sign = PasswordUtil.genMd5(s + "&key=" + ballPayBehalf.getPaymentKey());
        if (!sign.equalsIgnoreCase(payNotice.getSignature())) {
            apiLog.info("MGM代付回调:签名失败", payNotice);
            return;
        }
        // Same per-order Redis guard as the deposit callbacks, with the same prefix; deposit and
        // withdrawal orders share it only if their order ids match.
        String key = "player_pay_callback:" + payNotice.getOrder_id();
        long expire = redisUtil.getExpire(key);
        if (expire >= -1L) {
            if (expire == -1L) {
                redisUtil.expire(key, 3L);
            }
            return;
        }
        long incr = redisUtil.incr(key, 1L);
        redisUtil.expire(key, 5L);
        if (incr > 1L) {
            return;
        }
        // The status 4 check reads the withdrawal loaded at the start of the method, before the
        // Redis key was taken.
        if (withdrawal.getStatus() == 4) {
            apiLog.info("MGM代付回调:重复回调");
            return;
        }
        // A partial edit holds only the id and the changed fields; oker is set to "sys" and
        // behalfNo to the gateway's settlement_id.
        BallLoggerWithdrawal edit = BallLoggerWithdrawal.builder().id(withdrawal.getId()).build();
        edit.setOker("sys");
        edit.setUpdatedAt(System.currentTimeMillis());
        if (payNotice.getStatus_code() == 100) {
            edit.setStatus(4);
        } else {
            edit.setStatus(6);
        }
        edit.setBehalfNo(payNotice.getSettlement_id());
        Boolean res = loggerWithdrawalService.edit(edit);
        // BallPayBehalfServiceImpl.onWithdrawalSuccess runs only when the edit succeeded and the
        // new status is 4; with status 6 the outcome is only recorded.
        if (res && edit.getStatus() == 4) {
            BallPlayer player = basePlayerService.findById(withdrawal.getPlayerId());
            BallPayBehalfServiceImpl.onWithdrawalSuccess(withdrawal, player, ballPlayerService,
                    ballBalanceChangeService, bankCardService, basePlayerService, ballPlayerReportService);
        }
    }
}
