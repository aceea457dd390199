/*
 * Connects player deposits and payouts to one external payment gateway, served by payment channels
 * of pay type 9. For deposits, getPayUrl and getPayUrlSafe build a recharge record and call
 * requestPayUrl, which posts a signed form and returns the gateway's link; the gateway later
 * notifies payCallBack, which routes SALAY orders to safeRecharge and credits the rest through
 * PlayerPayServiceImpl.onIndSuccess. For payouts, behalfRequest posts a signed transfer and marks
 * the withdrawal as sent, and behalfCallBack later applies the final result. Every signature is
 * the MD5 of SignUtil.sortData over the fields followed by the channel's payment key. All three
 * callbacks share the Redis key prefix player_pay_callback: to let only one notice per order
 * number through at a time.
 */
package com.evredor.nft.service.pay.lay;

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
import com.evredor.nft.bean.dto.api.PayParamDtoTnz;
import com.evredor.nft.bean.dto.resp.BaseResponse;
import com.evredor.nft.config.SomeConfig;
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
import com.evredor.nft.service.admin.IBallVipService;
import com.evredor.nft.service.impl.BasePlayerService;
import com.evredor.nft.service.impl.admin.BallPayBehalfServiceImpl;
import com.evredor.nft.service.impl.player.PlayerServiceImpl;
import com.evredor.nft.service.pay.impl.PlayerPayServiceImpl;
import com.evredor.nft.service.pay.one.PlayerPayServiceImplOne2;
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

/**
 * Holds no per-request state of its own; whatever must last from the request to the later gateway
 * notice is stored through the injected services or in Redis.
 */
@Service
public class PlayerPayServiceImplLay implements IPlayerPayServiceLay {
    /**
     * All gateway traffic in this class is written to the shared logger named API_LOG, not to a
     * per-class logger.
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
    /**
     * Supplies two values used here: getApiSwitch, whose non-null value switches requestPayUrl and
     * getPayUrlSafe onto their test paths, and getServerUrl, the prefix of every notify_url sent
     * to the gateway.
     */
    @Resource
    private SomeConfig someConfig;

    /**
     * Performs the form posts for both deposit and payout requests.
     */
    @Resource
    private RestHttpsUtil restHttpsUtil;

