/*
 * Connects one external payment provider for deposits, safe-box deposits and withdrawals. It
 * builds SHA-512-signed JSON requests, posts them to the provider's configured server URL, and
 * handles the provider's asynchronous notifications. Deposits go getPayUrl or getPayUrlSafe →
 * requestPayUrl, and later payCallBack, which hands merchant order ids starting with "SAHT" to
 * safeRecharge. Withdrawals go behalfRequest, then behalfCallBack. Every callback uses the same
 * Redis key prefix per merchant order id as a short lock, and checks existing balance-change or
 * safe-change records so a repeated notification is not credited twice.
 */
package com.evredor.nft.service.pay.india.ht;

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
import com.evredor.nft.utils.RedisUtil;
import com.evredor.nft.utils.ResponseMessageUtil;
import com.evredor.nft.utils.cha.SignUtil;
import com.evredor.nft.utils.pay.WowiSignUtil;
import com.evredor.nft.ws.WebSocketManager;

import java.net.SocketTimeoutException;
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
public class PlayerPayServiceHt {
    /**
     * A named logger rather than a class logger, so every request, response and callback for this
     * provider lands in the shared "API_LOG" stream.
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
    IBallSystemConfigService systemConfigService;
    @Autowired
    IBallPaymentManagementService paymentManagementService;
    @Autowired
    private WebSocketManager webSocketManager;
    @Autowired
    private IBallBalanceChangeService ballBalanceChangeService;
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
     * Supplies getServerUrl, the prefix joined to the callback paths in notifyUrl, and
     * getApiSwitch, which decides whether safe deposits take the testRecharge branch.
     */
    @Resource
    private SomeConfig someConfig;
    @Autowired
    IBallPlayerService ballPlayerService;
    @Resource
    private IBallLoggerWithdrawalService loggerWithdrawalService;
    @Resource
    private IBallPayBehalfService payBehalfService;
    @Autowired
    private IBallBankService ballBankService;


