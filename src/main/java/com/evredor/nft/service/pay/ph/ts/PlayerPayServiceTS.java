/*
 * Connects the platform to one payment gateway that settles in PHP. It requests hosted pay-page
 * URLs for deposits, submits payout requests for withdrawals, and processes the gateway's
 * asynchronous notices for both. Outgoing requests and incoming notices share one signing scheme:
 * the fields go into a map, SignUtil.sortData serializes it, "&key=" plus the configured payment
 * key is appended, and the result is MD5-hashed. Deposit notices are routed by order-number prefix
 * to either the ordinary recharge log or the safe recharge log. All three notice handlers use one
 * Redis key per order number as a short-lived lock, alongside database checks for an existing
 * balance change, so repeated notices do not settle an order twice.
 */
package com.evredor.nft.service.pay.ph.ts;

import com.evredor.nft.bean.dao.BallBalanceChange;
import com.evredor.nft.bean.dao.BallBank;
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
import com.evredor.nft.service.pay.india.eso.EsoResponse;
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
import com.evredor.nft.utils.cha.SignUtil;
import com.evredor.nft.utils.pay.WowiSignUtil;
import com.evredor.nft.ws.WebSocketManager;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.client.ResourceAccessException;

/**
 * A Spring singleton with no mutable state of its own; coordination between concurrent callbacks
 * for the same order goes through Redis and the stored order records.
 */
@Service
public class PlayerPayServiceTS {


    /**
     * A named logger shared by all gateway request and callback traces below, so they go to the
     * API_LOG logger rather than a per-class one.
     */
    private Logger apiLog = LoggerFactory.getLogger("API_LOG");

    @Resource
    IBallVipService vipService;

    @Autowired
    PlayerServiceImpl playerService;