    /**
     * Builds the deposit record first, then asks for a pay link. Only a non-blank link is stored
     * on the record and passed to rechargeEditSuperName; a blank link returns code 103 with the
     * rechargeUrlError message, and the record is never handed on.
     */
    @Override
    public BaseResponse getPayUrl(BallPlayer currentUser, Double money, String orderId, BallPaymentManagement payType, int country) {
        BallLoggerRecharge build = PlayerServiceImpl.getBallLoggerRecharge(currentUser, money, orderId, payType);

        // intValue truncates the amount to whole units, so a request for 99.9 is sent as "99".
        String payUrl = requestPayUrl(payType, PayParamDtoTnz.builder()
                .orderNo(orderId)
                .amount(String.valueOf(money.intValue()))
                .build(), country);
        if (StringUtils.isBlank(payUrl)) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "rechargeUrlError"));
        }
        // The link is wrapped under the key UrlAddress, and the same map object is both stored on
        // the record and returned to the client.
        Map map = new HashMap<>();
        map.put("UrlAddress", payUrl);
        build.setPayUrl(map);
        playerService.rechargeEditSuperName(currentUser, build);
        return BaseResponse.successWithData(map);
    }

    /**
     * Follows the same flow as getPayUrl but writes a BallLoggerSafeRecharge through
     * loggerSafeRechargeService.insert. A populated id after the insert is the success signal.
     */
    @Override
    public BaseResponse getPayUrlSafe(BallPlayer currentUser, Double money, String orderId, BallPaymentManagement payType, int country) {
        BallLoggerSafeRecharge build = PlayerServiceImpl.getBallLoggerRechargeSafe(currentUser, money, orderId, payType);

        // With the api switch set, testRechargeSafe answers first; only a null result falls
        // through to the gateway request.
        if(someConfig.getApiSwitch()!=null){
            BaseResponse map = PlayerPayServiceImplOne2.testRechargeSafe(build, loggerSafeRechargeService);
            if(map!=null){
                return map;
            }
        }

        String payUrl = requestPayUrl(payType, PayParamDtoTnz.builder()
                .orderNo(orderId)
                .amount(String.valueOf(money.intValue()))
                .build(), country);
        if (StringUtils.isBlank(payUrl)) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "rechargeUrlError"));
        }
        Map map = new HashMap<>();
        map.put("UrlAddress", payUrl);
        build.setPayUrl(map);
        loggerSafeRechargeService.insert(build);
        // An id still null after the insert is reported with the same 103 rechargeUrlError as a
        // blank link, even though a link was already issued.
        if (build.getId() != null) {
            return BaseResponse.successWithData(map);
        }
        return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "rechargeUrlError"));
    }

    /**
     * Returns the gateway pay link, or an empty string on every failure: a non-zero returnCode,
     * blank content, or any exception, which is printed and swallowed. Callers therefore test for
     * blank, not null.
     */
    @Override
    public String requestPayUrl(BallPaymentManagement paymentManagement, PayParamDtoTnz payParam, int country) {
        // When the api switch is set, no network call is made and a fixed URL is returned, which
        // getPayUrl handles like any other link.
        if(someConfig.getApiSwitch()!=null){
            return "http://testestsesetsetset.com";
        }

        String url = paymentManagement.getUstdServer();
        try {
            String time = TimeUtil.dateFormat(new Date(), "YYYYMMddHHmmss");
            // The fields are gathered in a MultiValueMap so they can be posted as a urlencoded
            // form.
            MultiValueMap<String, Object> payMap = new LinkedMultiValueMap<>();
            payMap.add("merchant_no", paymentManagement.getMerchantNo());

            payMap.add("order_money", payParam.getAmount());
            payMap.add("order_no", payParam.getOrderNo());
            payMap.add("pay_type_id", "D0_GHANA");
            payMap.add("order_time", time);
            payMap.add("product_name", paymentManagement.getGoodsName());    //商品名称
            payMap.add("pay_ip", paymentManagement.getPaymentCode());//本机IP
            payMap.add("notify_url", someConfig.getServerUrl() + paymentManagement.getUstdCallback());
            // The signature covers every field added so far, flattened with toSingleValueMap and
            // passed through SignUtil.sortData, with the payment key appended before MD5. sign is
            // added afterwards, so it is not part of the signed text, and any field added after
            // this line would go unsigned.
            String signStr = SignUtil.sortData(payMap.toSingleValueMap()) + paymentManagement.getPaymentKey();
            String s = PasswordUtil.genMd5(signStr);
            payMap.add("sign", s);
            apiLog.info("LAY请求支付数据：{},签名:{}", payMap, s);

            String response = restHttpsUtil.doPost(url, payMap, MediaType.APPLICATION_FORM_URLENCODED);
            apiLog.info("LAY请求支付地址:{}", response);
            // A reply that does not parse into PayParamBackDtoLay throws, lands in the catch, and
            // yields an empty string.
            PayParamBackDtoLay payCallBackDto = JsonUtil.fromJson(response, PayParamBackDtoLay.class);
            // Only returnCode 0 with non-blank content counts as success; content is the link
            // handed back to the player.
            if (payCallBackDto.getReturnCode() != 0) {
                return "";
            }
            if (StringUtils.isBlank(payCallBackDto.getContent())) {
                return "";
            }
            return payCallBackDto.getContent();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Handles the gateway's deposit notice and returns the reply text for it. Every handled path
     * returns OK or success, including ignored, unknown, mismatched or badly signed notices; only
     * an exception returns fail.
     */
    @Override
    public String payCallBack(PayCallBackDtoLay payCallBackDto) {
        apiLog.info("LAY支付回调：{}", payCallBackDto);
        try {
            // Any status other than success is acknowledged and ignored, so pending or failed
            // payments change no record.
            if (!"success".equals(payCallBackDto.getPlatformPayStatus())) {
                return "OK";
            }
            // Orders with the SALAY prefix are looked up in the BallLoggerSafeRecharge records
            // through safeRecharge; all others are treated as normal recharges.
            if (payCallBackDto.getOrder_no().startsWith("SALAY")) {
                return safeRecharge(payCallBackDto);
            }
            BallLoggerRecharge payOrder = loggerRechargeService.findByOrderNo(payCallBackDto.getOrder_no());
            if (payOrder == null) {
                apiLog.info("LAY无法找到支付订单");
                return "OK";
            }
            // An existing balance change for this order means the credit was already applied. Its
            // type is 1 for recharge type 1 and 11 for any other type, so a repeated notice stops
            // here.
            BallBalanceChange byOrderId = ballBalanceChangeService.findByPlayerOrderId(payOrder.getType() == 1 ? 1 : 11, payOrder.getOrderNo(), payOrder.getPlayerId());
            if (byOrderId != null) {
                return "OK";
            }
            //redis，防止多次重复请求
            String key = "player_pay_callback:" + payCallBackDto.getOrder_no();
            // A TTL of -1 is treated as a key with no expiry, and anything below -1 as no key, as
            // Redis TTL replies define. If the key exists, another notice for this order is
            // already in progress, so this one returns; a key found without expiry is given 3
            // seconds so it cannot block the order indefinitely.
            long expire = redisUtil.getExpire(key);
            if (expire >= -1) {
                if (expire == -1) {
                    redisUtil.expire(key, 3);
                }
                return "OK";
            }
            // incr creates the key when it is absent. If two notices race past the TTL check, only
            // the one that sees 1 continues. The 5-second expiry lets a later redelivery through
            // once this attempt has ended.
            long incr = redisUtil.incr(key, 1);
            redisUtil.expire(key, 5);
            if (incr > 1) {
                return "OK";
            }
            // The order's own channel must be pay type 9. A notice for an order placed through
            // another channel is answered with success, and nothing changes.
            BallPaymentManagement paymentManagement = paymentManagementService.findById(payOrder.getPayId());
            if (paymentManagement.getPayType() != 9) {
                apiLog.info("LAY订单支付与回调不匹配{}", payOrder);
                return "success";
            }
            // Exactly these nine notice fields are signed; sign and extInfo are not. Each key must
            // match the field name the gateway signs, so renaming one here makes every check fail.
            Map<String, Object> data = new HashMap<>();
            data.put("merchant_no", payCallBackDto.getMerchant_no());
            data.put("order_time", payCallBackDto.getOrder_time());
            data.put("order_money", payCallBackDto.getOrder_money());
            data.put("product_name", payCallBackDto.getProduct_name());
            data.put("order_no", payCallBackDto.getOrder_no());
            data.put("platformNo", payCallBackDto.getPlatformNo());
            data.put("platformPayStatus", payCallBackDto.getPlatformPayStatus());
            data.put("platformPayTime", payCallBackDto.getPlatformPayTime());
            data.put("remark", payCallBackDto.getRemark());
            String s1 = SignUtil.sortData(data);
            s1 = s1 + paymentManagement.getPaymentKey();
            String s = PasswordUtil.genMd5(s1);
            // A mismatch is logged and answered with success, leaving the order untouched. Because
            // the Redis key is already set, any further notice for this order within 5 seconds
            // returns early, whether signed correctly or not.
            if (!s.equals(payCallBackDto.getSign())) {
                apiLog.info("LAY支付回调:签名失败", payCallBackDto);
                return "success";
            }
            // When a whitelist is set and is not the literal text "null", the notice's extInfo
            // must appear in it as a substring. For example, the whitelist "a,b" accepts extInfo
            // "b".
            if (!StringUtils.isBlank(paymentManagement.getWhiteIp()) && !"null".equals(paymentManagement.getWhiteIp()) && !paymentManagement.getWhiteIp().contains(payCallBackDto.getExtInfo())) {
                return "OK";
            }
            // Status 2 is what this method writes on success, so 2 or 3 means the order is already
            // settled and no second credit is made.
            if (payOrder.getStatus() == 2 || payOrder.getStatus() == 3) {
                return "OK";
            }
            // The paid amount from the notice is used, not the ordered amount. For example,
            // order_money "50" becomes 50 × PLAYER_MONEY_UNIT, truncated to long and stored as
            // moneyReal.
            Double mul = BigDecimalUtil.mul(Double.parseDouble(payCallBackDto.getOrder_money()), BigDecimalUtil.PLAYER_MONEY_UNIT.longValue());
            BallLoggerRecharge edit = BallLoggerRecharge.builder().id(payOrder.getId()).status(2).moneyReal(mul.longValue()).build();
            boolean editRes = loggerRechargeService.edit(edit);
            // The shared onIndSuccess helper receives the edit and whether it was written, and
            // carries out the rest of the success handling.
            PlayerPayServiceImpl.onIndSuccess(payOrder, paymentManagement, mul, edit, editRes, systemConfigService, loggerRechargeService, webSocketManager, apiLog);

            return "OK";
        } catch (Exception e) {
            e.printStackTrace();
            return "fail";
        }
    }

    /**
     * Repeats payCallBack's checks for SALAY orders, using a BallSafeChange of type 1 as the
     * already-applied marker. It then stores the raw order_money text on the order and passes it
     * to editRe instead of setting a status here. Its exceptions propagate to payCallBack, which
     * turns them into fail.
     */
    private String safeRecharge(PayCallBackDtoLay payCallBackDto) throws ParseException, IOException, ToBalanceNotEnoughException {
        BallLoggerSafeRecharge payOrder = loggerSafeRechargeService.findByOrderNo(payCallBackDto.getOrder_no());
        if (payOrder == null) {
            apiLog.info("LAY无法找到支付订单");
            return "OK";
        }
        BallSafeChange byOrderId = safeChangeService.findByPlayerOrderId(1, payOrder.getOrderNo(), payOrder.getPlayerId());
        if (byOrderId != null) {
            return "OK";
        }
        //redis，防止多次重复请求
        String key = "player_pay_callback:" + payCallBackDto.getOrder_no();
        // The key prefix is the same one used for normal deposits and payouts, so one lock space
        // covers every order number.
        long expire = redisUtil.getExpire(key);
        if (expire >= -1) {
            if (expire == -1) {
                redisUtil.expire(key, 3);
            }
            return "OK";
        }
        long incr = redisUtil.incr(key, 1);
        redisUtil.expire(key, 5);
        if (incr > 1) {
            return "OK";
        }
        BallPaymentManagement paymentManagement = paymentManagementService.findById(payOrder.getPayId());
        if (paymentManagement.getPayType() != 9) {
            apiLog.info("LAY订单支付与回调不匹配{}", payOrder);
            return "success";
        }
        Map<String, Object> data = new HashMap<>();
        data.put("merchant_no", payCallBackDto.getMerchant_no());
        data.put("order_time", payCallBackDto.getOrder_time());
        data.put("order_money", payCallBackDto.getOrder_money());
        data.put("product_name", payCallBackDto.getProduct_name());
        data.put("order_no", payCallBackDto.getOrder_no());
        data.put("platformNo", payCallBackDto.getPlatformNo());
        data.put("platformPayStatus", payCallBackDto.getPlatformPayStatus());
        data.put("platformPayTime", payCallBackDto.getPlatformPayTime());
        data.put("remark", payCallBackDto.getRemark());
        String s1 = SignUtil.sortData(data);
        s1 = s1 + paymentManagement.getPaymentKey();
        String s = PasswordUtil.genMd5(s1);
        if (!s.equals(payCallBackDto.getSign())) {
            apiLog.info("LAY支付回调:签名失败", payCallBackDto);
            return "success";
        }
        if (!StringUtils.isBlank(paymentManagement.getWhiteIp()) && !"null".equals(paymentManagement.getWhiteIp()) && !paymentManagement.getWhiteIp().contains(payCallBackDto.getExtInfo())) {
            return "OK";
        }
        if (payOrder.getStatus() == 2 || payOrder.getStatus() == 3) {
            return "OK";
        }
        // The amount is kept as the gateway's text; any conversion is left to editRe.
        payOrder.setMoneyParam(payCallBackDto.getOrder_money());
        loggerSafeRechargeService.editRe(payOrder);
        return "OK";
    }

    /**
     * Sends a payout for one withdrawal and records the outcome on it. For the caller, behalfMap
     * receives the signed form under req, the raw reply or error text under res, and timeout set
     * to 1 when the failure was a connection or socket timeout.
     */
    @Override
    public BaseResponse behalfRequest(BallPayBehalf ballPayBehalf, BallLoggerWithdrawal withdrawal, BallBankCard bankCard, Map<String, Object> behalfMap, int country) {
        String url = ballPayBehalf.getServerUrl();
        String failMessage = null;
        try {
            // usdtMoney is held in internal units. Dividing by PLAYER_MONEY_UNIT and taking
            // longValue drops any fraction, so 2.5 in currency units is sent as "2".
            Double div = BigDecimalUtil.div(withdrawal.getUsdtMoney().longValue(), BigDecimalUtil.PLAYER_MONEY_UNIT.longValue());
            MultiValueMap<String, Object> payMap = new LinkedMultiValueMap<>();
            payMap.add("merchant_no", ballPayBehalf.getMerchantNo());
            payMap.add("transfer_money", div.longValue() + "");
            payMap.add("transfer_id", withdrawal.getOrderNo());
            payMap.add("bank_type", "0");
            // Only cards with areaType -1 are posted to the gateway. The channel is the card's
            // city in upper case; a null city throws and lands in the generic catch.
            if (bankCard.getAreaType() != null && bankCard.getAreaType() == -1) {
                payMap.add("channel", bankCard.getCity().toUpperCase());
                payMap.add("payee_name", bankCard.getCardName());
                payMap.add("payee_bank_card_no", bankCard.getCardNumber());
                payMap.add("notify_url", someConfig.getServerUrl() + ballPayBehalf.getLocalCallback());
                payMap.add("currency", System.currentTimeMillis());
                // Here the multi-value map itself is signed, with the payment key appended before
                // MD5; sign is added afterwards, so it is not signed.
                String signStr = SignUtil.sortData(payMap) + ballPayBehalf.getPaymentKey();
                String s = PasswordUtil.genMd5(signStr);
                payMap.add("sign", s);
                apiLog.info("LAY请求代付数据：{},签名:{}", payMap, s);
                behalfMap.put("req", payMap);
                String response = restHttpsUtil.doPost(url, payMap, MediaType.APPLICATION_FORM_URLENCODED);
                behalfMap.put("res", response);
                apiLog.info("LAY请求代付:{}:{}", response, withdrawal.getOrderNo());
                PayParamBackDtoLay payCallBackDto = JsonUtil.fromJson(response, PayParamBackDtoLay.class);
                // returnCode 0 means the gateway accepted the transfer. The withdrawal moves to
                // status 5, any earlier failure remark is cleared, and the channel id and time are
                // recorded, which lets behalfCallBack later find this channel.
                if (payCallBackDto.getReturnCode() == 0) {
                    loggerWithdrawalService.edit(BallLoggerWithdrawal.builder().id(withdrawal.getId()).status(5).usdtMoney(withdrawal.getUsdtMoney()).usdtRate(withdrawal.getUsdtRate()).remarkFail("").behalfId(ballPayBehalf.getId()).behalfTime(System.currentTimeMillis()).build());
                    return BaseResponse.successWithData(MapUtil.newMap("sucmsg", "e64"));
                }
                // On rejection only the remark is written; the status stays unchanged.
                loggerWithdrawalService.edit(BallLoggerWithdrawal.builder().id(withdrawal.getId()).remarkFail(payCallBackDto.getMessage() + "").build());
                return BaseResponse.failedWithMsg(payCallBackDto+"");
            } else {
                Long areaId = ballPayBehalf.getAreaId();
                // 查询该地区的银行
                List<BallBank> ballBanks = ballBankService.findByName(areaId, bankCard.getBankName());
                if (ballBanks == null || ballBanks.isEmpty()) {
                    return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "e31"));
                }
                BallBank ballBank = ballBanks.get(0);
                payMap.add("bank_code", ballBank.getBankCode());
                return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "e31"));
            }

        } catch (ResourceAccessException ex) {
            // Timeouts leave the withdrawal record untouched and only set the timeout flag, so the
            // caller can tell a timeout from a rejection.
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
            // The message is cut to 250 characters before it is stored as remarkFail: a
            // 300-character message keeps its first 250, and a null message stays null.
            failMessage = failMessage != null && failMessage.length() > 250 ? failMessage.substring(0, 250) : failMessage;
            loggerWithdrawalService.edit(BallLoggerWithdrawal.builder().id(withdrawal.getId()).remarkFail(failMessage).build());
        }
        // Every failure caught above ends here, with the message in brackets, for example
        // error[null] when the exception had no message.
        return BaseResponse.failedWithMsg("error[" + failMessage + "]");
    }

    /**
     * Applies the gateway's payout result. The checks run in order: the withdrawal exists, its
     * status is not 8, it has no type-12 balance change, its channel's payType2 is 9, the IP
     * passes the whitelist, the signature matches, the Redis lock is free, and its status is not
     * already 4. Any failed check returns without writing anything.
     */
    @Override
    public void behalfCallBack(BehalfCallBackDtoLay payNotice) {
        apiLog.info("LAY代付回调:{}", payNotice);
        BallLoggerWithdrawal withdrawal = loggerWithdrawalService.findByOrderNo(payNotice.getTransfer_id());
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

        // Payout channels are matched on payType2, while deposit channels are matched on payType.
        if (ballPayBehalf.getPayType2() != 9) {
            apiLog.info("LAY代付订单支付与回调不匹配{}", withdrawal);
            return;
        }
        if (ballPayBehalf != null && !StringUtils.isBlank(ballPayBehalf.getWhiteIp()) && !"null".equals(ballPayBehalf.getWhiteIp()) && !ballPayBehalf.getWhiteIp().contains(payNotice.getExtInfo())) {
            apiLog.info("LAY代付,请求IP限制:{}", payNotice.getExtInfo());
            return;
        }
        // Payout notices sign a different field set from deposit notices, including real_money and
        // the camel-case orderTime.
        Map<String, Object> data = new HashMap<>();
        data.put("merchant_no", payNotice.getMerchant_no());
        data.put("orderTime", payNotice.getOrderTime());
        data.put("transfer_money", payNotice.getTransfer_money());
        data.put("real_money", payNotice.getReal_money());
        data.put("transfer_id", payNotice.getTransfer_id());
        data.put("platformNo", payNotice.getPlatformNo());
        data.put("platformProxyStatus", payNotice.getPlatformProxyStatus());
        data.put("platformProxyedTime", payNotice.getPlatformProxyedTime());
        data.put("remark", payNotice.getRemark());
        String s1 = SignUtil.sortData(data);
        s1 = s1 + ballPayBehalf.getPaymentKey();
        String s = PasswordUtil.genMd5(s1);
        if (!s.equals(payNotice.getSign())) {
            apiLog.info("LAY代付回调:签名失败", payNotice);
            return;
        }
        String key = "player_pay_callback:" + payNotice.getTransfer_id();
        long expire = redisUtil.getExpire(key);
        if (expire >= -1) {
            if (expire == -1) {
                redisUtil.expire(key, 3);
            }
            return;
        }
        long incr = redisUtil.incr(key, 1);
        redisUtil.expire(key, 5);
        if (incr > 1) {
            return;
        }
        // Status 4 is what this method writes on success, so a second success notice arriving
        // after the lock expires stops here.
        if (withdrawal.getStatus() == 4) {
            apiLog.info("LAY代付回调:重复回调");
            return;
        }
        BallLoggerWithdrawal edit = BallLoggerWithdrawal.builder().id(withdrawal.getId()).build();
        edit.setOker("sys");
        // The edit starts with only the id set, then gets the sys operator, the current time and a
        // status. Only success, which maps to 4, and failed, which maps to 6, are acted on; any
        // other status returns before anything is written.
        edit.setUpdatedAt(System.currentTimeMillis());
        //成功
        if ("success".equals(payNotice.getPlatformProxyStatus())) {
            edit.setStatus(4);
        } else if ("failed".equals(payNotice.getPlatformProxyStatus())) {
            edit.setStatus(6);
        } else {
            return;
        }
        // The gateway's own transfer number is stored as behalfNo.
        edit.setBehalfNo(payNotice.getPlatformNo());
        Boolean res = loggerWithdrawalService.edit(edit);
        // The success handling in onWithdrawalSuccess runs only when the edit reports success and
        // the new status is 4. A failed payout (6) has its status written and nothing more.
        if (res && edit.getStatus() == 4) {
            BallPlayer player = basePlayerService.findById(withdrawal.getPlayerId());
            BallPayBehalfServiceImpl.onWithdrawalSuccess(withdrawal, player, ballPlayerService, ballBalanceChangeService, bankCardService, basePlayerService, ballPlayerReportService);

        }
    }


}
