/*
 * Connects player deposits and withdrawals to one payment gateway channel, the one whose pay type
 * is 21. Deposits start in getAllPayPayUrl or getPayUrlSafe: each builds a recharge record, calls
 * requestPayUrl to post a signed form and get a pay URL, and stores that URL on the record. The
 * gateway later calls payCallBack, which hands orders starting with "SABA" to safeRecharge.
 * Withdrawals go out through behalfRequest and are settled by behalfCallBack. Requests and notices
 * are all signed or checked the same way: the sorted parameters from SignUtil.sortData, then
 * "&key=" and the merchant key, MD5-hashed and lower-cased; callbacks share Redis keys prefixed
 * "player_pay_callback:" to let one notice per order through at a time.
 */
package com.evredor.nft.service.pay.ph.base;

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
import com.evredor.nft.service.pay.india.we.PayBehalfCallBackDtoCHA;
import com.evredor.nft.service.pay.india.we.PayBehalfNoticeDtoCHA;
import com.evredor.nft.service.pay.india.we.PayCallBackDtoCHA;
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
import com.evredor.nft.utils.TimeUtil;
import com.evredor.nft.utils.cha.SignUtil;
import com.evredor.nft.utils.pay.WowiSignUtil;
import com.evredor.nft.ws.WebSocketManager;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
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

@Service
public class PlayerPayServiceImplBase implements IPlayerPayServiceBase {
    /**
     * Named logger shared by every method here; request data, raw gateway responses and every
     * callback rejection reason are written to it.
     */
    private Logger apiLog = LoggerFactory.getLogger("API_LOG");

    @Autowired
    PlayerServiceImpl playerService;

