/*
 * Handles one payment provider's flows for the player side: it gets pay page links for normal and
 * safe-box top-ups, checks and applies top-up notices, sends withdrawal payout requests, and
 * applies payout notices. Every outbound request and every inbound check uses the same signing
 * scheme: SignUtil.sortData over the fields, then "&key=" plus the merchant key, then a lowercase
 * MD5. Top-up flows go getAllPayPayUrl or getPayUrlSafe → requestPayUrl → provider, and later
 * payCallBack → (safeRecharge) → balance credit. Withdrawals go behalfRequest → provider, and
 * later behalfCallBack → withdrawal status change. Both callback paths share one Redis key space,
 * "player_pay_callback:" plus an order number, which keeps two deliveries of the same notice from
 * both being applied.
 */
package com.evredor.nft.service.pay.india.we;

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
import com.evredor.nft.bean.dto.api.PayNoticeDtoCHA;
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
import com.evredor.nft.service.safe.IBallLoggerSafeRechargeService;
import com.evredor.nft.service.safe.IBallSafeChangeService;
import com.evredor.nft.utils.BigDecimalUtil;
import com.evredor.nft.utils.JsonUtil;
import com.evredor.nft.utils.MapUtil;
import com.evredor.nft.utils.PasswordUtil;
import com.evredor.nft.utils.RedisUtil;
import com.evredor.nft.utils.ResponseMessageUtil;
import com.evredor.nft.utils.RestHttpsUtil;
import com.evredor.nft.utils.TimeUtil;
import com.evredor.nft.utils.cha.SignUtil;
import com.evredor.nft.utils.pay.WowiSignUtil;
import com.evredor.nft.ws.WebSocketManager;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.util.Date;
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
 * 支付逻辑
 */
@Service
public class PlayerPayServiceImplMe implements IPlayerPayServiceMe {
    /**
     * Request and response logs for the provider go to the shared "API_LOG" logger rather than a
     * logger for this class.
     */
    private Logger apiLog = LoggerFactory.getLogger("API_LOG");

    @Autowired
    PlayerServiceImpl playerService;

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

    @Autowired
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
     * Supplies getServerUrl(), which is put in front of every callback path sent to the provider,
     * and getApiSwitch(), which turns on the test path in getPayUrlSafe.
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

