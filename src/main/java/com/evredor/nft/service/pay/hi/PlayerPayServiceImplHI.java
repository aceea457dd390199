/*
 * Connects players to one external payment gateway for deposits, safe-box deposits and payouts,
 * and applies the gateway's asynchronous notices to local order records. The deposit methods build
 * a local order, get a hosted pay URL from requestPayUrl and store that URL with the order.
 * payCallBack and behalfCallBack later verify the gateway's notices and advance order status.
 * Every outgoing request and every incoming notice is signed the same way: SignUtil sorts the
 * fields, "&key=" plus the channel's payment key is appended, and the MD5 of that string is the
 * signature. Callbacks share a per-order Redis key, "player_pay_callback:" plus the order id, to
 * drop concurrent repeats.
 */
package com.evredor.nft.service.pay.hi;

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
import com.evredor.nft.bean.dto.api.PayParamDtoTnz;
import com.evredor.nft.bean.dto.api.one.PayParamBackDtoOne;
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
import com.evredor.nft.utils.HttpUtil;
import com.evredor.nft.utils.JsonUtil;
import com.evredor.nft.utils.MapUtil;
import com.evredor.nft.utils.PasswordUtil;
import com.evredor.nft.utils.RedisUtil;
import com.evredor.nft.utils.ResponseMessageUtil;
import com.evredor.nft.utils.TimeUtil;
import com.evredor.nft.utils.cha.SignUtil;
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
import org.springframework.stereotype.Service;
import org.springframework.web.client.ResourceAccessException;

/**
 * Spring creates one shared instance whose fields are injected collaborators, so concurrent calls
 * share no per-request state here and meet only in the database and Redis.
 */
@Service
public class PlayerPayServiceImplHI implements IPlayerPayServiceHI {

