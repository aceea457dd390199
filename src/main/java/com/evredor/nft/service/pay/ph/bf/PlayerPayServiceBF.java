/*
 * Connects player deposits, safe-balance deposits and withdrawals to one external gateway, using
 * form-encoded POSTs signed with an uppercase MD5 of the sorted parameters plus the configured
 * private key. To create a deposit, requestPayUrl obtains a payment URL, which is stored on the
 * recharge record. The gateway's later notice arrives at payCallBack, which sends order numbers
 * starting with SABF to safeRecharge. Withdrawals go out through behalfRequest and are settled by
 * behalfCallBack. Every callback passes the same gates in order: order lookup, duplicate ledger
 * check, channel type check, signature, optional IP whitelist, a short Redis key on the order
 * number, and finally the order status.
 */
package com.evredor.nft.service.pay.ph.bf;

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
import java.util.LinkedHashMap;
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
 * Spring singleton whose only state is the injected collaborators, so concurrent calls share
 * nothing but the database and Redis. Duplicate callbacks are kept apart by the Redis key scheme
 * described in the callback methods.
 */
@Service
public class PlayerPayServiceBF {
    /**
     * Shared logger named API_LOG that records every outbound request and every inbound gateway
     * notice handled here.
     */
    private Logger apiLog = LoggerFactory.getLogger("API_LOG");

    @Autowired
    PlayerServiceImpl playerService;
    /**
     * Used only for the short-lived player_pay_callback keys that stop the same order from being
     * processed twice at once.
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
    BallAdminService adminService ;
    @Autowired
    private IBallBalanceChangeService ballBalanceChangeService;


    @Resource
    private IBallLoggerSafeRechargeService loggerSafeRechargeService;
    @Resource
    IBallSafeChangeService safeChangeService;
    /**
     * Supplies the public server URL that is prefixed to every notify URL, and the apiSwitch flag
     * checked in getPayUrlSafe.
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
     * Builds the recharge record first and then asks the gateway for a URL. The URL is wrapped as
     * {UrlAddress: url} both in the response and on the record. A blank URL ends the call with
     * code 103 before playerService receives the record.
     */
    public BaseResponse getAllPayPayUrl(BallPlayer currentUser, Double money, String orderId, BallPaymentManagement payType) {
        //记录支付日志
        BallLoggerRecharge build = PlayerServiceImpl.getBallLoggerRecharge(currentUser,money,orderId,payType);

        // The order number and amount are the only per-request inputs; requestPayUrl takes
        // everything else from payType. A value such as 100.0 is passed on as the string "100.0".
        String payUrl = requestPayUrl(payType,
                PayRequestDtoCHA
                        .builder()
                        .orderNo(orderId.toString())
                        .orderAmount(money.toString())
                        .build()
        );
        if (StringUtils.isBlank(payUrl)) {
            return BaseResponse
                    .failedWithData(103, ResponseMessageUtil.responseMessage("", "rechargeUrlError"));
        }
        Map map = new HashMap<>();
        map.put("UrlAddress", payUrl);
        build.setPayUrl(map);
        // Handing the record to playerService happens only after a URL exists, so a failed gateway
        // request never reaches this call.
        playerService.rechargeEditSuperName(currentUser, build);

        return BaseResponse.successWithData(map);
    }

