/*
 * Connects the player wallet to one external payment gateway for deposits and payouts. getPayUrl
 * and getPayUrlSafe build a recharge record, call requestPayUrl for a signed cashier link, and
 * store the record with that link. payCallBack later verifies the gateway's deposit notice and
 * credits the order, sending order numbers that start with SAIMM to the safe-box flow in
 * safeRecharge. behalfRequest submits a signed payout for a withdrawal, and behalfCallBack settles
 * it when the result notice arrives. All the callbacks share one Redis lock key per order number,
 * and every request, reply and notice is written to the API_LOG logger.
 */
package com.evredor.nft.service.pay.india.m;

import com.evredor.nft.bean.dao.BallBalanceChange;
import com.evredor.nft.bean.dao.BallBankCard;
import com.evredor.nft.bean.dao.BallLoggerRecharge;
import com.evredor.nft.bean.dao.BallLoggerSafeRecharge;
import com.evredor.nft.bean.dao.BallLoggerWithdrawal;
import com.evredor.nft.bean.dao.BallPayBehalf;
import com.evredor.nft.bean.dao.BallPaymentManagement;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dao.BallSafeChange;
import com.evredor.nft.bean.dto.api.PayCallBackDtoFast;
import com.evredor.nft.bean.dto.api.PayParamBackDtoFast;
import com.evredor.nft.bean.dto.api.PayParamDtoFast;
import com.evredor.nft.bean.dto.resp.BaseResponse;
import com.evredor.nft.config.SomeConfig;
import com.evredor.nft.service.admin.BallAdminService;
import com.evredor.nft.service.admin.IApiService;
import com.evredor.nft.service.admin.IBallBalanceChangeService;
import com.evredor.nft.service.admin.IBallBankCardService;
import com.evredor.nft.service.admin.IBallBankService;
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
import com.evredor.nft.service.safe.IBallLoggerSafeRechargeService;
import com.evredor.nft.service.safe.IBallSafeChangeService;
import com.evredor.nft.utils.BigDecimalUtil;
import com.evredor.nft.utils.HttpUtil;
import com.evredor.nft.utils.JsonUtil;
import com.evredor.nft.utils.MapUtil;
import com.evredor.nft.utils.PasswordUtil;
import com.evredor.nft.utils.RedisUtil;
import com.evredor.nft.utils.ResponseMessageUtil;
import com.evredor.nft.utils.cha.SignUtil;
import com.evredor.nft.utils.pay.WowiSignUtil;
import com.evredor.nft.ws.WebSocketManager;

import java.net.SocketTimeoutException;
import java.text.MessageFormat;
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
public class PlayerPayServiceImplM implements IPlayerPayServiceM {

    @Autowired
    private static IApiService apiService;
    @Autowired
    private static BallAdminService adminService;
    /**
     * Named logger "API_LOG" receives every outgoing request, gateway reply and callback notice
     * handled in this class.
     */
    private Logger apiLog = LoggerFactory.getLogger("API_LOG");
    @Autowired
    PlayerServiceImpl playerService;
    /**
     * Holds the short-lived per-order lock keys "player_pay_callback:<orderNo>" used by
     * payCallBack, safeRecharge and behalfCallBack, so deposit and payout notices with the same
     * order number contend for the same key.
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
     * Supplies the server base URL that is prefixed to each channel's callback path to form
     * notifyUrl, and the apiSwitch flag read by getPayUrlSafe.
     */
    @Resource
    private SomeConfig someConfig;
    @Autowired
    private IBallLoggerWithdrawalService loggerWithdrawalService;
    @Autowired
    private IBallPayBehalfService payBehalfService;
    @Autowired
    IBallPlayerService ballPlayerService;