    /**
     * Holds the short-lived per-order keys that throttle payCallBack, safeRecharge and
     * behalfCallBack.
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
     * Supplies the server URL prefix for the notify and back URLs and the apiSwitch checked in
     * getPayUrlSafe.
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

    /*
     * 充值统一处理接口
     */
    @Override
    public BaseResponse getAllPayPayUrl(BallPlayer currentUser, Double money, String orderId, BallPaymentManagement payType) {
        // The record is built before the gateway call, but it is only passed on for saving once a
        // non-blank pay URL has come back.
        BallLoggerRecharge build = PlayerServiceImpl.getBallLoggerRecharge(currentUser, money, orderId, payType);
        // 请求交易，获取支付API地址
        String payUrl = requestPayUrl(
                payType,
                PayRequestDtoCHA.builder()
                        .orderNo(orderId.toString())
                        .orderAmount(money.toString())
                        .build()
        );

        // requestPayUrl turns every failure into an empty string, so a blank URL is the only
        // failure signal here; the caller gets code 103 with the "rechargeUrlError" message.
        if (StringUtils.isBlank(payUrl)) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "rechargeUrlError"));
        }
        // The map returned to the client is also the object stored on the record, so both carry
        // the same "UrlAddress" entry.
        Map map = new HashMap();
        map.put("UrlAddress", payUrl);

        build.setPayUrl(map);
        playerService.rechargeEditSuperName(currentUser, build);
        return BaseResponse.successWithData(map);
    }


    /**
     * Same flow as getAllPayPayUrl, but for "safe" recharges: the record type differs and it is
     * inserted through loggerSafeRechargeService instead of playerService.
     */
    @Override
    public BaseResponse getPayUrlSafe(BallPlayer currentUser, Double money, String orderId, BallPaymentManagement payType) {
        BallLoggerSafeRecharge build = PlayerServiceImpl.getBallLoggerRechargeSafe(currentUser, money, orderId, payType);

        // When apiSwitch is set, WowiSignUtil.testRecharge may answer the request itself; a
        // non-null response skips the gateway call entirely.
        if (someConfig.getApiSwitch() != null) {
            BaseResponse map = WowiSignUtil.testRecharge(build, loggerSafeRechargeService);
            if (map != null) return map;
        }

        String payUrl = requestPayUrl(
                payType,
                PayRequestDtoCHA.builder()
                        .orderNo(orderId)
                        .orderAmount(money.toString())
                        .build()
        );

        if (StringUtils.isBlank(payUrl)) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "rechargeUrlError"));
        }

        Map map = new HashMap();
        map.put("UrlAddress", payUrl);

        build.setPayUrl(map);
        loggerSafeRechargeService.insert(build);
        if (build.getId() != null) {
            return BaseResponse.successWithData(map);
        }
        return BaseResponse.successWithData(map);
    }

    /*
     * 请求支付
     */
    @Override
    public String requestPayUrl(BallPaymentManagement paymentManagement, PayRequestDtoCHA payRequest) {
        // The target URL comes from the payment configuration's ustdServer field, not from
        // someConfig.
        String url = paymentManagement.getUstdServer();
        try {
            // The order date is the local server time at the moment of the request, in the
            // "yyyy-MM-dd HH:mm:ss" form.
            String time = TimeUtil.dateFormat(new Date(), "yyyy-MM-dd HH:mm:ss");
            MultiValueMap<String, Object> data = new LinkedMultiValueMap<>();
            data.add("goods_name", paymentManagement.getGoodsName());
            data.add("mch_id", paymentManagement.getMerchantNo());
            // The gateway is told to notify someConfig's server URL plus this payment's callback
            // path, which is expected to reach payCallBack.
            data.add("notify_url", someConfig.getServerUrl() + paymentManagement.getUstdCallback());
            data.add("mch_order_no", payRequest.getOrderNo());
            data.add("order_date", time);
            // page_url is sent only when a return URL is set and is not the literal text "null",
            // so it can be stored as that string and still be left out.
            if (!StringUtils.isBlank(paymentManagement.getReturnUrl()) && !"null".equals(paymentManagement.getReturnUrl()))
                data.add("page_url", paymentManagement.getReturnUrl());
            data.add("pay_type", paymentManagement.getPaymentCode());
            data.add("trade_amount", payRequest.getOrderAmount());
            data.add("version", "1.0");
            // The signature covers every field added so far; sign_type and sign are added after
            // it, so the gateway must also leave them out when it checks.
            String signStr = SignUtil.sortData(data.toSingleValueMap());
            signStr = signStr + "&key=" + paymentManagement.getPaymentKey();
            data.add("sign_type", "MD5");
            String sign = PasswordUtil.genMd5(signStr).toLowerCase();
            data.add("sign", sign);

            // The key is cut off the signed string before logging by taking everything up to the
            // last "&key=".
            apiLog.info("BASE:{},请求签名数据：{},请求:{}", payRequest, signStr.substring(0, signStr.lastIndexOf("&key=")), data);
            String response = restHttpsUtil.doPost(url, data, MediaType.APPLICATION_FORM_URLENCODED);
            apiLog.info("BASE请求支付响应:{}", response);

            // Only a respCode of exactly "SUCCESS" yields the payInfo URL; any other code, an
            // empty body or a parse error ends as "" through the catch.
            PayCallBackDtoCHA payCallBackDto = JsonUtil.fromJson(response, PayCallBackDtoCHA.class);
            if (!"SUCCESS".equals(payCallBackDto.getRespCode())) return "";

            return payCallBackDto.getPayInfo();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /*
     * 支付回调
     */
    @Override
    public BaseResponse payCallBack(PayNoticeDtoCHA payNotice) {
        apiLog.info("BASE支付回调：{}", payNotice);
        try {
            // Notices whose tradeResult is not "1" do nothing and still get SUCCESS; only a thrown
            // exception gives the gateway a failure answer.
            if ("1".equals(payNotice.getTradeResult())) {  // 充值成功
                // Orders whose number starts with "SABA" belong to the safe-recharge table and go
                // through their own checks in safeRecharge.
                if (payNotice.getMchOrderNo().startsWith("SABA")) {
                    return safeRecharge(payNotice);
                }
                // An unknown order is answered with SUCCESS, as are all the rejections below, so a
                // failed check and a completed recharge look the same to the gateway.
                BallLoggerRecharge payOrder = loggerRechargeService.findByOrderNo(payNotice.getMchOrderNo());
                if (payOrder == null) {
                    apiLog.info("BASE无法找到支付订单");
                    return BaseResponse.SUCCESS;
                }
                // An existing balance change for this order means it was already credited; the
                // change type looked up is 1 when the order type is 1 and 11 for any other type.
                BallBalanceChange byOrderId = ballBalanceChangeService.findByPlayerOrderId(
                        payOrder.getType() == 1 ? 1 : 11, payOrder.getOrderNo(), payOrder.getPlayerId());
                if (byOrderId != null) {
                    return BaseResponse.SUCCESS;
                }

                Long payId = payOrder.getPayId();
                BallPaymentManagement paymentManagement = paymentManagementService.findById(payId);
                // The order must have been placed through a payment of type 21, so a notice sent
                // to this handler for an order from another channel is ignored.
                if (paymentManagement.getPayType() != 21) {
                    apiLog.info("BASE订单支付与回调不匹配{}", payOrder);
                    return BaseResponse.SUCCESS;
                }
                // The signature is checked over exactly these eight notice fields; a field the
                // gateway adds later would not be part of the check.
                Map<String, Object> data = new HashMap<>();
                data.put("tradeResult", payNotice.getTradeResult());
                data.put("mchId", payNotice.getMchId());
                data.put("mchOrderNo", payNotice.getMchOrderNo());
                data.put("oriAmount", payNotice.getOriAmount());
                data.put("amount", payNotice.getAmount());
                data.put("orderDate", payNotice.getOrderDate());
                data.put("orderNo", payNotice.getOrderNo());
                data.put("merRetMsg", payNotice.getMerRetMsg());
                String signText = SignUtil.sortData(data);
                signText = signText + "&key=" + paymentManagement.getPaymentKey();

                String expectedSign = PasswordUtil.genMd5(signText).toLowerCase();
                if (!expectedSign.equals(payNotice.getSign())) {
                    apiLog.info("BASE支付回调:签名失败", payNotice);
                    return BaseResponse.SUCCESS;
                }

                // When a whitelist is set, the notice's ext value must be a substring of the
                // whiteIp text; blank or the literal "null" turns the check off.
                if (!StringUtils.isBlank(paymentManagement.getWhiteIp()) && !"null".equals(paymentManagement.getWhiteIp()))
                    if (!paymentManagement.getWhiteIp().contains(payNotice.getExt())) // 校验IP
                        return BaseResponse.SUCCESS;

                // Under the Redis TTL convention, getExpire gives -2 for a missing key, -1 for a
                // key with no expiry and the seconds left otherwise, so -1 or more means another
                // notice for this order is being handled or just was.
                String key = "player_pay_callback:" + payOrder.getOrderNo();
                long expireTime = redisUtil.getExpire(key);
                if (expireTime >= -1) {
                    // A key left with no expiry is given 3 seconds so it cannot block this order
                    // forever.
                    if (expireTime == -1) {
                        redisUtil.expire(key, 3);
                    }
                    return BaseResponse.SUCCESS;
                }

                // Two notices can both pass the TTL check; the counter lets only the first
                // incrementer continue, and the 5-second expiry frees the order again afterwards.
                long incr = redisUtil.incr(key, 1);
                redisUtil.expire(key, 5);
                if (incr > 1) return BaseResponse.SUCCESS;

                // Orders already in status 2, which this method writes on success, or status 3 are
                // not touched again.
                if (payOrder.getStatus() == 2 || payOrder.getStatus() == 3) {
                    return BaseResponse.SUCCESS;
                }
                // The notice amount is turned into stored money units by multiplying with
                // PLAYER_MONEY_UNIT; with a unit of 100, "12.50" would become 1250 in moneyReal.
                Double mul = BigDecimalUtil.mul(Double.parseDouble(payNotice.getAmount()), BigDecimalUtil.PLAYER_MONEY_UNIT.longValue());
                BallLoggerRecharge edit = BallLoggerRecharge.builder().
                        id(payOrder.getId()).
                        status(2).moneyReal(mul.longValue()).
                        build();
                boolean editRes = loggerRechargeService.edit(edit);
                // The result of the edit is passed on, so onIndSuccess receives both the order and
                // whether the status change was stored.
                PlayerPayServiceImpl.onIndSuccess(payOrder, paymentManagement, mul, edit, editRes, systemConfigService, loggerRechargeService, webSocketManager, apiLog);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return BaseResponse.failedWithMsg("error[" + e.getMessage() + "]");
        }
        return BaseResponse.SUCCESS;
    }

    /**
     * Runs the same gates as payCallBack against the safe-recharge tables; its declared exceptions
     * reach payCallBack's catch and become a failure answer.
     */
    private BaseResponse safeRecharge(PayNoticeDtoCHA payNotice) throws ParseException, IOException, ToBalanceNotEnoughException {
        BallLoggerSafeRecharge payOrder = loggerSafeRechargeService.findByOrderNo(payNotice.getMchOrderNo());
        if (payOrder == null) {
            apiLog.info("BASE无法找到支付订单");
            return BaseResponse.SUCCESS;
        }
        // Unlike the normal recharge path, the duplicate check here always uses change type 1 and
        // looks in safeChangeService.
        BallSafeChange byOrderId = safeChangeService.findByPlayerOrderId(1, payOrder.getOrderNo(), payOrder.getPlayerId());
        if (byOrderId != null) {
            return BaseResponse.SUCCESS;
        }


        Long payId = payOrder.getPayId();
        BallPaymentManagement paymentManagement = paymentManagementService.findById(payId);
        if (paymentManagement.getPayType() != 21) {
            apiLog.info("BASE订单支付与回调不匹配{}", payOrder);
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
        String signText = SignUtil.sortData(data);
        signText = signText + "&key=" + paymentManagement.getPaymentKey();

        String expectedSign = PasswordUtil.genMd5(signText).toLowerCase();
        if (!expectedSign.equals(payNotice.getSign())) {
            apiLog.info("BASE支付回调:签名失败", payNotice);
            return BaseResponse.SUCCESS;
        }
        if (!StringUtils.isBlank(paymentManagement.getWhiteIp()) && !"null".equals(paymentManagement.getWhiteIp()))
            if (!paymentManagement.getWhiteIp().contains(payNotice.getExt())) // 校验IP
                return BaseResponse.SUCCESS;
        String key = "player_pay_callback:" + payOrder.getOrderNo();
        long expireTime = redisUtil.getExpire(key);
        if (expireTime >= -1) {
            if (expireTime == -1) {
                redisUtil.expire(key, 3);
            }
            return BaseResponse.SUCCESS;
        }

        long incr = redisUtil.incr(key, 1);
        redisUtil.expire(key, 5);
        if (incr > 1) return BaseResponse.SUCCESS;
        if (payOrder.getStatus() == 2 || payOrder.getStatus() == 3) {
            return BaseResponse.SUCCESS;
        }
        // The raw amount text from the notice is set on the order, and editRe is left to apply it.
        payOrder.setMoneyParam(payNotice.getAmount());
        loggerSafeRechargeService.editRe(payOrder);
        return BaseResponse.SUCCESS;
    }


    /**
     * Sends a withdrawal to the gateway and fills behalfMap with "req", "res" and, on a connection
     * failure, "timeout" = 1, so the caller can see what was sent and received.
     */
    @Override
    public BaseResponse behalfRequest(BallPayBehalf ballPayBehalf, BallLoggerWithdrawal withdrawal, BallBankCard bankCard, Map<String, Object> behalfMap) {
        String url = ballPayBehalf.getServerUrl();
        String failMessage = null;
        try {
            // Stored usdtMoney is divided by PLAYER_MONEY_UNIT to get the decimal amount sent;
            // with a unit of 100, 1250 would be sent as "12.5".
            double div = BigDecimalUtil.div(withdrawal.getUsdtMoney().longValue(), BigDecimalUtil.PLAYER_MONEY_UNIT.longValue());
            String timestamp = TimeUtil.dateFormat(new Date(), "yyyy-MM-dd HH:mm:ss");
            MultiValueMap<String, Object> data = new LinkedMultiValueMap<>();
            data.add("mch_id", ballPayBehalf.getMerchantNo());
            data.add("mch_transferId", withdrawal.getOrderNo());

            data.add("transfer_amount", String.valueOf(div));
            data.add("apply_date", timestamp);

            data.add("receive_name", bankCard.getCardName());
            data.add("receive_account", bankCard.getCardNumber());

            data.add("back_url", someConfig.getServerUrl() + ballPayBehalf.getLocalCallback());
            // Cards with areaType -1 are wallets whose name is kept in city: "gcash" in any case
            // maps to GCASH, "PMP" to PMP, and any other wallet is refused before a request is
            // made.
            if (bankCard.getAreaType() != null && bankCard.getAreaType() == -1) {
                if (bankCard.getCity().equalsIgnoreCase("gcash")) {
                    data.add("bank_code", "GCASH");
                } else if (bankCard.getCity().equalsIgnoreCase("PMP"))
                    data.add("bank_code", "PMP");
                else
                    return BaseResponse.failedWithMsg(bankCard.getCity() + " Wallet can't be behalf");
            } else {
                // Bank cards are matched by the payout's area and the card's bank name; when
                // several banks match, the first one's code is used.
                Long areaId = ballPayBehalf.getAreaId();
                List<BallBank> banks = ballBankService.findByName(areaId, bankCard.getBankName());

                if (banks == null || banks.isEmpty()) {
                    return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "e31"));
                }
                BallBank bank = banks.get(0);
                data.add("bank_code", bank.getBankCode());
            }

            // sign and sign_type are added after signing, so neither one is part of the signed
            // text.
            String signText = SignUtil.sortData(data.toSingleValueMap());
            signText = signText + "&key=" + ballPayBehalf.getPaymentKey();
            String sign = PasswordUtil.genMd5(signText).toLowerCase();
            data.add("sign", sign);
            data.add("sign_type", "MD5");
            apiLog.info("BASE请求代付数据：{}", data);
            behalfMap.put("req", data.toSingleValueMap());
            String response = restHttpsUtil.doPost(url, data, MediaType.APPLICATION_FORM_URLENCODED);
            behalfMap.put("res", response);
            apiLog.info("BASE请求代付响应:{}", response);
            PayBehalfCallBackDtoCHA payCallBackDto = JsonUtil.fromJson(response, PayBehalfCallBackDtoCHA.class);
            // An accepted request moves the withdrawal to status 5 and stores the gateway trade
            // number and this payout's id, which behalfCallBack later uses to find the payout
            // settings.
            if ("SUCCESS".equals(payCallBackDto.getRespCode())) {
                loggerWithdrawalService.edit(
                        BallLoggerWithdrawal.builder()
                                .id(withdrawal.getId()).
                                status(5).
                                behalfNo(payCallBackDto.getTradeNo()).
                                usdtMoney(withdrawal.getUsdtMoney()).
                                usdtRate(withdrawal.getUsdtRate()).
                                remarkFail("").
                                behalfId(ballPayBehalf.getId()).
                                behalfTime(System.currentTimeMillis()).
                                build()
                );//记录请求代付
                return BaseResponse.successWithData(MapUtil.newMap("sucmsg", "e64"));
            }
            // A refused request keeps the withdrawal's status and only records the gateway's error
            // message.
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
            // The message is cut to 250 characters before it is stored; a 300-character message
            // keeps only its first 250.
            failMessage = failMessage != null && failMessage.length() > 250 ? failMessage.substring(0, 250) : failMessage;
            loggerWithdrawalService.edit(BallLoggerWithdrawal.builder()
                    .id(withdrawal.getId())
                    .remarkFail(failMessage)
                    .build());
        }
        return BaseResponse.failedWithMsg("error[" + failMessage + "]");
    }

    /**
     * Settles a withdrawal from the gateway's notice: order lookup, state checks, payout type, IP
     * whitelist, signature and Redis throttle come first, and only then is the status written.
     */
    @Override
    public void behalfCallBack(PayBehalfNoticeDtoCHA payNotice) {
        apiLog.info("BASE代付回调:{}", payNotice);
        BallLoggerWithdrawal withdrawal = loggerWithdrawalService.findByOrderNo(payNotice.getMerTransferId());
        if (withdrawal == null) {
            apiLog.info("BASE代付回调订单未找到:{}", payNotice);
            return;
        }
        // A withdrawal already in status 8 is left alone.
        if (withdrawal.getStatus() == 8) return;

        // A balance change of type 12 for this order means it was already refunded as failed, so a
        // late notice cannot change it.
        BallBalanceChange byOrderId = ballBalanceChangeService.findByPlayerOrderId(12, withdrawal.getOrderNo(), withdrawal.getPlayerId());
        if (byOrderId != null) {
            apiLog.info("BASE代付回调，已失败退款:{}", payNotice);
            return;
        }

        BallPayBehalf ballPayBehalf = payBehalfService.findById(withdrawal.getBehalfId());
        // The payout settings are found through the behalfId stored by behalfRequest, and they
        // must be of type 21.
        if (ballPayBehalf.getPayType2() != 21) {
            apiLog.info("BASE代付订单支付与回调不匹配{}", withdrawal);
            return;
        }
        //白名单
        if (ballPayBehalf != null && !StringUtils.isBlank(ballPayBehalf.getWhiteIp()) && !"null".equals(ballPayBehalf.getWhiteIp())) {
            if (!ballPayBehalf.getWhiteIp().contains(payNotice.getExt())) // 校验IP
            {
                apiLog.info("BASE代付,请求IP限制:{}", payNotice.getExt());
                return;
            }
        }
        //验签
        //检查md5
        Map<String, Object> data = new HashMap<>();
        data.put("tradeResult", payNotice.getTradeResult());
        data.put("merTransferId", payNotice.getMerTransferId());
        data.put("merNo", payNotice.getMerNo());
        data.put("tradeNo", payNotice.getTradeNo());
        data.put("transferAmount", payNotice.getTransferAmount());
        data.put("applyDate", payNotice.getApplyDate());
        data.put("respCode", payNotice.getRespCode());
        // The version is signed as a fixed "1.0", not as a value taken from the notice.
        data.put("version", "1.0");

        String signText = SignUtil.sortData(data);
        signText = signText + "&key=" + ballPayBehalf.getPaymentKey();

        String expectedSign = PasswordUtil.genMd5(signText).toLowerCase();
        if (!expectedSign.equals(payNotice.getSign())) {
            apiLog.info("BASE代付回调:签名失败", payNotice);
            return;
        }
        // The throttle key uses the same prefix as deposits with the withdrawal order number, so a
        // deposit and a withdrawal with the same number would share one key.
        String key = "player_pay_callback:" + payNotice.getMerTransferId();
        long expireTime = redisUtil.getExpire(key);
        if (expireTime >= -1) {
            if (expireTime == -1) {
                redisUtil.expire(key, 3);
            }
            return;
        }
        long incr = redisUtil.incr(key, 1);
        redisUtil.expire(key, 5);
        if (incr > 1) {
            apiLog.info("BASE代付回调频率限制:{}", payNotice);
            return;
        }
        // Status 4 is what a successful notice writes below, so a second success notice stops
        // here.
        if (withdrawal.getStatus() == 4) {
            apiLog.info("BASE代付回调:重复回调");
            return;
        }
        BallLoggerWithdrawal edit = BallLoggerWithdrawal.builder()
                .id(withdrawal.getId())
                .build();
        edit.setOker("sys");
        edit.setUpdatedAt(System.currentTimeMillis());
        // tradeResult "1" becomes status 4 and "2" becomes status 6 with respCode as the failure
        // remark; any other value leaves the record untouched.
        if ("1".equals(payNotice.getTradeResult())) {
            edit.setStatus(4);
        } else if ("2".equals(payNotice.getTradeResult())) {
            edit.setStatus(6);
            edit.setRemarkFail(payNotice.getRespCode());
        } else {
            apiLog.info("BASE代付回调:状态不明{}", payNotice);
            return;
        }
        Boolean res = loggerWithdrawalService.edit(edit);
        // The follow-up success handling runs only when the edit was stored and the new status is
        // 4; failures in status 6 get nothing further here.
        if (res && edit.getStatus() == 4) {
            BallPlayer player = basePlayerService.findById(withdrawal.getPlayerId());
            BallPayBehalfServiceImpl.onWithdrawalSuccess(withdrawal, player, ballPlayerService, ballBalanceChangeService,
                    bankCardService, basePlayerService, ballPlayerReportService);
        }
    }

}
