/*
 * Links player deposits and payouts to an external payment gateway whose payment and payout
 * configurations carry pay type 39. For a deposit, a signed JSON request is built from a payment
 * configuration and posted with HttpUtil; the payData returned becomes a URL map, which is saved
 * on a new recharge record. The gateway's later notices reach payCallBack, which sends order
 * numbers prefixed SABE to safeRecharge. Payouts go through behalfRequest, which records the
 * gateway's answer on the withdrawal, and behalfCallBack settles that withdrawal. Both callbacks
 * share one Redis key per order number to drop overlapping or repeated notices.
 */
package com.evredor.nft.service.pay.ph.be;

import com.evredor.nft.auth.ToBalanceNotEnoughException;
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

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.ParseException;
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
 * Spring service whose collaborators are all injected. It keeps no per-request state, so each call
 * depends only on its arguments and the stores it reads.
 */
@Service
public class PlayerPayServiceBE {
    /**
     * One named logger, "API_LOG", receives every request, response and callback line, so the
     * gateway traffic can be followed in a single log.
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
     * Builds the recharge record in memory first, but saves it through rechargeEditSuperName only
     * after the gateway has returned a usable URL. A blank URL returns error 103 and leaves
     * nothing stored.
     */
    public BaseResponse getAllPayPayUrl(BallPlayer currentUser, Double money, String orderId, BallPaymentManagement payType) {
        BallLoggerRecharge build = PlayerServiceImpl.getBallLoggerRecharge(currentUser, money, orderId, payType);
        String payUrl = requestPayUrl(payType, PayRequestDtoCHA.builder()
                .orderNo(orderId.toString())
                .orderAmount(money.toString())
                .build());
        if (StringUtils.isBlank(payUrl)) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "rechargeUrlError"));

        }
        // The same single-entry map, holding the URL under "UrlAddress", is both stored on the
        // record and returned to the caller.
        Map map = new HashMap<>();
        map.put("UrlAddress", payUrl);
        build.setPayUrl(map);
        playerService.rechargeEditSuperName(currentUser, build);
        return BaseResponse.successWithData(map);
    }



    /**
     * Same flow as getAllPayPayUrl, but the record is a safe recharge and is saved with
     * loggerSafeRechargeService.insert.
     */
    public BaseResponse getPayUrlSafe(BallPlayer currentUser, Double money, String orderId, BallPaymentManagement payType) {
        BallLoggerSafeRecharge build = PlayerServiceImpl.getBallLoggerRechargeSafe(currentUser, money, orderId, payType);
        // When the config's apiSwitch is set, WowiSignUtil.testRecharge gets the first chance to
        // answer. Any non-null response it gives is returned as is, and the gateway is never
        // called.
        if (someConfig.getApiSwitch() != null) {
            BaseResponse map = WowiSignUtil.testRecharge(build, loggerSafeRechargeService);
            if (map != null) return map;
        }
        String payUrl = requestPayUrl(payType, PayRequestDtoCHA.builder()
                .orderNo(orderId)
                .orderAmount(money.toString())
                .build());
        if (StringUtils.isBlank(payUrl)) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "rechargeUrlError"));
        }
        Map map = new HashMap<>();
        map.put("UrlAddress", payUrl);
        build.setPayUrl(map);
        loggerSafeRechargeService.insert(build);
        if (build.getId() != null) {
            return BaseResponse.successWithData(map);
        } else {
            return BaseResponse.successWithData(map);
        }
    }


    /**
     * 签名并请求支付链接
     */
    public String requestPayUrl(BallPaymentManagement paymentManagement, PayRequestDtoCHA payRequest) {
        // The configuration's ustdServer field holds the gateway endpoint the signed body is
        // posted to.
        String url = paymentManagement.getUstdServer();
        try {
            Map<String, Object> data = new HashMap<>();
            data.put("mchNo", paymentManagement.getMerchantNo());
            data.put("appId", paymentManagement.getPaymentKey());
            data.put("mchOrderNo", payRequest.getOrderNo());
            // A fresh random UUID is sent as the merchant user id on every request, so it never
            // ties repeated requests to the same player.
            data.put("mchUserId", UUIDUtil.getUUID());
            data.put("wayCode", paymentManagement.getPaymentCode());
            // The order amount arrives as a string and is parsed back to Double before format2. A
            // value that does not parse throws, is caught below, and the method returns "".
            data.put("amount", BigDecimalUtil.format2(Double.valueOf(payRequest.getOrderAmount())));
            data.put("currency", "PHP");
            data.put("subject", paymentManagement.getGoodsName());
            data.put("body", paymentManagement.getPublicKey());
            // The notify address is the configured server URL with the payment configuration's
            // callback path appended, so each configuration can point its notices at its own
            // handler.
            data.put("notifyUrl", someConfig.getServerUrl() + paymentManagement.getUstdCallback());
            data.put("returnUrl", paymentManagement.getReturnUrl());
            data.put("reqTime", System.currentTimeMillis());
            data.put("version", "1.0");
            data.put("signType", "MD5");
            //获取MD5
            String signStr = SignUtil.sortData(data);
            signStr = signStr + "&key=" + paymentManagement.getPrivateKey();

            String sign = PasswordUtil.genMd5(signStr).toUpperCase();
            data.put("sign", sign);
            apiLog.info("BE:{},请求:{}", payRequest, data);
            //请求远端 返回数据
            String response = HttpUtil.doPost(url, null, JsonUtil.toJson(data));
            apiLog.info("BE请求支付响应:{}", response);
            Map<String, Object> payCallBackDto = JsonUtil.fromJson(response, Map.class);
            // Only a response whose code equals 0 and whose data holds a non-blank payData gives a
            // result. A non-zero code, a missing payData, or any exception (for example an absent
            // "code" key) ends with "", which both callers turn into error 103.
            if (payCallBackDto.get("code").equals(0)) {
                Map<String, Object> dataMap = (Map<String, Object>) payCallBackDto.get("data");
                Object payData = dataMap.get("payData");
                if (payData == null || StringUtils.isBlank(payData.toString())) {
                    return "";
                }
                return payData.toString();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 处理充值回调
     */
    public BaseResponse payCallBack(Map<String, Object> payNotice, String ext) {
        // Only notices with state "2" are processed. Every other state falls through to SUCCESS
        // with no change. Rejected notices also get SUCCESS; only an exception produces a failure
        // response.
        apiLog.info("BE支付回调：{}", payNotice);
        try {
            if (payNotice.get("state").equals("2")) {
                // Order numbers starting with SABE belong to safe recharges and are handed off
                // whole to safeRecharge.
                if (payNotice.get("mchOrderNo").toString().startsWith("SABE")) {
                    return safeRecharge(payNotice, ext);
                }
                BallLoggerRecharge payOrder = loggerRechargeService.findByOrderNo(payNotice.get("mchOrderNo").toString());
                if (payOrder == null) {
                    apiLog.info("BE无法找到支付订单");
                    return BaseResponse.SUCCESS;
                }
                // The balance change type depends on the order: recharge type 1 looks for change
                // type 1, and any other type looks for 11. A change already recorded under this
                // order id stops the notice, so the order is not credited again.
                BallBalanceChange byOrderId = ballBalanceChangeService.findByPlayerOrderId(payOrder.getType() == 1 ? 1 : 11, payOrder.getOrderNo(), payOrder.getPlayerId());
                if (byOrderId != null) {
                    return BaseResponse.SUCCESS;
                }
                Long payId = payOrder.getPayId();
                BallPaymentManagement paymentManagement = paymentManagementService.findById(payId);
                // A notice is accepted only if the order was placed through a configuration with
                // pay type 39. This keeps another gateway's order from being settled here.
                if (paymentManagement.getPayType() != 39) {
                    apiLog.info("BE订单支付与回调不匹配{}", payOrder);
                    return BaseResponse.SUCCESS;
                }

                // Removing "sign" changes the caller's map, and it has to happen before sortData
                // so the received signature is left out of the string that is recomputed. The MD5
                // is compared ignoring case, so upper- or lower-case signatures both match.
                String requestSign = (String) payNotice.remove("sign");
                String s1 = SignUtil.sortData(payNotice);
                s1 = s1 + "&key=" + paymentManagement.getPrivateKey();
                String s = PasswordUtil.genMd5(s1);
                if (!s.equalsIgnoreCase(requestSign)) {
                    apiLog.info("BE支付回调:签名失败", payNotice);
                    return BaseResponse.SUCCESS;
                }
                // The IP filter applies only when the configuration has a whitelist that is
                // neither blank nor the literal "null". In that case ext must appear in it as a
                // whole entry, as isIpListed checks.
                if (!StringUtils.isBlank(paymentManagement.getWhiteIp()) && !"null".equals(paymentManagement.getWhiteIp()) && !isIpListed(paymentManagement.getWhiteIp(), ext)) {
                    return BaseResponse.SUCCESS;
                }
                String key = "player_pay_callback:" + payOrder.getOrderNo();
                // Only an expire result below -1 lets the notice go on. A result of -1 or more is
                // treated as the key already being present and ends the notice. A -1 result also
                // gets a 3-second expiry so the key cannot stay forever.
                long o = redisUtil.getExpire(key);
                if (o >= -1) {
                    if (o == -1) {
                        redisUtil.expire(key, 3);
                    }
                    return BaseResponse.SUCCESS;
                }
                // The increment with a 5-second expiry is a second guard. When two notices pass
                // the expire check together, only the one that sees the count at 1 continues.
                long incr = redisUtil.incr(key, 1L);
                redisUtil.expire(key, 5);
                if (incr > 1) {
                    return BaseResponse.SUCCESS;
                }
                if (payOrder.getStatus() == 2 || payOrder.getStatus() == 3) {
                    return BaseResponse.SUCCESS;
                }
                // The paid amount is scaled by PLAYER_MONEY_UNIT, and the store keeps its
                // longValue. For example, "12.50" becomes 12.5 × unit, and any fraction left after
                // scaling is dropped.
                Double mul = BigDecimalUtil.mul(Double.parseDouble(payNotice.get("amountActual").toString()), BigDecimalUtil.PLAYER_MONEY_UNIT.longValue());
                BallLoggerRecharge edit = BallLoggerRecharge.builder()
                        .id(payOrder.getId())
                        .status(2)
                        .moneyReal(mul.longValue())
                        .build();
                boolean editRes = loggerRechargeService.edit(edit);
                // The record is first marked status 2 with the real amount. onIndSuccess then
                // receives the edit result and the scaled amount to complete the deposit.
                PlayerPayServiceImpl.onIndSuccess(payOrder, paymentManagement, mul, edit, editRes, systemConfigService, loggerRechargeService, webSocketManager, apiLog);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return BaseResponse.failedWithMsg("error[" + e.getMessage() + "]");
        }
        return BaseResponse.SUCCESS;
    }

    /**
     * Same checks and order as payCallBack, against the safe recharge and safe change tables. Its
     * exceptions propagate to payCallBack, which answers with a failure.
     */
    private BaseResponse safeRecharge(Map<String, Object> payNotice, String ext) throws ParseException, IOException, ToBalanceNotEnoughException {
        BallLoggerSafeRecharge payOrder = loggerSafeRechargeService.findByOrderNo(payNotice.get("mchOrderNo").toString());
        if (payOrder == null) {
            apiLog.info("BE无法找到支付订单");
            return BaseResponse.SUCCESS;
        }
        // Safe recharges use the safe change table with type 1 only, with no split by order type.
        BallSafeChange byOrderId = safeChangeService.findByPlayerOrderId(1, payOrder.getOrderNo(), payOrder.getPlayerId());
        if (byOrderId != null) {
            return BaseResponse.SUCCESS;
        }
        Long payId = payOrder.getPayId();
        BallPaymentManagement paymentManagement = paymentManagementService.findById(payId);
        if (paymentManagement.getPayType() != 39) {
            apiLog.info("BE订单支付与回调不匹配{}", payOrder);
            return BaseResponse.SUCCESS;
        }

        String requestSign = (String) payNotice.remove("sign");
        String s1 = SignUtil.sortData(payNotice);
        s1 = s1 + "&key=" + paymentManagement.getPrivateKey();
        String s = PasswordUtil.genMd5(s1).toLowerCase();
        if (!s.equalsIgnoreCase(requestSign)) {
            apiLog.info("BE支付回调:签名失败", payNotice);
            return BaseResponse.SUCCESS;
        }
        if (!StringUtils.isBlank(paymentManagement.getWhiteIp()) && !"null".equals(paymentManagement.getWhiteIp()) && !isIpListed(paymentManagement.getWhiteIp(), ext)) {
            return BaseResponse.SUCCESS;
        }
        String key = "player_pay_callback:" + payOrder.getOrderNo();
        long o = redisUtil.getExpire(key);
        if (o >= -1) {
            if (o == -1) {
                redisUtil.expire(key, 3);
            }
            return BaseResponse.SUCCESS;
        }
        long incr = redisUtil.incr(key, 1L);
        redisUtil.expire(key, 5);
        if (incr > 1) {
            return BaseResponse.SUCCESS;
        }
        if (payOrder.getStatus() == 2 || payOrder.getStatus() == 3) {
            return BaseResponse.SUCCESS;
        }
        // Unlike the main recharge path, the amount is passed on as the raw string from the
        // notice, unscaled. editRe does the rest of the settlement.
        payOrder.setMoneyParam(payNotice.get("amountActual").toString());
        loggerSafeRechargeService.editRe(payOrder);
        return BaseResponse.SUCCESS;

    }

    /**
     * 代付
     */
    public BaseResponse behalfRequest(BallPayBehalf ballPayBehalf, BallLoggerWithdrawal withdrawal, BallBankCard bankCard, Map<String, Object> behalfMap) {
        // behalfMap is filled for the caller with "req" (signed body), "res" (raw response or
        // error message) and, on timeouts only, "timeout" = 1.
        String url = ballPayBehalf.getServerUrl();
        String failMessage = null;
        try {
            // usdtMoney is kept in player money units, so dividing by PLAYER_MONEY_UNIT gives the
            // currency amount sent as "amount".
            double div = BigDecimalUtil.div(withdrawal.getUsdtMoney().longValue(), BigDecimalUtil.PLAYER_MONEY_UNIT.longValue());
            Map<String, Object> data = new HashMap<>();
            data.put("mchNo", ballPayBehalf.getMerchantNo());
            data.put("appId", ballPayBehalf.getDocumentNo());
            data.put("mchOrderNo", withdrawal.getOrderNo());
            data.put("amount", BigDecimalUtil.format2(div));
            data.put("currency", "PHP");
            data.put("accountNo", bankCard.getCardNumber());
            data.put("mchUserId", UUIDUtil.getUUID());
            data.put("audit", false);
            data.put("transferDesc", ballPayBehalf.getDocumentType());
            data.put("notifyUrl", someConfig.getServerUrl() + ballPayBehalf.getLocalCallback());
            data.put("reqTime", System.currentTimeMillis());
            data.put("version", "1.0");
            data.put("signType", "MD5");
            data.put("accountName", bankCard.getCardName());
            String bankName = "";

            // 电子钱包只支持 GCash 与 Maya
            if (bankCard.getAreaType() != null && bankCard.getAreaType() == -1) {
                if (bankCard.getCity().equalsIgnoreCase("gcash")) {
                    bankName = "PHP_TRANSFER_GCASH";
                } else if (bankCard.getCity().equalsIgnoreCase("maya")) {
                    bankName = "PHP_TRANSFER_MAYA";
                } else {
                    return BaseResponse.failedWithMsg(bankCard.getCity() + " Wallet can't be behalf");
                }
            } else {
                Long areaId = ballPayBehalf.getAreaId();//代付通道根据出款区域
                // Banks are looked up by the payout configuration's area and the card's bank name,
                // and the first match is used. No match returns error 103 with message key e31
                // before anything is sent.
                List<BallBank> banks = ballBankService.findByName(areaId, bankCard.getBankName());
                if (banks == null || banks.isEmpty()) {
                    return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "e31"));
                }
                BallBank bank = banks.get(0);
                data.put("bankCode", bank.getBankCode());
                bankName = bank.getBankCname();
            }
            // entryType is added before signing, so it is covered by the signature like every
            // other field.
            data.put("entryType", bankName);

            String s1 = SignUtil.sortData(data);
            s1 = s1 + "&key=" + ballPayBehalf.getPrivateKey();
            String s = PasswordUtil.genMd5(s1).toUpperCase();
            data.put("sign", s);
            apiLog.info("BE请求代付数据：{}", data);
            behalfMap.put("req", data);
            //请求远端 返回数据
            String response = HttpUtil.doPost(url, null, JsonUtil.toJson(data));
            behalfMap.put("res", response);
            apiLog.info("BE请求代付响应:{}", response);
            Map<String, Object> payCallBackDto = JsonUtil.fromJson(response, Map.class);
            // Success needs two checks: the outer code must equal the number 0, and the data's
            // errCode must equal the string "0". Only then does the withdrawal move to status 5
            // with the gateway's transferId, and any earlier failure remark is cleared.
            if (payCallBackDto.get("code").equals(0)) {
                Map<String, Object> dataMap = (Map<String, Object>) payCallBackDto.get("data");
                if (dataMap.get("errCode").equals("0")) {
                    loggerWithdrawalService.edit(BallLoggerWithdrawal.builder()
                            .id(withdrawal.getId())
                            .status(5)
                            .behalfNo(dataMap.get("transferId").toString())
                            .usdtMoney(withdrawal.getUsdtMoney())
                            .usdtRate(withdrawal.getUsdtRate())
                            .remarkFail("")
                            .behalfId(ballPayBehalf.getId())
                            .behalfTime(System.currentTimeMillis())
                            .build());
                    return BaseResponse.successWithData(MapUtil.newMap("sucmsg", "e64"));
                }
                // A rejection inside an accepted response stores errMsg as the failure remark. The
                // status is left unchanged.
                String msg = String.valueOf(dataMap.get("errMsg"));
                loggerWithdrawalService.edit(BallLoggerWithdrawal.builder()
                        .id(withdrawal.getId())
                        .remarkFail(msg)
                        .build());
                return BaseResponse.failedWithMsg(msg);
            } else {
                String msg = String.valueOf(payCallBackDto.get("msg"));
                loggerWithdrawalService.edit(BallLoggerWithdrawal.builder()
                        .id(withdrawal.getId())
                        .remarkFail(msg)
                        .build());
                return BaseResponse.failedWithMsg(msg);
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
            // Other errors are cut to 250 characters before being saved as the remark. A null
            // message is saved as null.
            failMessage = failMessage != null && failMessage.length() > 250 ? failMessage.substring(0, 250) : failMessage;
            loggerWithdrawalService.edit(BallLoggerWithdrawal.builder()
                    .id(withdrawal.getId())
                    .remarkFail(failMessage)
                    .build());
        }
        // Every path that reaches this line returns the caught message inside "error[...]".
        return BaseResponse.failedWithMsg("error[" + failMessage + "]");
    }

    /**
     * 代付回调
     */
    public void behalfCallBack(Map<String, Object> payNotice, String ext) {
        apiLog.info("BE代付回调:{}", payNotice);
        BallLoggerWithdrawal withdrawal = loggerWithdrawalService.findByOrderNo(payNotice.get("mchOrderNo").toString());
        if (withdrawal == null) {
            apiLog.info("BE代付回调订单未找到:{}", payNotice);
            return;
        }
        // A withdrawal at status 8 is left untouched by this callback.
        if (withdrawal.getStatus() == 8) {
            return;
        }
        // A balance change of type 12 already recorded for this order ends the callback with no
        // change to the withdrawal.
        BallBalanceChange byOrderId = ballBalanceChangeService.findByPlayerOrderId(12, withdrawal.getOrderNo(), withdrawal.getPlayerId());
        if (byOrderId != null) {
            apiLog.info("BE代付回调，已失败退款:{}", payNotice);
            return;
        }
        BallPayBehalf ballPayBehalf = payBehalfService.findById(withdrawal.getBehalfId());
        if (ballPayBehalf.getPayType2() != 39) {
            apiLog.info("BE代付订单支付与回调不匹配{}", withdrawal);
            return;
        }
        // Here the IP whitelist is checked before the signature, the reverse of the recharge
        // callbacks. Rejections only log and return, because this method gives the gateway no
        // response body.
        if (ballPayBehalf != null && !StringUtils.isBlank(ballPayBehalf.getWhiteIp()) && !"null".equals(ballPayBehalf.getWhiteIp())) {
            if (!isIpListed(ballPayBehalf.getWhiteIp(), ext)) {
                apiLog.info("BE代付,请求IP限制:{}", ext);
                return;
            }
        }
        //验证签名
        String requestSign = (String) payNotice.remove("sign");
        String s1 = SignUtil.sortData(payNotice);
        s1 = s1 + "&key=" + ballPayBehalf.getPrivateKey();
        String s = PasswordUtil.genMd5(s1);
        if (!s.equalsIgnoreCase(requestSign)) {
            apiLog.info("BE代付回调:签名失败", payNotice);
            return;
        }
        String key = "player_pay_callback:" + withdrawal.getOrderNo();
        long o = redisUtil.getExpire(key);
        if (o >= -1) {
            if (o == -1) {
                redisUtil.expire(key, 3);
            }
            return;
        }
        long incr = redisUtil.incr(key, 1L);

        redisUtil.expire(key, 5);
        if (incr > 1) {
            apiLog.info("BE代付回调频率限制:{}", payNotice);
            return;
        }
        // Status 4 is what a state "2" notice sets below, so a withdrawal already at 4 is not
        // settled twice.
        if (withdrawal.getStatus() == 4) {
            apiLog.info("BE代付回调:重复回调");
            return;
        }
        BallLoggerWithdrawal edit = BallLoggerWithdrawal.builder()
                .id(withdrawal.getId())
                .build();
        edit.setOker("sys");
        edit.setUpdatedAt(System.currentTimeMillis());
        // State "2" sets status 4 and state "3" sets status 6. Any other state stops before
        // anything is written.
        if (payNotice.get("state").equals("2")) {
            edit.setStatus(4);
        } else if (payNotice.get("state").equals("3")) {
            edit.setStatus(6);
        } else {
            apiLog.info("BE代付回调:状态不明{}", payNotice);
            return;
        }


        Boolean res = loggerWithdrawalService.edit(edit);
        // Only a saved move to status 4 runs onWithdrawalSuccess with the player's record. Status
        // 6 is just written to the withdrawal.
        if (res && edit.getStatus() == 4) {
            BallPlayer player = basePlayerService.findById(withdrawal.getPlayerId());
            BallPayBehalfServiceImpl.onWithdrawalSuccess(withdrawal, player, ballPlayerService, ballBalanceChangeService, bankCardService, basePlayerService, ballPlayerReportService);
        }
    }

    private static boolean isIpListed(String whiteIp, String ip) {
        if (StringUtils.isBlank(ip)) {
            return false;
        }
        int idx = whiteIp.indexOf(ip);
        while (idx >= 0) {
            int end = idx + ip.length();
            boolean startOk = idx == 0 || !isIpChar(whiteIp.charAt(idx - 1));
            boolean endOk = end == whiteIp.length() || !isIpChar(whiteIp.charAt(end));
            if (startOk && endOk) {
                return true;
            }
            // Searching again from idx + 1 means an embedded false match does not hide a later
            // real entry.
            idx = whiteIp.indexOf(ip, idx + 1);
        }
        return false;
    }

    /**
     * Letters, digits, dots and colons count as part of an address, so IPv4 and IPv6 entries are
     * never split inside. Any other character, such as a comma or space, works as a separator.
     */
    private static boolean isIpChar(char c) {
        return Character.isLetterOrDigit(c) || c == '.' || c == ':';
    }
}