    //ME三方支付
    @Override
    public BaseResponse getAllPayPayUrl(BallPlayer currentUser, Double money, String orderId, BallPaymentManagement payType) {
        // The recharge record is built before the provider is called but saved only after a link
        // comes back, so a failed request leaves no record.
        BallLoggerRecharge build = PlayerServiceImpl.getBallLoggerRecharge(currentUser, money, orderId, payType);
        // requestPayUrl catches every error itself and returns "" on failure, so the blank check
        // below is the only failure signal here.
        String payUrl = requestPayUrl(payType, PayRequestDtoCHA.builder().orderNo(orderId.toString()).orderAmount(money.toString()).build());
        if (StringUtils.isBlank(payUrl)) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "rechargeUrlError"));
        }
        // The same {"UrlAddress": link} map is stored on the record and sent back to the client,
        // so both see the same link.
        Map map = new HashMap();
        map.put("UrlAddress", payUrl);
        build.setPayUrl(map);
        // The record is saved only on the success path; the returned response does not depend on
        // whether this save works.
        playerService.rechargeEditSuperName(currentUser, build);
        return BaseResponse.successWithData(map);
    }

    @Override
    public BaseResponse getPayUrlSafe(BallPlayer currentUser, Double money, String orderId, BallPaymentManagement payType) {

        // Builds a safe-box recharge record, which is a different record type from the one
        // getAllPayPayUrl uses, though the provider request is the same.
        BallLoggerSafeRecharge build = PlayerServiceImpl.getBallLoggerRechargeSafe(currentUser, money, orderId, payType);

        //测试模式
        if (someConfig.getApiSwitch() != null) {
            // In test mode, a non-null result from testRecharge ends the call with that result and
            // the provider is never contacted; a null result falls through to the real request.
            BaseResponse map = WowiSignUtil.testRecharge(build, loggerSafeRechargeService);
            if (map != null) {
                return map;
            }
        }
        String payUrl = requestPayUrl(payType, PayRequestDtoCHA.builder().orderNo(orderId).orderAmount(money.toString()).build());
        if (StringUtils.isBlank(payUrl)) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "rechargeUrlError"));
        }
        Map map = new HashMap();
        map.put("UrlAddress", payUrl);
        build.setPayUrl(map);
        // The insert comes after the link is known, so a blank link never creates a row; the
        // response is the same whether or not an id was assigned.
        loggerSafeRechargeService.insert(build);
        if (build.getId() != null) {
            return BaseResponse.successWithData(map);
        }
        return BaseResponse.successWithData(map);
    }

    //  ME支付请求
    @Override
    public String requestPayUrl(BallPaymentManagement paymentManagement, PayRequestDtoCHA payRequest) {

        // The order-creation endpoint comes from the payment config's getUstdServer(), so each
        // config row can point at its own server.
        String url = paymentManagement.getUstdServer();
        try {
            String time = TimeUtil.dateFormat(new Date(), "yyyy-MM-dd HH:mm:ss");
            MultiValueMap<String, Object> data = new LinkedMultiValueMap<>();
            // LinkedMultiValueMap keeps insertion order, but the signed string is built by
            // sortData, so the order of these adds only affects how the posted form looks.
            data.add("goods_name", paymentManagement.getGoodsName());
            data.add("mch_id", paymentManagement.getMerchantNo());
            data.add("mch_order_no", payRequest.getOrderNo());
            data.add("notify_url", someConfig.getServerUrl() + paymentManagement.getUstdCallback());
            data.add("order_date", time);
            // page_url is left out when the return URL is blank or is the literal text "null",
            // which treats a stored "null" string the same as no value.
            if (!StringUtils.isBlank(paymentManagement.getReturnUrl()) && !"null".equals(paymentManagement.getReturnUrl())) {
                data.add("page_url", paymentManagement.getReturnUrl());
            }
            data.add("pay_type", paymentManagement.getPaymentCode());
            data.add("trade_amount", payRequest.getOrderAmount());
            data.add("version", "1.0");

            //参数签名
            String signData = SignUtil.sortData(data.toSingleValueMap());
            String signStr = signData + "&key=" + paymentManagement.getPaymentKey();
            data.add("sign_type", "MD5");

            // Example: if sortData gives "a=1&b=2" and the key is K, the MD5 input is
            // "a=1&b=2&key=K" and the hex digest is lowercased before it is sent.
            String sign = PasswordUtil.genMd5(signStr).toLowerCase();
            data.add("sign", sign);

            apiLog.info("ME:{},请求签名数据：{},请求:{}", payRequest, signData, data);

            //post提交表单
            String response = restHttpsUtil.doPost(url, data, MediaType.APPLICATION_FORM_URLENCODED);
            apiLog.info("ME请求支付响应:{}", response);
            // A response that does not parse, or a null result from it, throws inside this try,
            // and the catch turns that into "".
            PayCallBackDtoCHA payCallBackDto = JsonUtil.fromJson(response, PayCallBackDtoCHA.class);
            // Only respCode "SUCCESS" counts; any other code returns "", which callers turn into
            // error 103.
            if (!"SUCCESS".equals(payCallBackDto.getRespCode())) {
                return "";
            }

            // payInfo from the provider's reply is used as the pay page link that is handed back
            // to the player.
            return payCallBackDto.getPayInfo();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public BaseResponse payCallBack(PayNoticeDtoCHA payNotice) {
        apiLog.info("ME支付回调：{}", payNotice);
        try {
            // Only tradeResult "1" is processed; any other value skips every step and still
            // returns SUCCESS.
            if ("1".equals(payNotice.getTradeResult())) {
                // Order numbers starting with "SAME", "SAIWE" or "SAIDZ" belong to safe-box
                // recharges and go to safeRecharge, which looks in a different table.
                if(payNotice.getMchOrderNo().startsWith("SAME")||
                        payNotice.getMchOrderNo().startsWith("SAIWE")||
                        payNotice.getMchOrderNo().startsWith("SAIDZ")
                        ){
                    return safeRecharge(payNotice);
                }
                // Each rejection below returns BaseResponse.SUCCESS rather than a failure; only an
                // exception thrown in this try leads to a failure response.
                BallLoggerRecharge payOrder = loggerRechargeService.findByOrderNo(payNotice.getMchOrderNo());     //支付订单
                if (payOrder == null) {
                    apiLog.info("ME无法找到支付订单");
                    return BaseResponse.SUCCESS;
                }
                // An existing balance change for this order means the credit was already applied.
                // The change type looked up is 1 when the order's type is 1 and 11 otherwise.
                BallBalanceChange byOrderId = ballBalanceChangeService.findByPlayerOrderId(payOrder.getType().intValue() == 1 ? 1 : 11, payOrder.getOrderNo(), payOrder.getPlayerId());
                if (byOrderId != null) {
                    return BaseResponse.SUCCESS;   //已上分
                }

                //回调再次检查平台配置
                Long payId = payOrder.getPayId();
                BallPaymentManagement paymentManagement = paymentManagementService.findById(payId);
                // The config the order was created with must be pay type 17, 25 or 27. Otherwise
                // the notice is logged and ignored, so a notice for an order made through another
                // channel is never applied here.
                if (paymentManagement.getPayType() != 17
                        && paymentManagement.getPayType() != 25
                        && paymentManagement.getPayType() != 27) {
                    apiLog.info("ME订单支付与回调不匹配{}", payOrder);
                    return BaseResponse.SUCCESS;
                }
                // The signed fields are rebuilt from the notice without the sign itself. A field
                // added to or dropped from this map changes the digest, and then every notice
                // fails the check.
                Map<String, Object> data = new HashMap<>();
                data.put("tradeResult", payNotice.getTradeResult());
                data.put("mchId", payNotice.getMchId());
                data.put("mchOrderNo", payNotice.getMchOrderNo());
                data.put("oriAmount", payNotice.getOriAmount());
                data.put("amount", payNotice.getAmount());
                data.put("orderDate", payNotice.getOrderDate());
                data.put("orderNo", payNotice.getOrderNo());
                data.put("merRetMsg", payNotice.getMerRetMsg());
                //参数签名
                String s1 = SignUtil.sortData(data);
                s1 += "&key=" + paymentManagement.getPaymentKey();
                String s = PasswordUtil.genMd5(s1).toLowerCase();

                //签名验证
                if (!s.equals(payNotice.getSign())) {
                    apiLog.info("ME支付回调:签名失败", payNotice);
                    return BaseResponse.SUCCESS;
                }
                //IP限制
                if (!StringUtils.isBlank(paymentManagement.getWhiteIp()) && !"null".equals(paymentManagement.getWhiteIp())) {
                    // The whitelist check is a substring test of the stored whitelist text against
                    // the notice's ext value, so a whitelist holding several addresses in one
                    // string matches any of them.
                    if (!paymentManagement.getWhiteIp().contains(payNotice.getExt())) {
                        return BaseResponse.SUCCESS;
                    }
                }
                //redis防撞
                String key = "player_pay_callback:" + payOrder.getOrderNo();
                // The code treats any ttl of -1 or above as "key exists" and stops. A ttl of -1 is
                // Redis's value for a key with no expiry, so it is given a 3-second expiry here to
                // stop it from blocking this order forever.
                long ttl = redisUtil.getExpire(key);
                if (ttl >= -1) {
                    if (ttl == -1) {
                        redisUtil.expire(key, 3L);
                    }
                    return BaseResponse.SUCCESS;
                }
                // incr is atomic, so if two deliveries both get past the ttl check, only the first
                // sees 1. The key lives 5 seconds, so a later repeat is stopped by the
                // balance-change and status checks.
                long incr = redisUtil.incr(key, 1L);
                redisUtil.expire(key, 5);
                if (incr > 1L) {
                    return BaseResponse.SUCCESS;
                }
                //业务状态
                if (payOrder.getStatus() == 2 || payOrder.getStatus() == 3) {
                    return BaseResponse.SUCCESS;
                }
                //防止重复上分
                Double mul = BigDecimalUtil.mul(Double.parseDouble(payNotice.getAmount()), BigDecimalUtil.PLAYER_MONEY_UNIT);
                BallLoggerRecharge edit = BallLoggerRecharge.builder()
                        .id(payOrder.getId())
                        .status(2)
                        .moneyReal(mul.longValue())
                        .build();
                // The result of the edit is passed to onIndSuccess along with the edited record
                // and the config, and that method decides what follows from the update.
                boolean editRes = loggerRechargeService.edit(edit);
                PlayerPayServiceImpl.onIndSuccess(payOrder, paymentManagement, mul, edit, editRes, systemConfigService, loggerRechargeService, webSocketManager, apiLog);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return BaseResponse.failedWithMsg("error[" + e.getMessage() + "]");
        }
        return BaseResponse.SUCCESS;
    }

    /**
     * 安全回调
     * @param payNotice
     * @return
     * @throws ParseException
     * @throws IOException
     * @throws ToBalanceNotEnoughException
     */
    private BaseResponse safeRecharge(PayNoticeDtoCHA payNotice) throws ParseException, IOException, ToBalanceNotEnoughException {
        // Runs the same checks as payCallBack, in the same order, against the safe-box recharge
        // table and the safe-change service.
        BallLoggerSafeRecharge payOrder = loggerSafeRechargeService.findByOrderNo(payNotice.getMchOrderNo());     //支付订单
        if (payOrder == null) {
            apiLog.info("ME无法找到支付订单");
            return BaseResponse.SUCCESS;
        }
        // The safe-change lookup always uses type 1, with no split by order type as in the normal
        // path.
        BallSafeChange byOrderId = safeChangeService.findByPlayerOrderId(1, payOrder.getOrderNo(), payOrder.getPlayerId());
        if (byOrderId != null) {
            return BaseResponse.SUCCESS;   //已上分
        }

        //回调再次检查平台配置
        Long payId = payOrder.getPayId();
        BallPaymentManagement paymentManagement = paymentManagementService.findById(payId);
        // The same 17/25/27 pay-type match as payCallBack stops a safe-box order made through
        // another channel from being applied by this provider's notice.
        if (paymentManagement.getPayType() != 17
                && paymentManagement.getPayType() != 25
                && paymentManagement.getPayType() != 27) {
            apiLog.info("ME订单支付与回调不匹配{}", payOrder);
            return BaseResponse.SUCCESS;
        }
        Map<String, Object> data = new HashMap<>();
        data.put("tradeResult", payNotice.getTradeResult());
        data.put("mchId", payNotice.getMchId());
        data.put("mchOrderNo", payNotice.getMchOrderNo());
        data.put("oriAmount", payNotice.getOriAmount());
        data.put("amount", payNotice.getAmount());
        data.put("orderDate", payNotice.getOrderDate());
        data.put("orderNo", payNotice.getOrderNo());
        data.put("merRetMsg", payNotice.getMerRetMsg());
        //参数签名
        String s1 = SignUtil.sortData(data);
        s1 += "&key=" + paymentManagement.getPaymentKey();
        String s = PasswordUtil.genMd5(s1).toLowerCase();

        //签名验证
        if (!s.equals(payNotice.getSign())) {
            apiLog.info("ME支付回调:签名失败", payNotice);
            return BaseResponse.SUCCESS;
        }
        //IP限制
        if (!StringUtils.isBlank(paymentManagement.getWhiteIp()) && !"null".equals(paymentManagement.getWhiteIp())) {
            if (!paymentManagement.getWhiteIp().contains(payNotice.getExt())) {
                return BaseResponse.SUCCESS;
            }
        }
        //redis防撞
        String key = "player_pay_callback:" + payOrder.getOrderNo();
        long ttl = redisUtil.getExpire(key);
        if (ttl >= -1) {
            if (ttl == -1) {
                redisUtil.expire(key, 3L);
            }
            return BaseResponse.SUCCESS;
        }
        long incr = redisUtil.incr(key, 1L);
        redisUtil.expire(key, 5);
        if (incr > 1L) {
            return BaseResponse.SUCCESS;
        }
        //业务状态
        if (payOrder.getStatus() == 2 || payOrder.getStatus() == 3) {
            return BaseResponse.SUCCESS;
        }
        // The amount is stored as the provider's raw string in moneyParam, and editRe applies the
        // recharge from this record.
        payOrder.setMoneyParam(payNotice.getAmount());
        loggerSafeRechargeService.editRe(payOrder);
        return BaseResponse.SUCCESS;
    }


    @Override
    public BaseResponse behalfRequest(BallPayBehalf ballPayBehalf, BallLoggerWithdrawal withdrawal, BallBankCard bankCard, Map<String, Object> behalfMap) {
        // The payout endpoint, merchant number, key and callback path all come from the
        // BallPayBehalf config passed in, not from payment management.
        String url = ballPayBehalf.getServerUrl();
        String failMessage = null;
        try {
            //提款金额单位换算
            double div = BigDecimalUtil.div(withdrawal.getUsdtMoney(), BigDecimalUtil.PLAYER_MONEY_UNIT);
            String timestamp = TimeUtil.dateFormat(new Date(), "yyyy-MM-dd HH:mm:ss");
            MultiValueMap<String, Object> data = new LinkedMultiValueMap<>();
            data.add("mch_id", ballPayBehalf.getMerchantNo());
            data.add("mch_transferId", withdrawal.getOrderNo());
            data.add("transfer_amount", String.valueOf(div));
            data.add("apply_date", timestamp);
            // bank_code is always "IDPT0001", whatever the card; the card's getBackEncoding value
            // is sent in remark.
            data.add("bank_code", "IDPT0001");
            data.add("receive_name", bankCard.getCardName());
            data.add("receive_account", bankCard.getCardNumber());
            data.add("remark", bankCard.getBackEncoding());
            data.add("back_url", someConfig.getServerUrl() + ballPayBehalf.getLocalCallback());
            // As in requestPayUrl, the signature covers every field before sign and sign_type are
            // added.
            String s1 = SignUtil.sortData(data.toSingleValueMap());
            s1 += "&key=" + ballPayBehalf.getPaymentKey();
            String s = PasswordUtil.genMd5(s1).toLowerCase();
            data.add("sign", s);
            data.add("sign_type", "MD5");

            apiLog.info("ME请求代付数据：{}", data);
            // behalfMap is the caller's map and is filled in place: "req" holds the posted fields,
            // "res" holds the raw reply or error text, and "timeout" is set to 1 on network
            // errors.
            behalfMap.put("req", data.toSingleValueMap());
            String response = restHttpsUtil.doPost(url, data, MediaType.APPLICATION_FORM_URLENCODED);
            behalfMap.put("res", response);
            apiLog.info("ME请求代付响应:{}", response);

            PayBehalfCallBackDtoCHA payCallBackDto = JsonUtil.fromJson(response, PayBehalfCallBackDtoCHA.class);
            // On respCode "SUCCESS", the withdrawal moves to status 5 and records the provider's
            // trade number, the payout config id and the request time; the final outcome comes
            // later in behalfCallBack.
            if ("SUCCESS".equals(payCallBackDto.getRespCode())) {
                //请求成功
                loggerWithdrawalService.edit(BallLoggerWithdrawal.builder()
                        .id(withdrawal.getId())
                        .status(5)
                        .behalfNo(payCallBackDto.getTradeNo())
                        .usdtMoney(withdrawal.getUsdtMoney())
                        .usdtRate(withdrawal.getUsdtRate())
                        .remarkFail("")
                        .behalfId(ballPayBehalf.getId())
                        .behalfTime(System.currentTimeMillis())
                        .build());
                return BaseResponse.successWithData(MapUtil.newMap("sucmsg", "e64"));
            }
            //请求失败
            loggerWithdrawalService.edit(BallLoggerWithdrawal.builder().id(withdrawal.getId()).remarkFail(payCallBackDto.getErrorMsg()).build());
            return BaseResponse.failedWithMsg(payCallBackDto.getErrorMsg());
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
            // Example: a 300-character message is cut to its first 250 characters before it is
            // saved as remarkFail; null is saved as null.
            failMessage = failMessage != null && failMessage.length() > 250 ? failMessage.substring(0, 250) : failMessage;
            loggerWithdrawalService.edit(BallLoggerWithdrawal.builder().id(withdrawal.getId()).remarkFail(failMessage).build());
        }
        // Reached only from a catch block; failMessage holds that exception's message, or null if
        // it had none.
        return BaseResponse.failedWithMsg("error[" + failMessage + "]");
    }


    @Override
    public void behalfCallBack(PayBehalfNoticeDtoCHA payNotice) {
        apiLog.info("ME代付回调:{}", payNotice);
        // The withdrawal is looked up by the merchant transfer id, which behalfRequest sent as
        // mch_transferId set to the withdrawal's order number.
        BallLoggerWithdrawal withdrawal = loggerWithdrawalService.findByOrderNo(payNotice.getMerTransferId());
        if (withdrawal == null) {
            //找不到订单
            apiLog.info("ME代付回调订单未找到:{}", payNotice);
            return;
        }
        //已经失败退款了
        if (withdrawal.getStatus() == 8) {
            return;
        }

        BallBalanceChange byOrderId = ballBalanceChangeService.findByPlayerOrderId(12, withdrawal.getOrderNo(), withdrawal.getPlayerId());
        if (byOrderId != null) {
            apiLog.info("ME代付回调，已失败退款:{}", payNotice);
            return;
        }
        BallPayBehalf ballPayBehalf = payBehalfService.findById(withdrawal.getBehalfId());   //支付配置
        // The payout config saved on the withdrawal by behalfRequest must be pay type 17, 25 or
        // 27, or the notice is ignored.
        if (ballPayBehalf.getPayType2() != 17
                && ballPayBehalf.getPayType2() != 25
                && ballPayBehalf.getPayType2() != 27) {
            apiLog.info("ME代付订单支付与回调不匹配{}", withdrawal);
            return;
        }
        //IP限制
        if (ballPayBehalf != null && !StringUtils.isBlank(ballPayBehalf.getWhiteIp()) && !"null".equals(ballPayBehalf.getWhiteIp())) {
            if (!ballPayBehalf.getWhiteIp().contains(payNotice.getExt())) {
                apiLog.info("ME代付,请求IP限制:{}", payNotice.getExt());
                return;
            }
        }

        Map<String, Object> data = new HashMap<>();
        data.put("tradeResult", payNotice.getTradeResult());
        data.put("merTransferId", payNotice.getMerTransferId());
        data.put("merNo", payNotice.getMerNo());
        data.put("tradeNo", payNotice.getTradeNo());
        data.put("transferAmount", payNotice.getTransferAmount());
        data.put("applyDate", payNotice.getApplyDate());
        data.put("respCode", payNotice.getRespCode());
        // version is always "1.0" here, not taken from the notice, so the provider's digest must
        // have been computed with that value.
        data.put("version", "1.0");
        //参数签名
        String s1 = SignUtil.sortData(data);
        s1 += "&key=" + ballPayBehalf.getPaymentKey();
        String s = PasswordUtil.genMd5(s1).toLowerCase();
        //签名验证
        if (!s.equals(payNotice.getSign())) {
            apiLog.info("ME代付回调:签名失败", payNotice);
            return;
        }

        //redis防撞
        String key = "player_pay_callback:" + payNotice.getMerTransferId();
        long ttl = redisUtil.getExpire(key);
        if (ttl >= -1) {
            if (ttl == -1) {
                redisUtil.expire(key, 3L);
            }
            return;
        }
        long incr = redisUtil.incr(key, 1L);
        redisUtil.expire(key, 5);
        if (incr > 1L) {
            apiLog.info("ME代付回调频率限制:{}", payNotice);
            return;
        }

        // A withdrawal already at status 4 is treated as a repeat notice and ignored; this check
        // uses the status loaded at the start of the method.
        if (withdrawal.getStatus() == 4) {
            apiLog.info("ME代付回调:重复回调");
            return;
        }
        //更新提款单
        BallLoggerWithdrawal edit = BallLoggerWithdrawal.builder().id(withdrawal.getId()).build();
        edit.setOker("sys");
        edit.setUpdatedAt(System.currentTimeMillis());
        // tradeResult "1" sets status 4 and "2" sets status 6 with respCode as the failure remark;
        // any other value changes nothing.
        if ("1".equals(payNotice.getTradeResult())) {
            edit.setStatus(4);
        } else if ("2".equals(payNotice.getTradeResult())) {
            edit.setStatus(6);
            edit.setRemarkFail(payNotice.getRespCode());
        } else {
            apiLog.info("ME代付回调:状态不明{}", payNotice);
            return;
        }
        // Only a saved change to status 4 goes on to onWithdrawalSuccess. A status 6 result just
        // saves the record here, with no further call in this method.
        Boolean res = loggerWithdrawalService.edit(edit);
        if (res && edit.getStatus() == 4) {
            BallPlayer player = basePlayerService.findById(withdrawal.getPlayerId());
            BallPayBehalfServiceImpl.onWithdrawalSuccess(withdrawal, player, ballPlayerService, ballBalanceChangeService, bankCardService, basePlayerService, ballPlayerReportService);
        }
    }
}