    /**
     * Holds the per-order callback keys that serve as a lock of a few seconds in the three notice
     * handlers.
     */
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
    /**
     * Supplies the server base URL prepended to every notify callback path, and the API switch
     * checked by getPayUrlSafe.
     */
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
     * Builds the recharge record from the player, amount and payment channel, then asks the
     * gateway for a pay page. Only when a URL comes back is the record passed to
     * rechargeEditSuperName with that URL attached, and the URL returned under "UrlAddress". A
     * failed request returns code 103, and the built record is never handed on.
     */
    public BaseResponse getPayUrl(BallPlayer currentUser, Double money, String orderId, BallPaymentManagement payType) {
        BallLoggerRecharge build = PlayerServiceImpl.getBallLoggerRecharge(currentUser, money, orderId, payType);
        // The amount sent is money.intValue(), so fractions are dropped before signing: 150.75
        // becomes "150", which requestPayUrl then reformats.
        String payUrl = requestPayUrl(payType, PayParamDtoTnz.builder().orderNo(orderId).amount(String.valueOf(money.intValue())).build());
        if (StringUtils.isBlank(payUrl)) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "rechargeUrlError"));
        }
        Map map = new HashMap<>();
        map.put("UrlAddress", payUrl);
        build.setPayUrl(map);
        playerService.rechargeEditSuperName(currentUser, build);
        return BaseResponse.successWithData(map);
    }

    /**
     * The same flow for the safe recharge log. When the API switch is set to any value,
     * WowiSignUtil.testRecharge is consulted first, and a non-null response from it is returned
     * as-is without contacting the gateway. Otherwise the record is inserted only after a URL is
     * obtained, and success is reported only if the insert left an id on the record.
     */
    public BaseResponse getPayUrlSafe(BallPlayer currentUser, Double money, String orderId, BallPaymentManagement payType) {
        BallLoggerSafeRecharge build = PlayerServiceImpl.getBallLoggerRechargeSafe(currentUser, money, orderId, payType);
        if(someConfig.getApiSwitch()!=null) {
            BaseResponse map = WowiSignUtil.testRecharge(build,loggerSafeRechargeService);
            if(map!=null) {
                return map;
            }
        }
        String payUrl = requestPayUrl(payType, PayParamDtoTnz.builder().orderNo(orderId).amount(String.valueOf(money.intValue())).build());
        if (StringUtils.isBlank(payUrl)) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "rechargeUrlError"));
        }
        Map map = new HashMap<>();
        map.put("UrlAddress", payUrl);
        build.setPayUrl(map);
        loggerSafeRechargeService.insert(build);
        if (build.getId() != null) {
            return BaseResponse.successWithData(map);
        }
        return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "rechargeUrlError"));
    }

    /**
     * Signs a deposit order, posts it to the channel's server URL and returns the pay-page URL.
     * Any failure returns an empty string: a non-zero gateway code, a blank payUrl, an unparsable
     * response or any thrown exception. Callers treat blank as failure, and this method never
     * throws.
     */
    public String requestPayUrl(BallPaymentManagement paymentManagement, PayParamDtoTnz payParam) {
        String url = paymentManagement.getUstdServer();
        try {
            Map<String, Object> payMap = new HashMap<>();

            // The amount string is parsed back to a double and passed through
            // BigDecimalUtil.format2. The resulting string is both signed and posted, so the two
            // always agree.
            String mul = BigDecimalUtil.format2(Double.parseDouble(payParam.getAmount()));

            payMap.put("appID", paymentManagement.getMerchantNo());
            payMap.put("mchOrderNo", payParam.getOrderNo());
            // The notify URL is a plain concatenation of the base URL and the channel's callback
            // path, with no separator added between them.
            payMap.put("notifyUrl", someConfig.getServerUrl() + paymentManagement.getUstdCallback());
            payMap.put("backUrl", paymentManagement.getReturnUrl());
            payMap.put("amount", mul);
            payMap.put("ccy", "PHP");
            payMap.put("code", paymentManagement.getPaymentCode());

            // The sign is computed over every other field and only then put into the map, so it is
            // posted with them but is not part of its own input.
            String s = SignUtil.sortData(payMap);
            String sign = PasswordUtil.genMd5(s + "&key=" + paymentManagement.getPaymentKey());
            payMap.put("sign", sign);

            apiLog.info("TS请求支付数据：{},签名串:{}", payMap, sign);

            String response = HttpUtil.doPost(url, null, JsonUtil.toJson(payMap));

            apiLog.info("TS请求支付地址:{}", response);

            EsoResponse payCallBackDto = JsonUtil.fromJson(response, EsoResponse.class);

            // Any code other than 0 counts as a rejection, and no URL is read from the data.
            if (payCallBackDto.getCode() != 0) {
                return "";
            }
            Map<String, String> payUrl = payCallBackDto.getData();

            if (StringUtils.isBlank(payUrl.get("payUrl"))) {
                return "";
            }

            return payUrl.get("payUrl");

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

    }

    /**
     * Handles a deposit notice and returns the text sent back to the gateway. Only status "1"
     * proceeds, and "SATS"-prefixed orders go to safeRecharge. The following are acknowledged
     * without crediting: unknown orders, orders that already have a balance change, concurrent
     * duplicates held off by the Redis key, channels whose payType is not 35, bad signatures,
     * disallowed extInfo, and orders already in status 2 or 3. Any exception returns "fail"; every
     * rejection returns "OK" or "success", never "fail".
     */
    public String payCallBack(PayCallbackTS payCallBackDto) {
        apiLog.info("TS支付回调：{}:{}", payCallBackDto);
        try {
            if (!payCallBackDto.getStatus().equals("1")) {
                return "OK";
            }
            // Routing by prefix comes before any lookup, because safe recharge orders live in a
            // different log that loggerRechargeService would not search.
            if (payCallBackDto.getMchOrderNo().startsWith("SATS")) {
                return safeRecharge(payCallBackDto);
            }

            BallLoggerRecharge payOrder = loggerRechargeService.findByOrderNo(payCallBackDto.getMchOrderNo());
            if (payOrder == null) {
                apiLog.info("TS无法找到支付订单");
                return "OK";
            }

            // The balance-change type depends on the order's type: 1 stays 1, and any other type
            // uses 11. An existing row for this order and player means the order was already
            // credited.
            BallBalanceChange byOrderId = ballBalanceChangeService.findByPlayerOrderId(payOrder.getType() == 1 ? 1 : 11, payOrder.getOrderNo(), payOrder.getPlayerId());
            if (byOrderId != null) {
                return "OK";
            }

            // Per-order lock. A ttl of -1 or above means the key already exists, so this notice
            // stops. A ttl of exactly -1 means the key has no expiry, so 3 seconds is set to keep
            // it from blocking the order indefinitely. Otherwise the key is incremented and given
            // 5 seconds, and only the caller that got 1 goes on; a second notice within that
            // window sees a positive ttl and stops.
            String key = "player_pay_callback:" + payCallBackDto.getMchOrderNo();
            long ttl = redisUtil.getExpire(key);
            if (ttl >= -1L) {
                if (ttl == -1L) {
                    redisUtil.expire(key, 3);
                }
                return "OK";
            }
            long incr = redisUtil.incr(key, 1L);
            redisUtil.expire(key, 5);
            if (incr > 1L) {
                return "OK";
            }

            // The channel is loaded from the order's own payId rather than from the notice, so the
            // signature is checked with the key of the channel the order was created on.
            BallPaymentManagement paymentManagement = paymentManagementService.findById(payOrder.getPayId());

            // A channel of another payType means this notice does not belong to this handler's
            // channel. It is answered with "success" and not processed.
            if (paymentManagement.getPayType() != 35) {
                apiLog.info("TS订单支付与回调不匹配{}", payOrder);
                return "success";
            }

            // The notice is re-signed from six of its fields with the channel key and compared
            // with its sign. extInfo and the sign itself are not part of the input.
            Map<String, Object> payMap = new HashMap<>();

            payMap.put("appID", payCallBackDto.getAppID());
            payMap.put("mchOrderNo", payCallBackDto.getMchOrderNo());
            payMap.put("ptOrderNo", payCallBackDto.getPtOrderNo());
            payMap.put("amount", payCallBackDto.getAmount());
            payMap.put("status", payCallBackDto.getStatus());
            payMap.put("mark", payCallBackDto.getMark());

            String s = SignUtil.sortData(payMap);
            String sign = PasswordUtil.genMd5(s + "&key=" + paymentManagement.getPaymentKey());
            if (!sign.equals(payCallBackDto.getSign())) {
                apiLog.info("TS支付回调:签名失败", payCallBackDto);
                return "success";
            }

            // When the channel has a whitelist (not blank and not the literal text "null"), the
            // notice's extInfo must appear as a substring of it. A blank whitelist skips the
            // check.
            if (!StringUtils.isBlank(paymentManagement.getWhiteIp()) && !"null".equals(paymentManagement.getWhiteIp())) {
                if (!paymentManagement.getWhiteIp().contains(payCallBackDto.getExtInfo())) {
                    return "OK";
                }
            }

            // Status 2 is what this method writes below, so a notice arriving after settlement
            // stops here even when the balance-change check above found nothing.
            if (payOrder.getStatus() == 2 || payOrder.getStatus() == 3) {
                return "OK";
            }

            // The gateway amount is a decimal string. It is scaled by PLAYER_MONEY_UNIT into the
            // stored integer unit, and longValue truncates any remainder. The credited amount
            // comes from the notice, not from the amount the order was created with.
            Double mul = BigDecimalUtil.mul(Double.parseDouble(payCallBackDto.getAmount()), BigDecimalUtil.PLAYER_MONEY_UNIT.longValue());

            // The edit carries only the id, status 2 and the scaled real amount. Its result and
            // the scaled amount are then handed to onIndSuccess together with the original order.
            BallLoggerRecharge edit = BallLoggerRecharge.builder().id(payOrder.getId()).status(2).moneyReal(mul.longValue()).build();
            boolean editRes = loggerRechargeService.edit(edit);

            PlayerPayServiceImpl.onIndSuccess(payOrder, paymentManagement, mul, edit, editRes, systemConfigService, loggerRechargeService, webSocketManager, apiLog);

            return "OK";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "fail";
    }

    /**
     * The safe-recharge counterpart of payCallBack, reached only for "SATS" orders with status
     * "1". It uses the safe change log (type 1) for the already-credited check, plus the same
     * Redis key scheme, channel type, signature, whitelist and status checks. Instead of writing a
     * status itself, it stores the notice's amount in moneyParam and passes the order to editRe.
     * Exceptions propagate to payCallBack, which returns "fail".
     */
    private String safeRecharge(PayCallbackTS payCallBackDto) throws Exception {

        BallLoggerSafeRecharge payOrder = loggerSafeRechargeService.findByOrderNo(payCallBackDto.getMchOrderNo());
        if (payOrder == null) {
            apiLog.info("TS无法找到支付订单");
            return "OK";
        }

        BallSafeChange byOrderId = safeChangeService.findByPlayerOrderId(1, payOrder.getOrderNo(), payOrder.getPlayerId());
        if (byOrderId != null) {
            return "OK";
        }
        String key = "player_pay_callback:" + payCallBackDto.getMchOrderNo();
        long ttl = redisUtil.getExpire(key);
        if (ttl >= -1L) {
            if (ttl == -1L) {
                redisUtil.expire(key, 3);
            }
            return "OK";
        }
        long incr = redisUtil.incr(key, 1L);
        redisUtil.expire(key, 5);
        if (incr > 1L) {
            return "OK";
        }
        BallPaymentManagement paymentManagement = paymentManagementService.findById(payOrder.getPayId());

        if (paymentManagement.getPayType() != 35) {
            apiLog.info("TS订单支付与回调不匹配{}", payOrder);
            return "success";
        }

        Map<String, Object> payMap = new HashMap<>();

        payMap.put("appID", payCallBackDto.getAppID());
        payMap.put("mchOrderNo", payCallBackDto.getMchOrderNo());
        payMap.put("ptOrderNo", payCallBackDto.getPtOrderNo());
        payMap.put("amount", payCallBackDto.getAmount());
        payMap.put("status", payCallBackDto.getStatus());
        payMap.put("mark", payCallBackDto.getMark());

        String s = SignUtil.sortData(payMap);
        String sign = PasswordUtil.genMd5(s + "&key=" + paymentManagement.getPaymentKey());
        if (!sign.equals(payCallBackDto.getSign())) {
            apiLog.info("TS支付回调:签名失败", payCallBackDto);
            return "success";
        }

        if (!StringUtils.isBlank(paymentManagement.getWhiteIp()) && !"null".equals(paymentManagement.getWhiteIp())) {
            if (!paymentManagement.getWhiteIp().contains(payCallBackDto.getExtInfo())) {
                return "OK";
            }
        }

        if (payOrder.getStatus() == 2 || payOrder.getStatus() == 3) {
            return "OK";
        }
        // The amount is kept as the gateway's decimal string, unscaled. payCallBack, by contrast,
        // multiplies by PLAYER_MONEY_UNIT before writing.
        payOrder.setMoneyParam(payCallBackDto.getAmount());
        loggerSafeRechargeService.editRe(payOrder);
        return "OK";
    }

    //代付请求
    public BaseResponse behalfRequest(BallPayBehalf ballPayBehalf, BallLoggerWithdrawal withdrawal, BallBankCard bankCard, Map<String, Object> behalfMap) {
        // Submits a payout for a withdrawal to the behalf channel. behalfMap is an out-parameter
        // owned by the caller: "res" receives the raw reply or the exception message, and
        // "timeout" is set to 1 only on connection or socket timeouts.
        String url = ballPayBehalf.getServerUrl();
        String failMessage = null;
        try {

            // usdtMoney is held in player money units, so it is divided by PLAYER_MONEY_UNIT and
            // formatted before sending. The original value is written back unchanged on success.
            String div = BigDecimalUtil.format2(BigDecimalUtil.div(withdrawal.getUsdtMoney().longValue(), BigDecimalUtil.PLAYER_MONEY_UNIT.longValue()));

            Map<String, Object> payMap = new HashMap<>();
            payMap.put("appID", ballPayBehalf.getMerchantNo());
            payMap.put("mchOrderNo", withdrawal.getOrderNo());
            payMap.put("amount", div);
            payMap.put("notifyUrl", someConfig.getServerUrl() + ballPayBehalf.getLocalCallback());
            payMap.put("ccy", "PHP");
            payMap.put("accountName", bankCard.getCardName());
            payMap.put("accountNo", bankCard.getCardNumber());
            // An areaType of -1 marks the card as a wallet. The city field carries the wallet
            // name, matched case-insensitively, and only gcash and maya map to a code. Any other
            // wallet fails before a request is sent, and a null city throws into the generic
            // handler below.
            if (bankCard.getAreaType() != null && bankCard.getAreaType() == -1) {
                switch (bankCard.getCity().toLowerCase()) {
                    case "gcash":
                        payMap.put("code", "12101");
                        break;
                    case "maya":
                        payMap.put("code", "12102");
                        break;
                    default:
                        return BaseResponse.failedWithMsg(bankCard.getCity() + " Wallet can't be behalf");
                }
            } else {
                // Bank cards are matched by bank name within the payout channel's area, and the
                // first match's code is sent as accCode. With no match the field is omitted and
                // the request still goes out.
                Long areaId = ballPayBehalf.getAreaId();
                List<BallBank> banks = ballBankService.findByName(areaId, bankCard.getBankName());
                if (banks != null && !banks.isEmpty()) {
                    BallBank bank = banks.get(0);
                    payMap.put("accCode", bank.getBankCode());
                }
            }

            String s = SignUtil.sortData(payMap);
            String sign = PasswordUtil.genMd5(s + "&key=" + ballPayBehalf.getPaymentKey());
            payMap.put("sign", sign);

            apiLog.info("TS请求代付数据：{},签名:{}", payMap, sign);

            String response = HttpUtil.doPost(url, null, JsonUtil.toJson(payMap));

            apiLog.info("TS请求代付:{}:{}", response, withdrawal.getOrderNo());

            // The raw reply is recorded before parsing, so the caller has it even if parsing
            // fails.
            behalfMap.put("res", response);

            EsoResponse payCallBackDto = JsonUtil.fromJson(response, EsoResponse.class);

            // Code 0 means the gateway accepted the payout. The withdrawal moves to status 5 with
            // this channel and the request time recorded, and behalfCallBack later moves it to 4
            // or 6.
            if (payCallBackDto.getCode() == 0) {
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
            // On rejection only remarkFail changes, so the withdrawal keeps its previous status.
            // The gateway message is stored, and the whole response object is echoed to the
            // caller.
            loggerWithdrawalService.edit(BallLoggerWithdrawal.builder().id(withdrawal.getId()).remarkFail(String.valueOf(payCallBackDto.getMsg())).build());

            return BaseResponse.failedWithMsg(String.valueOf(payCallBackDto));

        } catch (ResourceAccessException ex) {
            // Timeouts write no remarkFail, unlike other errors. The caller can tell a timeout
            // from a failure only through the timeout entry in behalfMap.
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
            // The message is cut to at most 250 characters before being stored as remarkFail; a
            // null message is stored as null.
            failMessage = failMessage != null && failMessage.length() > 250 ? failMessage.substring(0, 250) : failMessage;
            loggerWithdrawalService.edit(BallLoggerWithdrawal.builder().id(withdrawal.getId()).remarkFail(failMessage).build());
        }
        // Reached only through the catch blocks. failMessage can still be null here, which gives
        // "error[null]".
        return BaseResponse.failedWithMsg("error[" + failMessage + "]");
    }

    //代付回调
    public void behalfCallBack(PayCallbackTS payNotice) {
        // Handles a payout notice. Status "0" is ignored. Notices are dropped silently for unknown
        // withdrawals, withdrawals in status 8, withdrawals that already have a type 12 balance
        // change, channels whose payType2 is not 35, disallowed extInfo and bad signatures. Any
        // status other than "0" and "1" is treated as a failed payout and moves the withdrawal to
        // 6. Nothing is returned, so every rejection looks the same to the gateway.
        apiLog.info("TS代付回调:{}:{}", payNotice);
        if (payNotice.getStatus().equals("0")) {
            return;
        }
        BallLoggerWithdrawal withdrawal = loggerWithdrawalService.findByOrderNo(payNotice.getMchOrderNo());
        if (withdrawal == null) {
            return;
        }
        if (withdrawal.getStatus() == 8) {
            return;
        }
        BallBalanceChange byOrderId = ballBalanceChangeService.findByPlayerOrderId(12, withdrawal.getOrderNo(), withdrawal.getPlayerId());
        if (byOrderId != null) {
            return;
        }
        BallPayBehalf ballPayBehalf = payBehalfService.findById(withdrawal.getBehalfId());
        if (ballPayBehalf.getPayType2()!=35) {
            apiLog.info("TS代付订单支付与回调不匹配{}", withdrawal);
            return;
        }
        if (ballPayBehalf != null && !StringUtils.isBlank(ballPayBehalf.getWhiteIp()) && !"null".equals(ballPayBehalf.getWhiteIp())) {
            if (!ballPayBehalf.getWhiteIp().contains(payNotice.getExtInfo())) {
                apiLog.info("TS代付请求IP限制:{}", payNotice.getExtInfo());
                return;
            }
        }
        // Payout notices are signed over seven fields: the six used for deposits plus fee.
        Map<String, Object> payMap = new HashMap<>();
        payMap.put("appID", payNotice.getAppID());
        payMap.put("mchOrderNo", payNotice.getMchOrderNo());
        payMap.put("ptOrderNo", payNotice.getPtOrderNo());
        payMap.put("amount", payNotice.getAmount());
        payMap.put("status", payNotice.getStatus());
        payMap.put("mark", payNotice.getMark());
        payMap.put("fee", payNotice.getFee());
        String s = SignUtil.sortData(payMap);
        String sign = PasswordUtil.genMd5(s + "&key=" + ballPayBehalf.getPaymentKey());
        if (!sign.equals(payNotice.getSign())) {
            apiLog.info("TS代付回调:签名失败", payNotice);
            return;
        }
        // Here the Redis key is taken only after the signature and whitelist checks, so a rejected
        // notice never creates it. It shares the player_pay_callback prefix with deposit notices
        // and is keyed by order number alone.
        String key = "player_pay_callback:" + payNotice.getMchOrderNo();
        long ttl = redisUtil.getExpire(key);
        if (ttl >= -1L) {
            if (ttl == -1L) {
                redisUtil.expire(key, 3);
            }
            return;
        }
        long incr = redisUtil.incr(key, 1L);
        redisUtil.expire(key, 5);
        if (incr > 1L) {
            return;
        }
        // Status 4 is what a successful notice writes below, so this catches a repeat that arrives
        // after the lock has expired.
        if (withdrawal.getStatus() == 4) {
            apiLog.info("TS代付回调:重复回调");
            return;
        }
        // The edit is built from the id alone and marked as done by "sys". ptOrderNo is stored as
        // behalfNo whatever the outcome.
        BallLoggerWithdrawal edit = BallLoggerWithdrawal.builder().id(withdrawal.getId()).build();
        edit.setOker("sys");
        edit.setUpdatedAt(System.currentTimeMillis());
        if (payNotice.getStatus().equals("1")) {
            edit.setStatus(4);
        } else {
            edit.setStatus(6);
        }
        edit.setBehalfNo(payNotice.getPtOrderNo());
        Boolean res = loggerWithdrawalService.edit(edit);
        // onWithdrawalSuccess runs only when both the status edit and the payout succeeded; a
        // failed payout (status 6) gets no further handling here.
        if (res && edit.getStatus() == 4) {
            BallPlayer player = basePlayerService.findById(withdrawal.getPlayerId());
            BallPayBehalfServiceImpl.onWithdrawalSuccess(withdrawal, player, ballPlayerService, ballBalanceChangeService, bankCardService, basePlayerService, ballPlayerReportService);
        }
    }
}