    /**
     * Builds the recharge record first but stores it only after the provider returns a non-blank
     * URL, so a failed request leaves no record from this method.
     */
    public BaseResponse getPayUrl(BallPlayer currentUser, Double money, String sn, BallPaymentManagement paymentManagement) {
        // The amount in the provider request is money.intValue(), which truncates: 100.75 is sent
        // as "100", while data keeps whatever getBallLoggerRecharge derived from the full money
        // value.
        BallLoggerRecharge data = PlayerServiceImpl.getBallLoggerRecharge(currentUser, money, sn, paymentManagement);

        String urlAddress = requestPayUrl(paymentManagement, PayParamDtoTnz.builder()
                .orderNo(sn).amount(String.valueOf(money.intValue())).username(currentUser.getUsername())
                .build(), currentUser);

        // requestPayUrl returns "" for every failure, including exceptions, so this blank check is
        // the only failure signal.
        if (StringUtils.isBlank(urlAddress)) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "rechargeUrlError"));
        }
        // The map under "UrlAddress" is both stored on the record and returned to the client.
        Map result = new HashMap();
        result.put("UrlAddress", urlAddress);
        data.setPayUrl(result);
        playerService.rechargeEditSuperName(currentUser, data);
        return BaseResponse.successWithData(result);
    }

    /**
     * Mirrors getPayUrl for the safe-box ledger, but persists through loggerSafeRechargeService
     * and checks the insert result.
     */
    public BaseResponse getPayUrlSafe(BallPlayer currentUser, Double money, String sn, BallPaymentManagement paymentManagement) {
        BallLoggerSafeRecharge data = PlayerServiceImpl.getBallLoggerRechargeSafe(currentUser, money, sn, paymentManagement);

        // Any non-null apiSwitch enables the testRecharge path. A non-null response from it ends
        // the method before any provider request is made.
        if (someConfig.getApiSwitch() != null) {
            BaseResponse baseResponse = WowiSignUtil.testRecharge(data, loggerSafeRechargeService);
            if (baseResponse != null) {
                return baseResponse;
            }
        }

        // Sends the hash code of the username as a decimal string in place of the username itself,
        // e.g. a negative hashCode becomes a string such as "-12345".
        String urlAddress = requestPayUrl(paymentManagement, PayParamDtoTnz.builder()
                .orderNo(sn).amount(String.valueOf(money.intValue())).username(currentUser.getUsername().hashCode() + "")
                .build(), currentUser);

        if (StringUtils.isBlank(urlAddress)) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "rechargeUrlError"));
        }
        Map result = new HashMap();
        result.put("UrlAddress", urlAddress);
        data.setPayUrl(result);
        loggerSafeRechargeService.insert(data);
        // A null id after insert is treated as a failed save and returns the same error as a
        // missing URL, even though the provider order already exists.
        if (data.getId() != null) {
            return BaseResponse.successWithData(result);
        } else {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "rechargeUrlError"));
        }
    }

    /**
     * Returns the provider's pay URL, or "" when the provider code is not 0, the URL is blank, or
     * anything throws (unparseable amount, null response, JSON error). Callers rely on this and
     * never see exceptions.
     */
    public String requestPayUrl(BallPaymentManagement paymentManagement, PayParamDtoTnz payParamDto, BallPlayer player) {
        String url = paymentManagement.getUstdServer();
        try {
            // The amount arrives as a whole-number string from the callers, e.g. "100", and is
            // reformatted by BigDecimalUtil.formatNumber before signing.
            Double amountInRupees = Double.valueOf(payParamDto.getAmount());

            Map<String,Object> map = new HashMap<>();
            map.put("mchNo", paymentManagement.getMerchantNo());
            map.put("mchOrderId", payParamDto.getOrderNo());
            map.put("payType", paymentManagement.getPaymentCode());
            // The callback path is appended to the configured server URL, so payCallBack must be
            // served at serverUrl + ustdCallback.
            map.put("notifyUrl", someConfig.getServerUrl() + paymentManagement.getUstdCallback());
            map.put("amount", BigDecimalUtil.formatNumber(amountInRupees));
            map.put("goodsName", paymentManagement.getGoodsName());
            map.put("signType", "SHA512");
            map.put("version", "1.0");
            // The signature covers the sorted parameters plus "&key=" and the merchant key. The
            // "sign" entry is added only after hashing, so it is not part of its own input, and
            // any parameter added after this line would be sent unsigned.
            String preSign = SignUtil.sortData(map) + "&key=" + paymentManagement.getPaymentKey();
            String sign = SignUtil.sha512(preSign);
            map.put("sign", sign);

            apiLog.info("HT请求支付数据：{}", JsonUtil.toJson(map));

            String data = HttpUtil.doPost(url, null, JsonUtil.toJson(map));

            apiLog.info("HT请求支付地址:{}", data);

            HtPayResponse payCallBackDto = JsonUtil.fromJson(data, HtPayResponse.class);

            // getCode() is compared with equals(0), so a null code throws NullPointerException,
            // which the catch below turns into "".
            if (!payCallBackDto.getCode().equals(0)) {
                return "";
            }
            String urlAddress = payCallBackDto.getData().getPayUrl();

            if (StringUtils.isBlank(urlAddress)) {
                return "";
            } else {
                return urlAddress;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }



    /**
     * Returns "SUCCESS" to acknowledge every notification it deliberately skips, and "" when the
     * signature fails or an exception occurs.
     */
    public String payCallBack(HtPayCallback payCallBackDto){
        apiLog.info("HT支付回调：{}", payCallBackDto);
        try{
            // Only payStatus "1" is processed. Any other status is acknowledged and dropped
            // without touching the order.
            if(!"1".equals(payCallBackDto.getPayStatus())){
                return "SUCCESS";
            }

            // The prefix alone routes the order to the safe-box ledger, so safe order numbers must
            // keep the "SAHT" prefix.
            if(payCallBackDto.getMchOrderId().startsWith("SAHT")){
                return safeRecharge(payCallBackDto);
            }

            BallLoggerRecharge payOrder = loggerRechargeService.findByOrderNo(payCallBackDto.getMchOrderId());
            if(payOrder == null){
                apiLog.info("HT无法找到支付订单");
                return "SUCCESS";
            }

            // An existing balance change for this order means it was already credited. The change
            // type looked up is 1 when the order type is 1, and 11 otherwise.
            BallBalanceChange byOrderId = ballBalanceChangeService.findByPlayerOrderId(payOrder.getType().intValue() == 1 ? 1 : 11, payOrder.getOrderNo(), payOrder.getPlayerId());
            if(byOrderId != null){
                return "SUCCESS";
            }

            // Duplicate guard: the flow goes on only when getExpire is below -1. A value of -1
            // gets a 3-second expiry so the key cannot block the order indefinitely.
            String redisKey = "player_pay_callback:" + payCallBackDto.getMchOrderId();
            long second = redisUtil.getExpire(redisKey);
            if(second >= -1){
                if(second == -1){
                    redisUtil.expire(redisKey, 3L);//最多3秒再进入
                }
                return "SUCCESS";
            }
            // incr makes the key atomically, so when two callbacks race only the one that gets 1
            // continues. The 5-second expiry then lets a later retry through.
            long retUtls = redisUtil.incr(redisKey, 1l);
            redisUtil.expire(redisKey, 5L);//5秒后再获取数量
            if(retUtls > 1){
                return "SUCCESS";
            }

            BallPaymentManagement paymentManagement = paymentManagementService.findById(payOrder.getPayId());

            // The payment channel must have pay type 29. Otherwise the order belongs to another
            // provider and is acknowledged with a lowercase "success".
            if(paymentManagement.getPayType().intValue() != 29){
                apiLog.info("HT订单支付与回调不匹配{}",payOrder);
                return "success";
            }

            // The whitelist check runs only when whiteIp is set and is not the text "null". It is
            // a substring test against the callback's ext field, and a mismatch is silently
            // acknowledged.
            if (!StringUtils.isBlank(paymentManagement.getWhiteIp()) && !"null".equals(paymentManagement.getWhiteIp())) {
                if (!paymentManagement.getWhiteIp().contains(payCallBackDto.getExt())) {
                    return "SUCCESS";
                }
            }
            // Orders already at status 2 or 3 are acknowledged without being changed again.
            if(payOrder.getStatus().intValue() == 2 || payOrder.getStatus().intValue() == 3){
                return "SUCCESS";
            }

            // These six callback fields, sorted and keyed exactly as in requestPayUrl, form the
            // signature input. Adding or renaming one breaks verification.
            Map<String,Object> map = new HashMap<>();
            map.put("mchNo", payCallBackDto.getMchNo());
            map.put("mchOrderId", payCallBackDto.getMchOrderId());
            map.put("amount", payCallBackDto.getAmount());
            map.put("orderDate", payCallBackDto.getOrderDate());
            map.put("payStatus", payCallBackDto.getPayStatus());
            map.put("orderNo", payCallBackDto.getOrderNo());

            String preSign = SignUtil.sortData(map) + "&key=" + paymentManagement.getPaymentKey();
            String sign = SignUtil.sha512(preSign);

            if(sign.equalsIgnoreCase(payCallBackDto.getSign())){
                // Converts the provider amount into internal units by multiplying by
                // PLAYER_MONEY_UNIT. If the unit were 100, "500.5" would become 50050.
                Double depositor_amount = BigDecimalUtil.mul(Double.parseDouble(payCallBackDto.getAmount()), BigDecimalUtil.PLAYER_MONEY_UNIT.longValue());
                //回调成功更新记录(审核为成功，上分)  2：支付成功
                BallLoggerRecharge rechargeUpdate = BallLoggerRecharge.builder()
                        .id(payOrder.getId())
                        .status(2)
                        .moneyReal(depositor_amount.longValue()).build();
                // The edit result is passed on as flag, so onIndSuccess knows whether the status
                // update actually took effect.
                boolean flag = loggerRechargeService.edit(rechargeUpdate);


                PlayerPayServiceImpl.onIndSuccess(payOrder, paymentManagement, depositor_amount, rechargeUpdate, flag, systemConfigService, loggerRechargeService, webSocketManager, apiLog);
            }else{
                apiLog.info("HT回调签名认证失败");
                return "";
            }
        }catch (Exception ex){
            ex.printStackTrace();
            return "";
        }
        return "SUCCESS";
    }

    /**
     * The timeout map is owned by the caller and filled here: "res" gets the raw response or
     * exception message, and "timeout" is set to 1 only for network-level failures. merType is not
     * read.
     */
    public BaseResponse behalfRequest(BallPayBehalf ballPayBehalf, BallLoggerWithdrawal withdrawal, BallBankCard bankCard, Map<String, Object> timeout, int merType) {
        String url = ballPayBehalf.getServerUrl();

        String msg = null;
        try {
            BallBank bank = null;
            Map<String,Object> payMap = new HashMap<>();
            // usdtMoney is in internal units. Dividing by PLAYER_MONEY_UNIT and then calling
            // longValue truncates, e.g. 12345 with a unit of 100 gives 123.45, sent as "123".
            Double divNum = BigDecimalUtil.div(withdrawal.getUsdtMoney().longValue(), BigDecimalUtil.PLAYER_MONEY_UNIT.longValue());

            //设置请求参数
            payMap.put("mchNo", ballPayBehalf.getMerchantNo());
            payMap.put("mchOrderId", withdrawal.getOrderNo());
            payMap.put("notifyUrl", someConfig.getServerUrl() + ballPayBehalf.getLocalCallback());
            payMap.put("amount", divNum.longValue() + "");
            payMap.put("bankCode", "IMPS");
            payMap.put("signType", "SHA512");
            payMap.put("version", "1.0");
            payMap.put("accountNo", bankCard.getCardNumber());
            payMap.put("name", bankCard.getCardName());
            // The IFSC value comes from the card's getBackEncoding field.
            payMap.put("ifsc", bankCard.getBackEncoding());

            // Signed the same way as deposits. "sign" is added after hashing and stays out of its
            // own input.
            String preSign = SignUtil.sortData(payMap) + "&key=" + ballPayBehalf.getPaymentKey();
            String sign = SignUtil.sha512(preSign);
            payMap.put("sign", sign);

            //请求数据
            apiLog.info("HT请求代付数据：{}", JsonUtil.toJson(payMap));
            String data = HttpUtil.doPost(url, null, JsonUtil.toJson(payMap));

            //请求结果将状态更新为代付中
            apiLog.info("HT请求代付:{}:{}", data, withdrawal.getOrderNo());

            // The raw response is saved before parsing, so the caller has it even when parsing
            // fails.
            timeout.put("res", data);

            HtPayResponse payCallBackDto = JsonUtil.fromJson(data, HtPayResponse.class);

            // Code 0 moves the withdrawal to status 5 and records the provider, time and provider
            // order number. behalfCallBack later uses that provider id to verify the channel.
            if(0 == payCallBackDto.getCode()){
                loggerWithdrawalService.edit(BallLoggerWithdrawal.builder()
                        .id(withdrawal.getId())
                        .status(5)
                        .behalfNo(withdrawal.getOrderNo())
                        .usdtMoney(withdrawal.getUsdtMoney())
                        .usdtRate(withdrawal.getUsdtRate())
                        .remarkFail("")
                        .behalfId(ballPayBehalf.getId())
                        .behalfTime(System.currentTimeMillis())
                        .behalfNo(payCallBackDto.getData().getOrderNo())
                        .build());

                apiLog.info("HT请求代付:代付中：{}", payCallBackDto);

                return BaseResponse.successWithData(MapUtil.newMap("sucmsg", "e64"));
            }else{
                // On a non-zero code only remarkFail is written and the status is left as it was.
                // A blank provider message is stored as "no msg".
                loggerWithdrawalService.edit(BallLoggerWithdrawal.builder()
                        .id(withdrawal.getId())
                        .remarkFail(StringUtils.isBlank(payCallBackDto.getMsg()) ? "no msg":payCallBackDto.getMsg())
                        .build());
                return BaseResponse.failedWithMsg(payCallBackDto.getMsg());
            }
        } catch (ResourceAccessException ex) {
            timeout.put("timeout", 1);
            timeout.put("res", ex.getMessage());
            msg = ex.getMessage();
        } catch (SocketTimeoutException ex) {
            timeout.put("timeout", 1);
            timeout.put("res", ex.getMessage());
            msg = ex.getMessage();
        } catch (Exception e) {
            e.printStackTrace();
            timeout.put("res", e.getMessage());
            msg = e.getMessage();
            // Caps the stored failure remark at 250 characters, e.g. a 300-character message keeps
            // its first 250.
            msg = msg != null && msg.length() > 250 ? msg.substring(0, 250) : msg;

            loggerWithdrawalService.edit(BallLoggerWithdrawal.builder()
                    .id(withdrawal.getId())
                    .remarkFail(msg)
                    .build());
        }

        return BaseResponse.failedWithMsg("error[" + msg + "]");
    }

    /**
     * Handles withdrawal notifications. It returns nothing, so any reply to the provider is the
     * caller's job, and every exception is logged here rather than rethrown.
     */
    public void behalfCallBack(HtPayCallback resource) {
        apiLog.info("HT代付回调:{}", resource);
        // Only payStatus "0" is ignored before lookup. "1" becomes success, and every other value
        // becomes failure further down.
        if("0".equals(resource.getPayStatus())){
            return;
        }
        BallLoggerWithdrawal withdrawal = loggerWithdrawalService.findByOrderNo(resource.getMchOrderId());

        if (withdrawal == null) return;

        // Withdrawals at status 8 are left untouched.
        if (withdrawal.getStatus().intValue() == 8) return;

        // A balance change of type 12 for this order means success was already processed.
        BallBalanceChange byOrderId = ballBalanceChangeService.findByPlayerOrderId(12, withdrawal.getOrderNo(), withdrawal.getPlayerId());
        if(byOrderId != null){
            return;
        }
        BallPayBehalf byId = payBehalfService.findById(withdrawal.getBehalfId());

        // The behalf channel must have payType2 29. findById is assumed to return a record, and a
        // null would throw outside the try block.
        if(byId.getPayType2().intValue() != 29){
            apiLog.info("HT代付订单支付与回调不匹配{}",withdrawal);
            return;
        }

        try {
            Map<String,Object> map = new HashMap<>();
            map.put("mchNo", resource.getMchNo());
            map.put("mchOrderId", resource.getMchOrderId());
            map.put("amount", resource.getAmount());
            map.put("orderDate", resource.getOrderDate());
            map.put("payStatus", resource.getPayStatus());
            map.put("orderNo", resource.getOrderNo());

            String preSign = SignUtil.sortData(map) + "&key=" + byId.getPaymentKey();
            String sign = SignUtil.sha512(preSign);

            // Unlike the deposit callbacks, this comparison is case-sensitive, and the Redis guard
            // runs only after the signature passes.
            if(sign.equals(resource.getSign())){
                // Uses the same key prefix as the deposit callbacks, so a deposit and a withdrawal
                // sharing a merchant order id would block each other for up to 5 seconds.
                String redisKey = "player_pay_callback:" + resource.getMchOrderId();

                long expire = redisUtil.getExpire(redisKey);
                if (expire >= -1L) {
                    if (expire == -1L) {
                        redisUtil.expire(redisKey, 3L);//最多3秒后可以再次获取
                    }
                    return;
                }
                long retUtls = redisUtil.incr(redisKey, 1L);
                redisUtil.expire(redisKey, 5L);//5秒后再获取数量

                if (retUtls > 1) return ;
                // Status 4 is checked on the record loaded before the Redis guard, so it stops
                // notifications that arrive after an earlier one already marked success.
                if(withdrawal.getStatus().intValue() == 4){
                    apiLog.info("HT代付回调:重复回调");
                    return;
                }

                BallLoggerWithdrawal build = BallLoggerWithdrawal.builder().id(withdrawal.getId()).build();
                build.setOker("sys");
                build.setUpdatedAt(System.currentTimeMillis());
                // Only "1" gives status 4. Any other non-"0" status gives 6.
                if("1".equals(resource.getPayStatus())){
                    build.setStatus(4);
                }else{
                    build.setStatus(6);
                }
                build.setBehalfNo(resource.getOrderNo());
                Boolean res = loggerWithdrawalService.edit(build);
                // Balance and report side effects run only when the edit succeeded and the new
                // status is 4, so a failed update never triggers onWithdrawalSuccess.
                if (res && build.getStatus() == 4) {
                    BallPlayer player = basePlayerService.findById(withdrawal.getPlayerId());
                    BallPayBehalfServiceImpl.onWithdrawalSuccess(withdrawal, player, ballPlayerService, ballBalanceChangeService, bankCardService, basePlayerService, ballPlayerReportService);
                }
            }else{
                apiLog.info("HT代付回调签名认证失败");
                return;
            }
        }catch (Exception ex){
            apiLog.error("HT代付回调处理异常:{}", resource.getMchOrderId(), ex);
        }
    }

    /**
     * Follows the same steps as payCallBack, but against the safe-box recharge and safe-change
     * records, and with the signature check written as an early return.
     */
    private String safeRecharge(HtPayCallback payCallBackDto) {
        try {
            BallLoggerSafeRecharge payOrder = loggerSafeRechargeService.findByOrderNo(payCallBackDto.getMchOrderId());
            if(payOrder == null){
                apiLog.info("HT无法找到支付订单");
                return "SUCCESS";
            }

            // Safe-change type 1 for this order marks it as already credited.
            BallSafeChange byOrderId = safeChangeService.findByPlayerOrderId(1, payOrder.getOrderNo(), payOrder.getPlayerId());
            if(byOrderId != null){
                return "SUCCESS";
            }

            String redisKey = "player_pay_callback:" + payCallBackDto.getMchOrderId();
            long second = redisUtil.getExpire(redisKey);
            if(second >= -1){
                if(second == -1){
                    redisUtil.expire(redisKey, 3L);//最多3秒再进入
                }
                return "SUCCESS";
            }
            long retUtls = redisUtil.incr(redisKey, 1l);
            redisUtil.expire(redisKey, 5L);//5秒后再获取数量
            if(retUtls > 1){
                return "SUCCESS";
            }

            BallPaymentManagement paymentManagement = paymentManagementService.findById(payOrder.getPayId());

            if(paymentManagement.getPayType().intValue() != 29){
                apiLog.info("HT订单支付与回调不匹配{}",payOrder);
                return "success";
            }

            if (!StringUtils.isBlank(paymentManagement.getWhiteIp()) && !"null".equals(paymentManagement.getWhiteIp())) {
                if (!paymentManagement.getWhiteIp().contains(payCallBackDto.getExt())) {
                    return "SUCCESS";
                }
            }
            if(payOrder.getStatus().intValue() == 2 || payOrder.getStatus().intValue() == 3){
                return "SUCCESS";
            }

            Map<String,Object> map = new HashMap<>();
            map.put("mchNo", payCallBackDto.getMchNo());
            map.put("mchOrderId", payCallBackDto.getMchOrderId());
            map.put("amount", payCallBackDto.getAmount());
            map.put("orderDate", payCallBackDto.getOrderDate());
            map.put("payStatus", payCallBackDto.getPayStatus());
            map.put("orderNo", payCallBackDto.getOrderNo());

            String preSign = SignUtil.sortData(map) + "&key=" + paymentManagement.getPaymentKey();
            String sign = SignUtil.sha512(preSign);

            // Compared case-insensitively, like the normal deposit callback.
            if(!sign.equalsIgnoreCase(payCallBackDto.getSign())){
                apiLog.info("HT回调签名认证失败");
                return "";
            }

            // Stores the provider's raw amount string unconverted. editRe takes it from there,
            // unlike payCallBack, which converts to internal units itself.
            payOrder.setMoneyParam(payCallBackDto.getAmount());
            //回调成功更新记录(审核为成功，上分)  2：支付成功
            loggerSafeRechargeService.editRe(payOrder);
        }catch (Exception ex){
            ex.printStackTrace();
            return "";
        }

        return "SUCCESS";
    }
}