    /**
     * Writes to the named "API_LOG" logger, so gateway requests, responses and notices go wherever
     * that logger is configured.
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

    @Override
    public BaseResponse getPayUrl(BallPlayer currentUser, Double money,
                                            String orderId, BallPaymentManagement payType,int country) {
        // The record is prepared here and handed to rechargeEditSuperName only when a URL comes
        // back; a blank URL returns before that call.
        BallLoggerRecharge build = PlayerServiceImpl.getBallLoggerRecharge(currentUser, money, orderId, payType);
        // Only the whole part of the amount is sent: money.intValue() turns 99.9 into "99", while
        // the record is built from the original Double.
        String payUrl = requestPayUrl(payType, PayParamDtoTnz.builder().orderNo(orderId).amount(String.valueOf(money.intValue())).build(),country);
        if (StringUtils.isBlank(payUrl)) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "rechargeUrlError"));
        }
        Map map = new HashMap();
        // The same map is both stored as the order's pay URL and returned to the player, so both
        // see the "UrlAddress" key.
        map.put("UrlAddress", payUrl);
        build.setPayUrl(map);
        playerService.rechargeEditSuperName(currentUser, build);

        return BaseResponse.successWithData(map);
    }

    @Override
    public BaseResponse getPayUrlSafe(BallPlayer currentUser, Double money,
                                  String orderId, BallPaymentManagement payType,int country) {
        // Follows the same flow as getPayUrl, but for safe-box deposits, and writes the record
        // directly through loggerSafeRechargeService.
        BallLoggerSafeRecharge build = PlayerServiceImpl.getBallLoggerRechargeSafe(currentUser, money, orderId, payType);

        // When the API switch is set, testRechargeSafe may answer in place of the gateway; a null
        // result falls through to the normal path, where requestPayUrl then returns its fixed test
        // URL.
        if (someConfig.getApiSwitch() != null) {
            BaseResponse testResponse = PlayerPayServiceImplOne2.testRechargeSafe(build, loggerSafeRechargeService);
            if (testResponse != null) return testResponse;
        }

        String payUrl = requestPayUrl(payType, PayParamDtoTnz.builder().orderNo(orderId).amount(String.valueOf(money.intValue())).build(),country);
        if (StringUtils.isBlank(payUrl)) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "rechargeUrlError"));
        }
        Map map = new HashMap();
        map.put("UrlAddress", payUrl);

        build.setPayUrl(map);
        // Success is judged by the insert filling in the generated id; if the id stays null, the
        // player gets the same error as a failed URL request.
        loggerSafeRechargeService.insert(build);
        if (build.getId() != null) {
            return BaseResponse.successWithData(map);
        }
        return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "rechargeUrlError"));
    }


    /**
     * Returns the gateway's pay URL, or an empty string on any failure (a non-"0" code, a missing
     * url, a network or parse error), so callers need only a blank check.
     */
    @Override
    public String requestPayUrl(BallPaymentManagement paymentManagement, PayParamDtoTnz payParam, int country) {
        // With the API switch set, no request is made and a fixed test URL is returned for every
        // channel.
        if (someConfig.getApiSwitch() != null) {
            return "http://test.example";
        }
        // ustdServer is used as the deposit endpoint; the payment key and merchant number come
        // from the same channel record.
        String url = paymentManagement.getUstdServer();
        try {
            Map<String, Object> payMap = new HashMap<>();
            payMap.put("orderId", payParam.getOrderNo());
            payMap.put("amount", payParam.getAmount());
            payMap.put("customerName", "Sam Sample");
            payMap.put("customerEmail", "customer@mail.example");
            // The phone field depends on country: 1 sends customerMobile, 2 and 3 send payphone
            // with different values, and any other country sends neither.
            if (country == 1){
                payMap.put("customerMobile", "0900000000");
            }else if (country == 2){
                payMap.put("payphone", "254700000000");
            }
            if (country == 3){
                payMap.put("payphone", "998900000000");
            }
            // The notify URL is this server's base URL plus the channel's callback path; the
            // gateway posts deposit notices there.
            payMap.put("notifyUrl", someConfig.getServerUrl() + paymentManagement.getUstdCallback());
            payMap.put("timestamp",  TimeUtil.getNowTimeMill());
            // The signature covers every field added so far, timestamp included; a field added
            // after this line would be sent unsigned.
            String signStr = SignUtil.sortData(payMap) + "&key="+paymentManagement.getPaymentKey();
            String sign = PasswordUtil.genMd5(signStr);
            // sign goes into the map only after it is computed, so it is never part of its own
            // input.
            payMap.put("sign",sign);
            apiLog.info("HI请求支付数据：{},签名串:{}",payMap,sign);

            Map<String, String> header = new HashMap<>();
            // The merchant number travels in an "account" header rather than in the signed body.
            header.put("account",paymentManagement.getMerchantNo());

            String response = HttpUtil.doPost(url,header, JsonUtil.toJson(payMap));
            apiLog.info("HI请求支付地址:{}",response);
            // A null response, or one without data, throws here and is caught below, giving the
            // same empty result as a refused request.
            PayParamBackDtoOne payCallBackDto = JsonUtil.fromJson(response, PayParamBackDtoOne.class);
            if (!"0".equals(payCallBackDto.getCode())) {
                return "";
            }
            String data = (String) payCallBackDto.getData().get("url");
            if (!StringUtils.isBlank(data)) {
                return data;
            }
            return "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public String payCallBack(PayCallBackDtoHi payCallBackDto) {
        apiLog.info("HI支付回调：{}", payCallBackDto);
        try {
            // Only status 1 is processed; any other status is acknowledged with "OK" and leaves
            // the order untouched.
            if (payCallBackDto.getStatus() != 1){
                return "OK";
            }
            // safe-box recharge orders carry the SAHI prefix
            if (payCallBackDto.getOrderId().startsWith("SAHI")){
                return safeRecharge(payCallBackDto);
            }
            BallLoggerRecharge payOrder = loggerRechargeService.findByOrderNo(payCallBackDto.getOrderId());
            if (payOrder == null) {
                apiLog.info("HI无法找到支付订单");
                return "OK";
            }
            // A balance change of type 1 (or 11 when the order type is not 1) for this order and
            // player means the credit was already applied, so the notice is only acknowledged.
            BallBalanceChange byOrderId = ballBalanceChangeService.findByPlayerOrderId(payOrder.getType() == 1 ? 1 : 11, payOrder.getOrderNo(), payOrder.getPlayerId());
            if (byOrderId != null) return "OK";

            // short-lived redis key so concurrent duplicate callbacks are processed only once
            String key = "player_pay_callback:" + payCallBackDto.getOrderId();
            // A time-to-live of -1 or more is taken to mean another notice already holds the key.
            // A key with no expiry (-1) is given 3 seconds, so it cannot block the order
            // indefinitely.
            long expireTime = redisUtil.getExpire(key);
            if(expireTime >= -1){
                if(expireTime == -1){
                    redisUtil.expire(key, 3);
                }
                return "OK";
            }
            // incr is atomic, so when two notices both saw no key, only the one that gets 1
            // continues. The key expires after 5 seconds; a later resend is then checked again
            // against the balance change record.
            long incr = redisUtil.incr(key, 1);
            redisUtil.expire(key, 5);
            if(incr > 1){
                return "OK";
            }

            // The channel is looked up by the order's payId, so the signature is checked with the
            // key of the channel the order was created with. Orders whose channel payType is not 7
            // are not handled here.
            BallPaymentManagement paymentManagement = paymentManagementService.findById(payOrder.getPayId());
            if (paymentManagement.getPayType() != 7){
                apiLog.info("HI订单支付与回调不匹配{}", payOrder);
                return "success";
            }

            // The eight notice fields are signed with the same sort-and-key scheme as the outgoing
            // request.
            Map<String, Object> data = new HashMap<>();
            data.put("account",payCallBackDto.getAccount());
            data.put("orderId",payCallBackDto.getOrderId());
            data.put("transactionId",payCallBackDto.getTransactionId());
            data.put("status",payCallBackDto.getStatus());
            data.put("errorMsg",payCallBackDto.getErrorMsg());
            data.put("amount",payCallBackDto.getAmount());
            data.put("fee",payCallBackDto.getFee());
            data.put("transactionTime",payCallBackDto.getTransactionTime());
            String signSource = SignUtil.sortData(data);
            signSource += "&key="+paymentManagement.getPaymentKey();
            String sign = PasswordUtil.genMd5(signSource);

            if (!sign.equals(payCallBackDto.getSign())) {
                apiLog.info("HI支付回调:签名失败",payCallBackDto);
                return "success";
            }

            // When the channel has a white-IP list (not blank and not the text "null"), the
            // notice's extInfo must be contained in that string; otherwise the notice is
            // acknowledged and ignored.
            if (!StringUtils.isBlank(paymentManagement.getWhiteIp()) && !"null".equals(paymentManagement.getWhiteIp())){
                if (!paymentManagement.getWhiteIp().contains(payCallBackDto.getExtInfo())){
                    return "OK";
                }
            }

            // Orders already at status 2 or 3 are not changed again.
            if (payOrder.getStatus() == 2 || payOrder.getStatus() == 3) {
                return "OK";
            } else {
                // The notified amount string is parsed and multiplied by PLAYER_MONEY_UNIT into
                // the stored unit, so "150" becomes 150 times the unit, and longValue drops any
                // fraction left over. A non-numeric amount throws, and the notice gets "fail".
                Double mul = BigDecimalUtil.mul(Double.parseDouble(payCallBackDto.getAmount()), BigDecimalUtil.PLAYER_MONEY_UNIT.longValue());
                // The edit carries only the id, status 2 and the scaled real amount.
                BallLoggerRecharge edit = BallLoggerRecharge.builder().id(payOrder.getId()).status(2).moneyReal(mul.longValue()).build();

                boolean editRes = loggerRechargeService.edit(edit);
                // The follow-up work after the status change is delegated to onIndSuccess, which
                // receives the edit result, the scaled amount and the services it uses.
                PlayerPayServiceImpl.onIndSuccess(payOrder, paymentManagement, mul, edit, editRes, systemConfigService, loggerRechargeService, webSocketManager, apiLog);
            }
        } catch (Exception e) {
            // Any exception answers "fail". The Redis key still expires after 5 seconds, so a
            // resent notice can be processed again.
            e.printStackTrace();
            return "fail";
        }
        return "OK";
    }


    /**
     * Mirrors payCallBack for safe-box orders; the caller has already checked for status 1, and
     * checked exceptions pass up to it and become "fail".
     */
    private String safeRecharge(PayCallBackDtoHi payCallBackDto) throws ParseException, IOException, ToBalanceNotEnoughException {
        BallLoggerSafeRecharge payOrder = loggerSafeRechargeService.findByOrderNo(payCallBackDto.getOrderId());
        if (payOrder == null) {
            apiLog.info("HI无法找到支付订单");
            return "OK";
        }

        // A safe change of type 1 for this order and player means the deposit was already applied.
        BallSafeChange byOrderId = safeChangeService.findByPlayerOrderId(1, payOrder.getOrderNo(), payOrder.getPlayerId());
        if (byOrderId != null) return "OK";

        // Normal and safe-box deposits use the same key prefix; the order numbers alone keep them
        // apart.
        String key = "player_pay_callback:" + payCallBackDto.getOrderId();
        long expireTime = redisUtil.getExpire(key);
        if(expireTime >= -1){
            if(expireTime == -1){
                redisUtil.expire(key, 3);
            }
            return "OK";
        }
        long incr = redisUtil.incr(key, 1);
        redisUtil.expire(key, 5);
        if(incr > 1){
            return "OK";
        }

        BallPaymentManagement paymentManagement = paymentManagementService.findById(payOrder.getPayId());
        if (paymentManagement.getPayType() != 7){
            apiLog.info("HI订单支付与回调不匹配{}", payOrder);
            return "success";
        }

        Map<String, Object> data = new HashMap<>();
        data.put("account",payCallBackDto.getAccount());
        data.put("orderId",payCallBackDto.getOrderId());
        data.put("transactionId",payCallBackDto.getTransactionId());
        data.put("status",payCallBackDto.getStatus());
        data.put("errorMsg",payCallBackDto.getErrorMsg());
        data.put("amount",payCallBackDto.getAmount());
        data.put("fee",payCallBackDto.getFee());
        data.put("transactionTime",payCallBackDto.getTransactionTime());
        String signSource = SignUtil.sortData(data);
        signSource += "&key="+paymentManagement.getPaymentKey();
        String sign = PasswordUtil.genMd5(signSource);

        if (!sign.equals(payCallBackDto.getSign())) {
            apiLog.info("HI支付回调:签名失败",payCallBackDto);
            return "success";
        }

        if (!StringUtils.isBlank(paymentManagement.getWhiteIp()) && !"null".equals(paymentManagement.getWhiteIp())){
            if (!paymentManagement.getWhiteIp().contains(payCallBackDto.getExtInfo())){
                return "OK";
            }
        }

        if (payOrder.getStatus() == 2 || payOrder.getStatus() == 3) {
            return "OK";
        } else {
            // Unlike normal deposits, the raw amount string is stored on the record and handed to
            // editRe; no scaling happens here.
            payOrder.setMoneyParam(payCallBackDto.getAmount());
            loggerSafeRechargeService.editRe(payOrder);
        }
        return "OK";
    }




    /**
     * Sends a payout for a withdrawal and records the outcome on the withdrawal. behalfMap is
     * filled along the way with "req" and "res", and on a timeout also with "timeout" = 1, for the
     * caller to read.
     */
    @Override
    public BaseResponse behalfRequest(BallPayBehalf ballPayBehalf, BallLoggerWithdrawal withdrawal, BallBankCard bankCard, Map<String,Object> behalfMap,int country){
        String url = ballPayBehalf.getServerUrl();
        String failMessage = null;
        try {
            // usdtMoney is divided by PLAYER_MONEY_UNIT and longValue drops the fraction; with a
            // unit of 100, a stored 12345 would be sent as "123".
            Double div = BigDecimalUtil.div(withdrawal.getUsdtMoney().longValue(), BigDecimalUtil.PLAYER_MONEY_UNIT.longValue());
            Map<String, Object> payMap = new HashMap<>();
            payMap.put("orderId",withdrawal.getOrderNo());
            payMap.put("amount",div.longValue()+"");
            // A card with areaType -1 also sends its city, upper-cased, as the channel; other
            // cards send no channel.
            if (bankCard.getAreaType() != null && bankCard.getAreaType() == -1){
                payMap.put("channel", bankCard.getCity().toUpperCase());
            }
            payMap.put("receiveUsername",bankCard.getCardName());
            payMap.put("receiveWalletNo",bankCard.getCardNumber());
            payMap.put("notifyUrl", someConfig.getServerUrl() + ballPayBehalf.getLocalCallback());
            // This timestamp comes from System.currentTimeMillis(), while deposits use
            // TimeUtil.getNowTimeMill().
            payMap.put("timestamp", System.currentTimeMillis());
            String signStr = SignUtil.sortData(payMap) + "&key="+ballPayBehalf.getPaymentKey();
            String sign = PasswordUtil.genMd5(signStr);
            payMap.put("sign",sign);
            apiLog.info("HI请求代付数据：{},签名:{}",payMap,sign);
            // The request map is stored before sending, so the caller has it even when the request
            // fails.
            behalfMap.put("req", payMap);

            Map<String, String> header = new HashMap<>();
            header.put("account",ballPayBehalf.getMerchantNo());

            String response = HttpUtil.doPost(url,header, JsonUtil.toJson(payMap));
            behalfMap.put("res", response);
            apiLog.info("HI请求代付:{}:{}",response,withdrawal.getOrderNo());
            PayParamBackDtoOne payCallBackDto = JsonUtil.fromJson(response, PayParamBackDtoOne.class);
            // Code "0" moves the withdrawal to status 5, records which payout channel was used and
            // when, and clears any earlier failure remark. The final outcome arrives later through
            // behalfCallBack.
            if ("0".equals(payCallBackDto.getCode())) {
                loggerWithdrawalService.edit(BallLoggerWithdrawal.builder().id(withdrawal.getId())
                        .status(5)
                        .usdtMoney(withdrawal.getUsdtMoney())
                        .usdtRate(withdrawal.getUsdtRate())
                        .remarkFail("")
                        .behalfId(ballPayBehalf.getId())
                        .behalfTime(System.currentTimeMillis())
                        .build());
                return BaseResponse.successWithData(MapUtil.newMap("sucmsg", "e64"));
            }
            // On a refused request only remarkFail is written, holding the gateway's msg, so the
            // status stays as it was.
            loggerWithdrawalService.edit(BallLoggerWithdrawal.builder().id(withdrawal.getId())
                    .remarkFail(String.valueOf(payCallBackDto.getMsg()))
                    .build());
            return BaseResponse.failedWithMsg(String.valueOf(payCallBackDto));
        }catch (ResourceAccessException ex){
            behalfMap.put("timeout", 1);
            behalfMap.put("res", ex.getMessage());
            failMessage = ex.getMessage();
        }catch (SocketTimeoutException ex){
            behalfMap.put("timeout", 1);
            behalfMap.put("res", ex.getMessage());
            failMessage = ex.getMessage();
        }catch (Exception e){
            e.printStackTrace();
            behalfMap.put("res",e.getMessage());
            failMessage = e.getMessage();
            // The message is cut to 250 characters before it is saved as the failure remark, so a
            // 300-character message keeps its first 250.
            failMessage = failMessage != null && failMessage.length() > 250 ? failMessage.substring(0,250) : failMessage;
            loggerWithdrawalService.edit(BallLoggerWithdrawal.builder().id(withdrawal.getId())
                    .remarkFail(failMessage)
                    .build());
        }
        return BaseResponse.failedWithMsg("error["+failMessage+"]");
    }

    /**
     * Applies payout notices. Checks run in this order: the withdrawal exists and is not at status
     * 8, no type 12 balance change exists yet, the channel's payType2 is 7, the IP list and the
     * signature pass, then the Redis key. Each failing check returns silently.
     */
    @Override
    public void behalfCallBack(PayCallBackDtoHi payNotice) {
        apiLog.info("HI代付回调:{}", payNotice);
        BallLoggerWithdrawal withdrawal = loggerWithdrawalService.findByOrderNo(payNotice.getOrderId());
        if (withdrawal == null) {
            return;
        }
        if (withdrawal.getStatus() == 8) {
            return;
        }
        BallBalanceChange byOrderId = ballBalanceChangeService.findByPlayerOrderId(12, withdrawal.getOrderNo(), withdrawal.getPlayerId());
        if (byOrderId != null) return;

        // Uses the channel that behalfRequest stored on the withdrawal through behalfId.
        BallPayBehalf ballPayBehalf = payBehalfService.findById(withdrawal.getBehalfId());
        if (ballPayBehalf.getPayType2() != 7){
            apiLog.info("HI代付订单支付与回调不匹配{}", withdrawal);
            return;
        }

        if (ballPayBehalf != null && !StringUtils.isBlank(ballPayBehalf.getWhiteIp()) && !"null".equals(ballPayBehalf.getWhiteIp())){
            if(!ballPayBehalf.getWhiteIp().contains(payNotice.getExtInfo())){
                apiLog.info("HI代付,请求IP限制:{}",payNotice.getExtInfo());
                return;
            }
        }

        Map<String, Object> data = new HashMap<>();
        data.put("account",payNotice.getAccount());
        data.put("orderId",payNotice.getOrderId());
        data.put("transactionId",payNotice.getTransactionId());
        data.put("status",payNotice.getStatus());
        data.put("errorMsg",payNotice.getErrorMsg());
        data.put("amount",payNotice.getAmount());
        data.put("fee",payNotice.getFee());
        data.put("transactionTime",payNotice.getTransactionTime());
        String signSource = SignUtil.sortData(data);
        signSource += "&key="+ballPayBehalf.getPaymentKey();
        String sign = PasswordUtil.genMd5(signSource);

        if (!sign.equals(payNotice.getSign())) {
            apiLog.info("HI代付回调:签名失败",payNotice);
            return;
        }

        // The Redis key is taken only after the signature check, so notices that fail verification
        // never hold it.
        String key = "player_pay_callback:" + payNotice.getOrderId();
        long expireTime = redisUtil.getExpire(key);
        if(expireTime >= -1){
            if(expireTime == -1){
                redisUtil.expire(key, 3);
            }
            return;
        }
        long incr = redisUtil.incr(key, 1);
        redisUtil.expire(key, 5);
        if(incr > 1){
            return;
        }

        // A withdrawal already at status 4 is not edited again.
        if (withdrawal.getStatus() == 4) {
            apiLog.info("HI代付回调:重复回调");
            return;
        }
        BallLoggerWithdrawal edit = BallLoggerWithdrawal.builder().id(withdrawal.getId()).build();
        edit.setOker("sys");
        edit.setUpdatedAt(System.currentTimeMillis());
        // Notice status 1 sets status 4, and any other status sets 6; the gateway transaction id
        // is stored either way.
        if (payNotice.getStatus() == 1){
            edit.setStatus(4);
        }else {
            edit.setStatus(6);
        }
        edit.setBehalfNo(payNotice.getTransactionId());
        Boolean res = loggerWithdrawalService.edit(edit);
        // The success steps run only when the edit was written and the new status is 4; a status 6
        // result only updates the record.
        if (res && edit.getStatus() == 4) {
            BallPlayer player = basePlayerService.findById(withdrawal.getPlayerId());
            BallPayBehalfServiceImpl.onWithdrawalSuccess(withdrawal, player, ballPlayerService, ballBalanceChangeService, bankCardService, basePlayerService, ballPlayerReportService);
        }
    }


}