    /**
     * Follows the same flow as getAllPayPayUrl, but for the safe recharge ledger, and it inserts
     * the record directly through loggerSafeRechargeService.
     */
    public BaseResponse getPayUrlSafe(BallPlayer currentUser, Double money, String orderId, BallPaymentManagement payType){
        BallLoggerSafeRecharge build = PlayerServiceImpl.getBallLoggerRechargeSafe(currentUser, money,orderId,payType);
        // When apiSwitch is set to any non-null value, a non-null result from testRecharge is
        // returned as is, and no gateway request is made.
        if(someConfig.getApiSwitch() != null) {
            BaseResponse map = WowiSignUtil.testRecharge(build,loggerSafeRechargeService);
            if (map != null) return map;
        }
        String payUrl = requestPayUrl(payType,
                PayRequestDtoCHA
                        .builder()
                        .orderNo(orderId)
                        .orderAmount(money.toString())
                        .build()
        );
        if (StringUtils.isBlank(payUrl)) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "rechargeUrlError"));
        }
        Map map = new HashMap<>();
        map.put("UrlAddress", payUrl);
        build.setPayUrl(map);

        // The response carries the URL map whether or not the insert produced an id.
        loggerSafeRechargeService.insert(build);
        if (build.getId() != null) {
            return BaseResponse.successWithData(map);
        }
        return BaseResponse.successWithData(map);
    }


    /**
     * Returns the gateway's payurl, or an empty string on any failure: an exception, a retCode
     * other than SUCCESS, or a blank payurl. Callers treat blank as error 103. The request goes to
     * the channel's ustdServer address.
     */
    public String requestPayUrl(BallPaymentManagement paymentManagement, PayRequestDtoCHA payRequest){
        String url = paymentManagement.getUstdServer();
        try{
            // 下单参数，extra 为客户信息的 JSON 字符串
            MultiValueMap<String, Object> data = new LinkedMultiValueMap<>();
            data.add("mchid", paymentManagement.getMerchantNo());
            data.add("orderno", payRequest.getOrderNo());
            // The amount arrives as a string, is parsed back to a double and is reformatted by
            // format2 before signing, so the signed value and the sent value are always identical.
            data.add("amount", BigDecimalUtil.format2(Double.valueOf(payRequest.getOrderAmount())));
            data.add("product", paymentManagement.getPaymentCode());
            data.add("bankcode", "all");
            Map<String, Object> extraMap = new LinkedHashMap<>();
            // The extra field carries a fixed placeholder payer encoded as JSON, not the real
            // player's details.
            extraMap.put("email", "payer@mail.example");
            extraMap.put("name", "payer");
            extraMap.put("phone", "09000000000");
            data.add("extra", JsonUtil.toJson(extraMap));

            data.add("notifyurl", someConfig.getServerUrl() + paymentManagement.getUstdCallback());
            data.add("returnurl", paymentManagement.getReturnUrl());
            // The sign is computed over the single-value view before "sign" is added, so the sign
            // field never covers itself. The key is appended after the sorted string, giving
            // sorted&key=secret.
            String signStr = SignUtil.sortData(data.toSingleValueMap());
            //使用 MD5签名
            signStr += "&key=" + paymentManagement.getPrivateKey();
            String sign = PasswordUtil.genMd5(signStr).toUpperCase();
            data.add("sign", sign);
            // The private key is replaced with *** in the logged sign string so it does not appear
            // in API_LOG. The logged data map does not contain the key.
            apiLog.info("BF:{},请求签名数据：{},请求:{}", payRequest,
                    StringUtils.replace(signStr, paymentManagement.getPrivateKey(), "***"), data);
            String response = restHttpsUtil.doPost(url, data, MediaType.APPLICATION_FORM_URLENCODED);
            apiLog.info("BF请求支付响应:{}", response);
            // The reply must be a JSON object. A non-JSON or null reply throws inside the try and
            // ends as an empty string.
            Map<String, String> payCallBackDto = JsonUtil.fromJson(response, Map.class);
            if (!"SUCCESS".equals(payCallBackDto.get("retCode"))) {
                return "";
            }
            if (StringUtils.isBlank(payCallBackDto.get("payurl"))) {
                return "";
            }
            return payCallBackDto.get("payurl");
        } catch (Exception e) { e.printStackTrace(); }
        return "";
    }

    /**
     * Handles deposit notices. Every rejection still returns BaseResponse.SUCCESS, so the caller
     * gets the same reply whether the notice was applied or dropped. Only an exception produces a
     * failure response, carrying the exception message.
     */
    public BaseResponse payCallBack(PayCallbackBF payNotice){
        apiLog.info("BF支付回调：{}", payNotice);

        try {
            // Only status "2" is acted on; any other status is acknowledged and ignored.
            if(!"2".equals(payNotice.getStatus())) return BaseResponse.SUCCESS;
            // The SABF prefix is the only thing that routes a notice to the safe ledger instead of
            // the normal recharge table.
            if (payNotice.getOrderno().startsWith("SABF")) { return safeRecharge(payNotice); }
            BallLoggerRecharge payOrder = loggerRechargeService.findByOrderNo(payNotice.getOrderno());
            if (payOrder == null) {
                apiLog.info("BF无法找到支付订单");
                return BaseResponse.SUCCESS;
            }
            // A balance change row already linked to this order means it was credited before. The
            // change type looked up is 1 when the order type is 1, and 11 otherwise.
            BallBalanceChange byOrderId = ballBalanceChangeService.findByPlayerOrderId(payOrder.getType() == 1 ? 1 : 11, payOrder.getOrderNo(), payOrder.getPlayerId());
            if (byOrderId != null) return BaseResponse.SUCCESS;
            Long payId = payOrder.getPayId();
            BallPaymentManagement paymentManagement = paymentManagementService.findById(payId);
            // The channel stored on the order must have payType 38. A notice for an order created
            // through another channel is dropped. A missing channel record throws and returns the
            // error response.
            if (paymentManagement.getPayType() != 38) {
                apiLog.info("BF订单支付与回调不匹配{}", payOrder);
                return BaseResponse.SUCCESS;
            }
            // The fields are rebuilt in the gateway's names and sorted by SignUtil, so the order
            // of these puts does not matter. Notice fields not listed here are excluded from the
            // signature.
            Map<String,Object> data = new HashMap<>();
            data.put("mchid", payNotice.getMchid());
            data.put("orderno", payNotice.getOrderno());
            data.put("platno", payNotice.getPlatno());
            data.put("amount", payNotice.getAmount());
            data.put("realamount", payNotice.getRealamount());
            data.put("product", payNotice.getProduct());
            data.put("time", payNotice.getTime());
            data.put("status", payNotice.getStatus());
            data.put("extra", payNotice.getExtra());
            data.put("msg", payNotice.getMsg());
            String signSource = SignUtil.sortData(data);
            signSource += "&key=" + paymentManagement.getPrivateKey();
            String sign = PasswordUtil.genMd5(signSource).toUpperCase();
            if (!sign.equals(payNotice.getSign())) {
                apiLog.info("BF支付回调:签名失败", payNotice);
                return BaseResponse.SUCCESS;
            }
            
            // 验证IP白名单
            if (!StringUtils.isBlank(paymentManagement.getWhiteIp()) && !"null".equals(paymentManagement.getWhiteIp()) 
                    && !isWhiteIp(paymentManagement.getWhiteIp(), payNotice.getExt())) {
                return BaseResponse.SUCCESS;
            }

            // Acts as a lock on the order number. With the Redis TTL convention, an absent key
            // reads below -1, so the first notice moves on. If the key exists, the notice is
            // dropped; a key left without expiry (-1) is given 3 seconds so it cannot block
            // forever.
            String key = "player_pay_callback:" + payOrder.getOrderNo();
            long expireTime = redisUtil.getExpire(key);
            if (expireTime >= -1L) {
                if (expireTime == -1L) {
                    redisUtil.expire(key, 3);
                }
                return BaseResponse.SUCCESS;
            }
            // Incrementing and then checking the count covers two notices that both saw the key as
            // absent. Only the one that reads 1 continues. The 5-second expiry then frees the key
            // for later retries.
            long incr = redisUtil.incr(key, 1);
            redisUtil.expire(key, 5);
            if (incr > 1) {
                return BaseResponse.SUCCESS;
            }
            // Orders already at status 2 or 3 are left unchanged, even when the notice passed
            // every earlier check.
            if (payOrder.getStatus() == 2 || payOrder.getStatus() == 3) {
                return BaseResponse.SUCCESS;
            }

            // realamount is parsed and multiplied by PLAYER_MONEY_UNIT; longValue then truncates
            // any fraction that remains. For example, "250.75" becomes 250.75 × unit before it is
            // stored as moneyReal.
            Double mul = BigDecimalUtil.mul(Double.parseDouble(payNotice.getRealamount()), BigDecimalUtil.PLAYER_MONEY_UNIT.longValue());
            BallLoggerRecharge edit = BallLoggerRecharge
                    .builder()
                    .id(payOrder.getId())
                    .status(2)
                    .moneyReal(mul.longValue())
                    .build();
            // The edit result is passed on to onIndSuccess together with the scaled amount, so
            // crediting the player is done there and not in this method.
            boolean editRes = loggerRechargeService.edit(edit);
            PlayerPayServiceImpl.onIndSuccess(
                                    payOrder, paymentManagement, mul, edit, editRes,
                                systemConfigService,loggerRechargeService,webSocketManager,apiLog);
        } catch (Exception e) { e.printStackTrace(); return BaseResponse.failedWithMsg("error[" + e.getMessage() + "]"); }
        return BaseResponse.SUCCESS;
    }

    /**
     * Mirrors payCallBack for SABF orders, but checks for duplicates in the safe change ledger
     * (type 1). On success it only records realamount as moneyParam and hands the order to editRe.
     * The status "2" check was already done by the caller.
     */
    private BaseResponse safeRecharge(PayCallbackBF payNotice) throws ParseException, IOException, ToBalanceNotEnoughException {
        BallLoggerSafeRecharge payOrder = loggerSafeRechargeService.findByOrderNo(payNotice.getOrderno());
        if (payOrder == null) {
            apiLog.info("BF无法找到支付订单");
            return BaseResponse.SUCCESS;
        }
        BallSafeChange byOrderId = safeChangeService.findByPlayerOrderId(1, payOrder.getOrderNo(), payOrder.getPlayerId());
        if (byOrderId != null) return BaseResponse.SUCCESS;
        Long payId = payOrder.getPayId();
        BallPaymentManagement paymentManagement = paymentManagementService.findById(payId);
        if (paymentManagement.getPayType() != 38) {
            apiLog.info("BF订单支付与回调不匹配{}", payOrder);
            return BaseResponse.SUCCESS;
        }
        Map<String,Object> data = new HashMap<>();
        data.put("mchid", payNotice.getMchid());
        data.put("orderno", payNotice.getOrderno());
        data.put("platno", payNotice.getPlatno());
        data.put("amount", payNotice.getAmount());
        data.put("realamount", payNotice.getRealamount());
        data.put("product", payNotice.getProduct());
        data.put("time", payNotice.getTime());
        data.put("status", payNotice.getStatus());
        data.put("extra", payNotice.getExtra());
        data.put("msg", payNotice.getMsg());
        String signSource = SignUtil.sortData(data);
        signSource += "&key=" + paymentManagement.getPrivateKey();
        String sign = PasswordUtil.genMd5(signSource).toUpperCase();
        if (!sign.equals(payNotice.getSign())) {
            apiLog.info("BF支付回调:签名失败", payNotice);
            return BaseResponse.SUCCESS;
        }
        
        // 验证IP白名单
        if (!StringUtils.isBlank(paymentManagement.getWhiteIp()) && !"null".equals(paymentManagement.getWhiteIp()) 
                && !isWhiteIp(paymentManagement.getWhiteIp(), payNotice.getExt())) {
            return BaseResponse.SUCCESS;
        }
        
        // Uses the same key prefix as normal deposits; order numbers do not collide because of the
        // SABF prefix.
        String key = "player_pay_callback:" + payOrder.getOrderNo();
        long expireTime = redisUtil.getExpire(key);
        if (expireTime >= -1L) {
            if (expireTime == -1L) {
                redisUtil.expire(key, 3);
            }
            return BaseResponse.SUCCESS;
        }
        long incr = redisUtil.incr(key, 1);
        redisUtil.expire(key, 5);
        if (incr > 1) {
            return BaseResponse.SUCCESS;
        }
        if (payOrder.getStatus() == 2 || payOrder.getStatus() == 3) {
            return BaseResponse.SUCCESS;
        }
        // The gateway's realamount string is stored unscaled here, unlike the normal deposit path,
        // which multiplies it by PLAYER_MONEY_UNIT.
        payOrder.setMoneyParam(payNotice.getRealamount());
        loggerSafeRechargeService.editRe(payOrder);
        return BaseResponse.SUCCESS;
    }

    /**
     * Sends a withdrawal to the gateway. behalfMap is filled for the caller with the signed
     * request (req), the raw reply or exception text (res), and timeout=1 on connection or socket
     * timeouts. The withdrawal row is updated on a gateway reply and on other exceptions, but not
     * on timeouts.
     */
    public BaseResponse behalfRequest(BallPayBehalf ballPayBehalf, BallLoggerWithdrawal withdrawal, BallBankCard bankCard, Map<String, Object> behalfMap) {
        String url = ballPayBehalf.getServerUrl();  //  请求地址
        String failMessage = null;
        try {

            // usdtMoney is stored in internal units, so dividing by PLAYER_MONEY_UNIT converts it
            // back to the gateway amount before format2. This is the reverse of the scaling
            // applied in payCallBack.
            double div = BigDecimalUtil.div(withdrawal.getUsdtMoney().longValue(), BigDecimalUtil.PLAYER_MONEY_UNIT.longValue());
            MultiValueMap<String, Object> data = new LinkedMultiValueMap<>();
            data.add("mchid", ballPayBehalf.getMerchantNo());
            data.add("transno", withdrawal.getOrderNo());
            data.add("amount", BigDecimalUtil.format2(div));
            data.add("notifyurl", someConfig.getServerUrl() + ballPayBehalf.getLocalCallback());
            data.add("accname", bankCard.getCardName());
            data.add("accno", bankCard.getCardNumber());
            Map<String, String> extraMap = new LinkedHashMap<>();
            extraMap.put("email", "payer@mail.example");
            extraMap.put("name", "payer");
            extraMap.put("phone", "09000000000");
            data.add("extra", JsonUtil.toJson(extraMap));
            // An areaType of -1 marks a wallet card. Its wallet name is read from the city field,
            // matched case-insensitively against two names, and any other name is refused before a
            // request is sent. A null city throws and ends in the generic exception branch.
            if (bankCard.getAreaType() != null && bankCard.getAreaType() == -1) {
                //处理电子钱包： 支持gcash和maya
                if (bankCard.getCity().equalsIgnoreCase("gcash")){
                    data.add("product", "philigcash");
                    data.add("bankcode","philigcash");
                }else if (bankCard.getCity().equalsIgnoreCase("maya")){
                    data.add("product", "philipaymaya");
                    data.add("bankcode","philipaymaya");
                }else {
                    return BaseResponse.failedWithMsg(bankCard.getCity() + " Wallet can't be behalf");
                }
            }else {
                Long areaId = ballPayBehalf.getAreaId();
                // Bank cards need a bank code from the behalf channel's area, matched by bank
                // name. The first match is used; no match returns e31 without touching the
                // withdrawal.
                List<BallBank> banks = ballBankService.findByName(areaId, bankCard.getBankName());
                if (banks == null || banks.isEmpty()) {
                    return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "e31"));
                }
                BallBank bank = banks.get(0);
                data.add("product", "philibank");
                data.add("bankcode", bank.getBankCode());
            }
            //计算签名  md5(排序后的参数 + &key=密钥)
            String signSource = SignUtil.sortData(data.toSingleValueMap());
            signSource += "&key=" + ballPayBehalf.getPrivateKey();
            String sign = PasswordUtil.genMd5(signSource).toUpperCase();

            data.add("sign", sign);
            apiLog.info("BF请求代付数据：{}", data);
            // The request is recorded before the POST, so the caller keeps it even when the POST
            // throws.
            behalfMap.put("req",data.toSingleValueMap());
            //获取代付请求响应结果
            String response = restHttpsUtil.doPost(url, data, MediaType.APPLICATION_FORM_URLENCODED);
            behalfMap.put("res",response);
            apiLog.info("BF请求代付响应:{}", response);
            Map<String, String> payCallBackDto = JsonUtil.fromJson(response, Map.class);
            // On SUCCESS the withdrawal moves to status 5 and stores the gateway's platno as
            // behalfNo, the channel id and the send time. remarkFail is cleared to an empty
            // string, and the money fields are rewritten with their current values.
            if ("SUCCESS".equals(payCallBackDto.get("retCode"))) {
                loggerWithdrawalService.edit(BallLoggerWithdrawal
                        .builder()
                        .id(withdrawal.getId())
                        .status(5)
                        .behalfNo(payCallBackDto.get("platno"))
                        .usdtMoney(withdrawal.getUsdtMoney())
                        .usdtRate(withdrawal.getUsdtRate())
                        .remarkFail("")
                        .behalfId(ballPayBehalf.getId())
                        .behalfTime(System.currentTimeMillis())
                        .build());
                return BaseResponse.successWithData(MapUtil.newMap("sucmsg", "e64"));
            }
            // A rejected request leaves the status unchanged and only records the gateway's
            // retMsg, which is also returned to the caller.
            loggerWithdrawalService.edit(BallLoggerWithdrawal
                    .builder()
                    .id(withdrawal.getId())
                    .remarkFail( payCallBackDto.get("retMsg"))
                    .build());
            return BaseResponse.failedWithMsg(payCallBackDto.get("retMsg"));

        } catch (ResourceAccessException ex) {
            behalfMap.put("timeout",1);  behalfMap.put("res",ex.getMessage());
            failMessage = ex.getMessage();
        }
        catch (SocketTimeoutException ex) {
            behalfMap.put("timeout",1);  behalfMap.put("res",ex.getMessage());
            failMessage = ex.getMessage();
        }catch (Exception e){
            e.printStackTrace();  behalfMap.put("res",e.getMessage());
            failMessage = e.getMessage();
            // The stored message is cut to 250 characters; a null message is stored as null.
            failMessage = failMessage != null && failMessage.length() > 250? failMessage.substring(0, 250):failMessage;
            loggerWithdrawalService.edit(BallLoggerWithdrawal
                    .builder()
                    .id(withdrawal.getId())
                    .remarkFail(failMessage)
                    .build());
        }
        return BaseResponse.failedWithMsg("error["+failMessage+"]");
    }

    /**
     * Settles a withdrawal from the gateway's notice and returns nothing, so every rejection shows
     * only in API_LOG. Status 8, an existing type-12 balance change, a channel whose payType2 is
     * not 38, a failed whitelist or signature, a held Redis key, and a current status of 4 each
     * end processing early.
     */
    public void behalfCallBack(PayCallbackBF payNotice) {
        apiLog.info("BF代付回调:{}", payNotice);

        BallLoggerWithdrawal withdrawal = loggerWithdrawalService.findByOrderNo(payNotice.getTransno());
        if (withdrawal == null) {
            apiLog.info("BF代付回调订单未找到:{}", payNotice);
            return;
        }
        if (withdrawal.getStatus() == 8) return;
        BallBalanceChange byOrderId = ballBalanceChangeService.findByPlayerOrderId(12, withdrawal.getOrderNo(), withdrawal.getPlayerId());
        if (byOrderId != null) {
            apiLog.info("BF代付回调，已失败退款:{}", payNotice);
            return;
        }
        BallPayBehalf ballPayBehalf = payBehalfService.findById(withdrawal.getBehalfId());
        if (ballPayBehalf.getPayType2() != 38) {
            apiLog.info("BF代付订单支付与回调不匹配{}", withdrawal);
            return;
        }
        if (ballPayBehalf != null && !StringUtils.isBlank(ballPayBehalf.getWhiteIp()) && !"null".equals(ballPayBehalf.getWhiteIp())) {
            if (!isWhiteIp(ballPayBehalf.getWhiteIp(), payNotice.getExt())) {
                apiLog.info("BF代付,请求IP限制:{}",payNotice.getExt());
                return;
            }
        }
        // The withdrawal notice is signed over transno instead of orderno and has no realamount or
        // product fields, so it is rebuilt separately from the deposit version.
        Map<String, Object> data = new HashMap<>();
        data.put("mchid", payNotice.getMchid());
        data.put("transno", payNotice.getTransno());
        data.put("platno", payNotice.getPlatno());
        data.put("amount", payNotice.getAmount());
        data.put("time", payNotice.getTime());
        data.put("status", payNotice.getStatus());
        data.put("extra", payNotice.getExtra());
        data.put("msg", payNotice.getMsg());
        String signSource = SignUtil.sortData(data);
        signSource += "&key=" + ballPayBehalf.getPrivateKey();
        String sign = PasswordUtil.genMd5(signSource).toUpperCase();
        if (!sign.equals(payNotice.getSign())) {
            apiLog.info("BF代付回调:签名失败", payNotice);
            return;
        }
        // Uses the same lock scheme as deposits, keyed on transno, which is the withdrawal's own
        // order number.
        String key = "player_pay_callback:" + payNotice.getTransno();
        long expireTime = redisUtil.getExpire(key);
        if (expireTime >= -1L) {
            if (expireTime == -1L) {
                redisUtil.expire(key, 3);
            }
            return;
        }
        long incr = redisUtil.incr(key, 1);
        redisUtil.expire(key, 5);
        if (incr > 1) {
            apiLog.info("BF代付回调频率限制:{}", payNotice);
            return;
        }
        // Status 4 is what a successful notice sets below, so this check makes a repeated success
        // notice do nothing.
        if (withdrawal.getStatus() == 4) {
            apiLog.info("BF代付回调:重复回调");
            return;
        }
        BallLoggerWithdrawal edit = BallLoggerWithdrawal
                .builder()
                .id(withdrawal.getId())
                .build();
        edit.setOker("sys");
        edit.setUpdatedAt(System.currentTimeMillis());
        // Gateway status "2" maps to withdrawal status 4, and "3" maps to 6 with the gateway
        // message kept as the failure remark. Any other status is only logged. oker and updatedAt
        // are set before the status so that every applied edit carries them.
        if("2".equals(payNotice.getStatus())){
            //成功
            edit.setStatus(4);
        }else if("3".equals(payNotice.getStatus())){
            edit.setStatus(6);
            edit.setRemarkFail(payNotice.getMsg());
        }else{
            apiLog.info("BF代付回调:状态不明{}", payNotice);
            return;
        }
        Boolean res = loggerWithdrawalService.edit(edit);
        // Only a successful edit to status 4 triggers onWithdrawalSuccess. A status 6 edit has no
        // further step in this method.
        if (res && edit.getStatus() == 4) {
            BallPlayer player = basePlayerService.findById(withdrawal.getPlayerId());
            BallPayBehalfServiceImpl.onWithdrawalSuccess(withdrawal,player,ballPlayerService,ballBalanceChangeService,
                    bankCardService,basePlayerService,ballPlayerReportService);
        }
    }

    private static boolean isWhiteIp(String whiteIp, String ip) {
        if (StringUtils.isBlank(ip)) {
            return false;
        }
        String target = ip.trim();
        for (String entry : whiteIp.split("[^0-9A-Za-z.:]+")) {
            if (target.equalsIgnoreCase(entry)) {
                return true;
            }
        }
        return false;
    }


}