    /**
     * Builds the recharge record first, but hands it to playerService.rechargeEditSuperName only
     * after the gateway returns a non-blank URL; a failed request answers code 103 without that
     * call. The money is sent as Double.toString, so 100 becomes "100.0". The returned map holds
     * the link under "UrlAddress" and is the same map attached to the record.
     */
    @Override
    public BaseResponse getPayUrl(BallPlayer currentUser, Double money, String orderId, BallPaymentManagement payType, String version) {
        BallLoggerRecharge build = PlayerServiceImpl.getBallLoggerRecharge(currentUser, money, orderId, payType);
        String payUrl = requestPayUrl(payType, PayParamDtoFast.builder().orderNo(orderId).amount(money.toString()).username(currentUser.getUsername()).build(), version);
        if (StringUtils.isBlank(payUrl)) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "rechargeUrlError"));
        }
        Map map = new HashMap();
        map.put("UrlAddress", payUrl);
        build.setPayUrl(map);
        playerService.rechargeEditSuperName(currentUser, build);
        return BaseResponse.successWithData(map);
    }

    /**
     * Posts a JSON order to the channel's ustdServer and returns the cashier URL, or an empty
     * string when the reply code is not "0" or anything throws; both callers treat a blank result
     * as failure.
     */
    @Override
    public String requestPayUrl(BallPaymentManagement paymentManagement, PayParamDtoFast payParam, String version) {
        String url = paymentManagement.getUstdServer();
        try {
            Map<String, Object> payMap = new HashMap<>();
            payMap.put("amount", payParam.getAmount()); // 订单金额
            payMap.put("ext", "ext"); // 扩展字段
            payMap.put("merchantNo", paymentManagement.getMerchantNo()); // 商户号
            payMap.put("notifyUrl", someConfig.getServerUrl() + paymentManagement.getUstdCallback()); // 异步回调地址
            payMap.put("orderNo", payParam.getOrderNo()); // 商户订单号
            payMap.put("type", paymentManagement.getPaymentCode()); // 支付类型 代号
            payMap.put("userName", payParam.getUsername()); // 支付用户名
            payMap.put("version", version); // 接口版本
            // The signing string lists the same fields as payMap in alphabetical key order, with
            // ext fixed to "ext", version spliced into the pattern rather than passed as an
            // argument, and the channel paymentKey appended as key; its uppercase MD5 becomes
            // sign. A field changed in payMap must be changed here too or the two no longer agree.
            String signStr = MessageFormat.format("amount={0}&ext=ext&merchantNo={1}&notifyUrl={2}&orderNo={3}&type={4}&userName={5}&version=" + version + "&key={6}",
                    payParam.getAmount(), paymentManagement.getMerchantNo(), someConfig.getServerUrl() + paymentManagement.getUstdCallback(),
                    payParam.getOrderNo(), paymentManagement.getPaymentCode(), payParam.getUsername(), paymentManagement.getPaymentKey());
            payMap.put("sign", PasswordUtil.genMd5(signStr).toUpperCase());
            apiLog.info("MPAY请求支付数据：{}", payMap);
            String response = HttpUtil.doPost(url, null, JsonUtil.toJson(payMap));
            apiLog.info("MPAY请求支付地址:{}", response);
            PayParamBackDtoFast payCallBackDto = JsonUtil.fromJson(response, PayParamBackDtoFast.class);
            // Only code "0" counts as success; any other code returns an empty string even if the
            // reply carried a URL.
            if (!"0".equals(payCallBackDto.getCode())) {
                return "";
            }
            return payCallBackDto.getUrl();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Handles a deposit notice and returns the text for the gateway: "success" for every credited
     * or deliberately ignored notice, "fail" only when an exception is caught. Checks run in a
     * fixed order (status, order lookup, existing balance change, Redis lock, channel type,
     * signature, IP list, order status), and only a notice passing all of them credits the order.
     */
    @Override
    public String payCallBack(PayCallBackDtoFast payCallBackDto, int country) {
        apiLog.info("MPAY支付回调：{}", payCallBackDto);
        try {
            // Only status "1" is processed; any other status is acknowledged without touching the
            // order.
            if (!"1".equals(payCallBackDto.getStatus())) {
                return "success";
            }
            // Order numbers prefixed SAIMM belong to the safe-box recharge table and are handled
            // entirely by safeRecharge.
            if (payCallBackDto.getOrderNo().startsWith("SAIMM")) {
                return safeRecharge(payCallBackDto);
            }
            //充值订单
            BallLoggerRecharge payOrder = loggerRechargeService.findByOrderNo(payCallBackDto.getOrderNo());
            if (payOrder == null) {
                apiLog.info("MPAY无法找到支付订单");
                return "success";
            }
            //支付记录
            BallBalanceChange byOrderId = ballBalanceChangeService.findByPlayerOrderId(payOrder.getType() == 1 ? 1 : 11, payOrder.getOrderNo(), payOrder.getPlayerId());
            if (byOrderId != null) {
                return "success";
            }
            String key = "player_pay_callback:" + payCallBackDto.getOrderNo();
            // The TTL of the lock key decides entry: any value of -1 or more is taken as a
            // callback already in progress and the notice is dropped; a key found with no expiry
            // (-1) is given 3 seconds so it cannot block later notices indefinitely.
            long o = redisUtil.getExpire(key);
            if (o >= -1) {
                if (o == -1) {
                    redisUtil.expire(key, 3);
                }
                return "success";
            }
            // Two notices can pass the TTL check at the same moment; the increment lets only the
            // one that receives 1 continue, and the 5-second expiry releases the key afterwards.
            long incr = redisUtil.incr(key, 1);
            redisUtil.expire(key, 5);
            if (incr > 1) {
                return "success";
            }
            //支付渠道
            BallPaymentManagement paymentManagement = paymentManagementService.findById(payOrder.getPayId());
            // Only channels with pay type 11 are settled by this class; an order created on
            // another channel is logged and acknowledged.
            if (paymentManagement.getPayType() != 11) {
                apiLog.info("MPAY订单支付与回调不匹配{}", payOrder);
                return "success";
            }
            // The signed fields are the notice's own values except ext, which is always the
            // literal "ext"; they go through SignUtil.sortData, "&key=" plus the channel key is
            // appended, and the uppercase MD5 must equal the notice's sign.
            Map<String, Object> data = new HashMap<>();
            data.put("merchantNo", payCallBackDto.getMerchantNo());
            data.put("orderNo", payCallBackDto.getOrderNo());
            data.put("amount", payCallBackDto.getAmount());
            data.put("realAmount", payCallBackDto.getRealAmount());
            data.put("status", payCallBackDto.getStatus());
            data.put("msg", payCallBackDto.getMsg());
            data.put("ext", "ext");
            data.put("version", payCallBackDto.getVersion());
            data.put("startTime", payCallBackDto.getStartTime());
            data.put("finishPayTime", payCallBackDto.getFinishPayTime());
            data.put("platformOrderNo", payCallBackDto.getPlatformOrderNo());
            data.put("replacementOrderNo", payCallBackDto.getReplacementOrderNo());
            String s1 = SignUtil.sortData(data);
            s1 += "&key=" + paymentManagement.getPaymentKey();
            String s = PasswordUtil.genMd5(s1).toUpperCase();
            if (!s.equals(payCallBackDto.getSign())) {
                apiLog.info("MPAY支付回调:签名失败", payCallBackDto);
                return "success";
            }
            // When the channel's whiteIp is neither blank nor the text "null", the notice's ext
            // value must occur in it as a substring, otherwise the notice is dropped.
            if (!StringUtils.isBlank(paymentManagement.getWhiteIp()) && !"null".equals(paymentManagement.getWhiteIp()) && !paymentManagement.getWhiteIp().contains(payCallBackDto.getExt())) {
                return "success";
            }
            // Status 2 is the value written below on success, so an order already at 2 or 3 is not
            // credited again.
            if (payOrder.getStatus() == 2 || payOrder.getStatus() == 3) {
                return "success";
            }
            // The credited amount is amount when country is 2 and realAmount otherwise, multiplied
            // by PLAYER_MONEY_UNIT to get stored units; for example "500" with a unit of U stores
            // 500·U in moneyReal.
            Double mul = BigDecimalUtil.mul(Double.parseDouble(country == 2 ? payCallBackDto.getAmount() : payCallBackDto.getRealAmount()), BigDecimalUtil.PLAYER_MONEY_UNIT.longValue());
            BallLoggerRecharge edit = BallLoggerRecharge.builder().id(payOrder.getId()).status(2).moneyReal(mul.longValue()).build();
            boolean editRes = loggerRechargeService.edit(edit);
            // onIndSuccess receives both the edit and whether it succeeded, so the follow-up work
            // after marking status 2 is decided there.
            PlayerPayServiceImpl.onIndSuccess(payOrder, paymentManagement, mul, edit, editRes, systemConfigService, loggerRechargeService, webSocketManager, apiLog);
            return "success";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "fail";
    }

    /**
     * Applies the same checks as payCallBack to SAIMM orders against the safe-box tables (safe
     * change type 1, the same lock key, pay type 11, signature, IP list, status 2 or 3), then
     * copies realAmount into moneyParam and passes the order to editRe. It returns "fail" from
     * inside the catch and "success" after a completed edit or an ignored notice.
     */
    private String safeRecharge(PayCallBackDtoFast payCallBackDto) {
        try {
            //充值订单
            BallLoggerSafeRecharge payOrder = loggerSafeRechargeService.findByOrderNo(payCallBackDto.getOrderNo());
            if (payOrder == null) {
                apiLog.info("MPAY无法找到支付订单");
                return "success";
            }
            //支付记录
            BallSafeChange byOrderId = safeChangeService.findByPlayerOrderId(1, payOrder.getOrderNo(), payOrder.getPlayerId());
            if (byOrderId != null) {
                return "success";
            }
            String key = "player_pay_callback:" + payCallBackDto.getOrderNo();
            long o = redisUtil.getExpire(key);
            if (o >= -1) {
                if (o == -1) {
                    redisUtil.expire(key, 3);
                }
                return "success";
            }
            long incr = redisUtil.incr(key, 1);
            redisUtil.expire(key, 5);
            if (incr > 1) {
                return "success";
            }
            //支付渠道
            BallPaymentManagement paymentManagement = paymentManagementService.findById(payOrder.getPayId());
            if (paymentManagement.getPayType() != 11) {
                apiLog.info("MPAY订单支付与回调不匹配{}", payOrder);
                return "success";
            }
            Map<String, Object> data = new HashMap<>();
            data.put("merchantNo", payCallBackDto.getMerchantNo());
            data.put("orderNo", payCallBackDto.getOrderNo());
            data.put("amount", payCallBackDto.getAmount());
            data.put("realAmount", payCallBackDto.getRealAmount());
            data.put("status", payCallBackDto.getStatus());
            data.put("msg", payCallBackDto.getMsg());
            data.put("ext", "ext");
            data.put("version", payCallBackDto.getVersion());
            data.put("startTime", payCallBackDto.getStartTime());
            data.put("finishPayTime", payCallBackDto.getFinishPayTime());
            data.put("platformOrderNo", payCallBackDto.getPlatformOrderNo());
            data.put("replacementOrderNo", payCallBackDto.getReplacementOrderNo());
            String s1 = SignUtil.sortData(data);
            s1 += "&key=" + paymentManagement.getPaymentKey();
            String s = PasswordUtil.genMd5(s1).toUpperCase();
            if (!s.equals(payCallBackDto.getSign())) {

                apiLog.info("MPAY支付回调:签名失败", payCallBackDto);
                return "success";
            }
            if (!StringUtils.isBlank(paymentManagement.getWhiteIp()) && !"null".equals(paymentManagement.getWhiteIp()) && !paymentManagement.getWhiteIp().contains(payCallBackDto.getExt())) {
                return "success";
            }
            if (payOrder.getStatus() == 2 || payOrder.getStatus() == 3) {
                return "success";
            }
            // realAmount is stored as the gateway's string as received, without the unit
            // multiplication used for ordinary recharges.
            payOrder.setMoneyParam(payCallBackDto.getRealAmount());
            loggerSafeRechargeService.editRe(payOrder);
        } catch (Exception e) {
            e.printStackTrace();
            return "fail";
        }
        return "success";
    }

    /**
     * Creates a safe-box recharge and returns its cashier link, always requesting gateway version
     * "2.0.2".
     */
    @Override
    public BaseResponse getPayUrlSafe(BallPlayer currentUser, Double money, String orderId, BallPaymentManagement payType) {
        BallLoggerSafeRecharge build = PlayerServiceImpl.getBallLoggerRechargeSafe(currentUser, money, orderId, payType);
        // When apiSwitch is set, WowiSignUtil.testRecharge may answer instead of the gateway; a
        // null result falls through to the real request.
        if (someConfig.getApiSwitch() != null) {
            BaseResponse map = WowiSignUtil.testRecharge(build, loggerSafeRechargeService);
            if (map != null) {
                return map;
            }
        }
        String payUrl = requestPayUrl(payType, PayParamDtoFast.builder().orderNo(orderId).amount(money.toString()).username(currentUser.getUsername()).build(), "2.0.2");
        if (StringUtils.isBlank(payUrl)) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "rechargeUrlError"));
        }
        Map map = new HashMap();
        map.put("UrlAddress", payUrl);
        build.setPayUrl(map);
        // The record is inserted only after a URL is obtained; a null id after insert is reported
        // with the same code 103 as a missing URL.
        loggerSafeRechargeService.insert(build);
        if (build.getId() != null) {
            return BaseResponse.successWithData(map);
        }
        return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "rechargeUrlError"));
    }

    /**
     * Submits a withdrawal payout to the behalf channel and records the outcome on the withdrawal.
     * behalfMap belongs to the caller and collects the request under "req", the raw reply or error
     * text under "res" and, for timeouts, "timeout" set to 1.
     */
    @Override
    public BaseResponse behalfRequest(BallPayBehalf ballPayBehalf, BallLoggerWithdrawal withdrawal, BallBankCard bankCard, Map<String, Object> behalfMap, String version) {
        String url = ballPayBehalf.getServerUrl();
        String failMessage = null;
        try {
            Map<String, Object> payMap = new HashMap<>();
            String signStr = "";
            // usdtMoney is divided by PLAYER_MONEY_UNIT and longValue drops the fraction for the
            // amount field, so a stored 2.5·U sends "2".
            Double div = BigDecimalUtil.div(withdrawal.getUsdtMoney().longValue(), BigDecimalUtil.PLAYER_MONEY_UNIT.longValue());
            payMap.put("amount", div.longValue() + "");
            payMap.put("ext", "ext"); // 扩展字段
            payMap.put("merchantNo", ballPayBehalf.getMerchantNo()); // 商户号
            payMap.put("notifyUrl", someConfig.getServerUrl() + ballPayBehalf.getLocalCallback());  /// 异步回调
            payMap.put("orderNo", withdrawal.getOrderNo().toString()); //    订单号
            payMap.put("type", ballPayBehalf.getDocumentType());  //  代付 代号
            payMap.put("name", bankCard.getCardName());  // 代付用户姓名
            // Document type "1" adds ifscCode from the card's backEncoding and signs it at {2};
            // the other template omits {2}, and MessageFormat ignores the unused argument, so one
            // argument list serves both templates.
            if ("1".equals(ballPayBehalf.getDocumentType())) {
                payMap.put("ifscCode", bankCard.getBackEncoding());
                signStr = "account={0}&amount={1}&ext=ext&ifscCode={2}&merchantNo={3}&name={4}&notifyUrl={5}&orderNo={6}&type={7}&version=" + version + "&key={8}";
            } else {
                signStr = "account={0}&amount={1}&ext=ext&merchantNo={3}&name={4}&notifyUrl={5}&orderNo={6}&type={7}&version=" + version + "&key={8}";
            }
            payMap.put("account", bankCard.getCardNumber()); //  代付卡号
            payMap.put("version", version); // 接口版本
            String format = MessageFormat.format(signStr,
                    bankCard.getCardNumber(), div, bankCard.getBackEncoding(), ballPayBehalf.getMerchantNo(), bankCard.getCardName(),
                    ballPayBehalf.getLocalCallback(), withdrawal.getOrderNo().toString(), ballPayBehalf.getDocumentType(), ballPayBehalf.getPaymentKey());
            payMap.put("sign", PasswordUtil.genMd5(format).toUpperCase()); // 签名
            behalfMap.put("req", payMap);

            String response = HttpUtil.doPost(url, null, JsonUtil.toJson(payMap));
            apiLog.info("MPAY请求代付:{}:{}", payMap, response);
            behalfMap.put("res", response);
            PayParamBackDtoFast payCallBackDto =  JsonUtil.fromJson(response, PayParamBackDtoFast.class);
            // Code "0" moves the withdrawal to status 5 with the gateway's platformOrderNo as
            // behalfNo, the channel id and submit time, and clears remarkFail.
            if ("0".equals(payCallBackDto.getCode())) {
                loggerWithdrawalService.edit(
                        BallLoggerWithdrawal.builder().id(withdrawal.getId())
                                .status(5)
                                .behalfNo(payCallBackDto.getPlatformOrderNo())
                                .usdtMoney(withdrawal.getUsdtMoney())
                                .usdtRate(withdrawal.getUsdtRate())
                                .remarkFail("")
                                .behalfId(ballPayBehalf.getId())
                                .behalfTime(System.currentTimeMillis())
                                .build()
                );
                return BaseResponse.successWithData(MapUtil.newMap("sucmsg", "e64"));
            } else {
                // A refusal only stores the gateway message in remarkFail and leaves the status
                // unchanged; the response is built with successWithMsg carrying that message.
                loggerWithdrawalService.edit(
                        BallLoggerWithdrawal.builder().id(withdrawal.getId())
                                .remarkFail(payCallBackDto.getMessage())
                                .build()
                );
                return BaseResponse.successWithMsg(payCallBackDto.getMessage());
            }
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
            // Other errors are cut to 250 characters before being stored in remarkFail.
            failMessage = failMessage != null && failMessage.length() > 250 ? failMessage.substring(0, 250) : failMessage;
            loggerWithdrawalService.edit(
                    BallLoggerWithdrawal.builder().id(withdrawal.getId())
                            .remarkFail(failMessage).build()
            );
        }
        return BaseResponse.failedWithMsg("error:[" + failMessage + "]");
    }

    /**
     * Settles a payout notice: status "1" moves the withdrawal to 4 and runs onWithdrawalSuccess,
     * status "3" moves it to 6 with the notice msg as remarkFail, and any other status changes
     * nothing. It returns nothing, and unlike the deposit path the signature is checked before the
     * Redis lock is taken.
     */
    @Override
    public void behalfCallBack(PayCallBackDtoFast payNotice) {
        apiLog.info("MPAY代付回调:{}",payNotice);
        BallLoggerWithdrawal withdrawal = loggerWithdrawalService.findByOrderNo(payNotice.getOrderNo());
        if (withdrawal == null) {
            return;
        }
        // Withdrawals in status 8, and ones with a type-12 balance change already recorded, are
        // left alone.
        if (withdrawal.getStatus() == 8) {
            return;
        }
        BallBalanceChange byOrderId = ballBalanceChangeService.findByPlayerOrderId(12, withdrawal.getOrderNo(), withdrawal.getPlayerId());
        if (byOrderId != null) {
            return;
        }

        // The channel is the one saved in behalfId when the payout was submitted; only payType2 11
        // is settled here.
        BallPayBehalf byId = payBehalfService.findById(withdrawal.getBehalfId());
        if (byId.getPayType2() != 11) {
            apiLog.info("MPAY代付订单支付与回调不匹配{}", withdrawal);
            return;
        }
        if (byId != null && !StringUtils.isBlank(byId.getWhiteIp()) && !"null".equals(byId.getWhiteIp()) && !byId.getWhiteIp().contains(payNotice.getExt())) {
            apiLog.info("MPAY代付,请求IP限制:{}", payNotice.getExt());
            return;
        }
        // Same signing rule as deposit notices, with ext fixed to "ext" and the behalf channel's
        // key appended.
        Map<String, Object> data = new HashMap<>();
        data.put("merchantNo", payNotice.getMerchantNo());
        data.put("orderNo", payNotice.getOrderNo());
        data.put("amount", payNotice.getAmount());
        data.put("realAmount", payNotice.getRealAmount());
        data.put("status", payNotice.getStatus());
        data.put("msg", payNotice.getMsg());
        data.put("version", payNotice.getVersion());
        data.put("ext", "ext");
        data.put("startTime", payNotice.getStartTime());
        data.put("finishPayTime", payNotice.getFinishPayTime());
        data.put("platformOrderNo", payNotice.getPlatformOrderNo());
        data.put("replacementOrderNo", payNotice.getReplacementOrderNo());
        String s1 = SignUtil.sortData(data);
        s1 += "&key=" + byId.getPaymentKey();
        String s = PasswordUtil.genMd5(s1).toUpperCase();
        if (!s.equals(payNotice.getSign())) {
            apiLog.info("MPAY代付回调:签名失败", payNotice);
            return;
        }
        // Same TTL-then-increment lock as the deposit callbacks, keyed by the withdrawal order
        // number.
        String key = "player_pay_callback:" + payNotice.getOrderNo();
        long o = redisUtil.getExpire(key);
        if (o >= -1) {
            if (o == -1) {
                redisUtil.expire(key, 3);
            }
            return;
        }
        long incr = redisUtil.incr(key, 1);
        redisUtil.expire(key, 5);
        if (incr > 1) {
            return;
        }
        // Status 4 is the success state written below, so a repeated success notice stops here.
        if (withdrawal.getStatus() == 4) {
            apiLog.info("MPAY代付回调:重复回调");
            return;
        }
        BallLoggerWithdrawal edit = BallLoggerWithdrawal.builder().id(withdrawal.getId()).build();
        // oker "sys" and updatedAt mark the change as made by this callback.
        edit.setOker("sys");
        edit.setUpdatedAt(System.currentTimeMillis());
        if ("1".equals(payNotice.getStatus())) {
            edit.setStatus(4);
        } else if ("3".equals(payNotice.getStatus())) {
            edit.setStatus(6);
            edit.setRemarkFail(payNotice.getMsg());
        } else {
            return;
        }
        Boolean res = loggerWithdrawalService.edit(edit);
        // Player-side effects run only when the edit succeeded and the new status is 4; a status-6
        // result makes no balance change here.
        if (res && edit.getStatus() == 4) {
            BallPlayer player = basePlayerService.findById(withdrawal.getPlayerId());
            BallPayBehalfServiceImpl.onWithdrawalSuccess(withdrawal, player, ballPlayerService, ballBalanceChangeService,
                    bankCardService, basePlayerService, ballPlayerReportService);
        }

    }

}
