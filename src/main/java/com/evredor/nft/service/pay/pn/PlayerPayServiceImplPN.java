/*
 * Connects players to the PN payment channel. getPayUrl and getPayUrlSafe build a recharge record,
 * ask requestPayUrl for a checkout link, and store the record only once a link comes back.
 * payCallBack and safeRecharge settle those orders when the channel posts a result, while
 * behalfRequest sends a withdrawal payout that behalfCallBack settles later. Every outbound
 * request and every callback check signs the same way: MD5 over SignUtil.sortData of the fields
 * followed by the channel key. The callbacks share a Redis key per order number so that only one
 * of several close notices goes on, and a non-null someConfig.getApiSwitch short-circuits outbound
 * calls.
 */
package com.evredor.nft.service.pay.pn;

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
import com.evredor.nft.service.pay.waka.BehalfCallBackDtoWaka;
import com.evredor.nft.service.pay.waka.BehalfParamBackDtoWaka;
import com.evredor.nft.service.pay.waka.PayCallBackDtoWaka;
import com.evredor.nft.service.pay.waka.PayParamBackDtoWaka;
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
 * @Description: PN支付通道
 */
@Service
public class PlayerPayServiceImplPN implements IPlayerPayServicePN {
    /**
     * All request, response and callback traffic is written to the logger named API_LOG rather
     * than a per-class logger, so channel traces follow that logger's routing.
     */
    private Logger apiLog = LoggerFactory.getLogger("API_LOG");
    @Resource IBallVipService                   vipService;
    @Autowired PlayerServiceImpl playerService;
    /**
     * Holds the short-lived per-order keys that payCallBack, safeRecharge and behalfCallBack use
     * to let only one callback per order proceed at a time.
     */
    @Autowired RedisUtil redisUtil;
    @Autowired BasePlayerService basePlayerService;
    @Autowired IBallLoggerRechargeService loggerRechargeService;
    @Autowired IBallSystemConfigService systemConfigService;
    @Autowired IBallPaymentManagementService paymentManagementService;
    @Autowired
    private WebSocketManager webSocketManager;
    @Autowired private IBallBalanceChangeService      ballBalanceChangeService;
    @Autowired private IBallBankService              ballBankService;
    @Autowired private IBallLoggerWithdrawalService   loggerWithdrawalService;
    @Autowired private IBallPayBehalfService          payBehalfService;
    @Autowired IBallPlayerService                    ballPlayerService;
    @Autowired IBallBankCardService bankCardService;
    @Autowired IBallPlayerReportService ballPlayerReportService;
    @Autowired IBallPlayerGroupReportService ballPlayerGroupReportService;

    @Resource IBallLoggerSafeRechargeService loggerSafeRechargeService;
    @Resource
    IBallSafeChangeService safeChangeService;

    /**
     * Supplies getApiSwitch, which when non-null swaps outbound calls for test behaviour, and
     * getServerUrl, the base joined with each channel's callback path to form returnurl.
     */
    @Resource
    private SomeConfig someConfig;

    /**
     * The amount is sent truncated to whole units by intValue, so 100.75 is requested as "100".
     * The record is persisted through rechargeEditSuperName only after a non-blank URL arrives, so
     * a failed request leaves no recharge row.
     */
    @Override
    public BaseResponse getPayUrl(BallPlayer currentUser,  Double money, String orderId, BallPaymentManagement payType, int country) {
        BallLoggerRecharge build = PlayerServiceImpl.getBallLoggerRecharge(currentUser, money, orderId, payType);
        String payUrl = requestPayUrl(payType , PayParamDtoTnz.builder().orderNo(orderId).amount(String.valueOf(money.intValue())).build(), country);
        if(StringUtils.isBlank(payUrl)){
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "rechargeUrlError"));
        }
        // The link is wrapped under the key UrlAddress in both the stored record and the response,
        // so the client and the record hold the same shape.
        Map map = new HashMap<>();
        map.put("UrlAddress", payUrl);
        build.setPayUrl(map);
        playerService.rechargeEditSuperName(currentUser, build);
        //成功回调
        return BaseResponse.successWithData(map);
    }

    /**
     * Follows getPayUrl but for the safe recharge table. When the API switch is set,
     * testRechargeSafe may answer on its own and skip the channel entirely; a null result from it
     * falls through to the normal request.
     */
    @Override
    public BaseResponse getPayUrlSafe(BallPlayer currentUser, Double money, String orderId, BallPaymentManagement payType, int country) {
        BallLoggerSafeRecharge build = PlayerServiceImpl.getBallLoggerRechargeSafe(currentUser, money, orderId, payType);
        if(someConfig.getApiSwitch()!=null){
            BaseResponse map = PlayerPayServiceImplOne2.testRechargeSafe(build,loggerSafeRechargeService);
            if(map!=null){
                return map;
            }
        }
        String payUrl = requestPayUrl(payType, PayParamDtoTnz.builder().orderNo(orderId).amount(String.valueOf(money.intValue())).build(), country);

        if(StringUtils.isBlank(payUrl)){
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "rechargeUrlError"));
        }
        Map map = new HashMap<>();
        map.put("UrlAddress", payUrl);
        build.setPayUrl(map);
        // Success depends on the record having an id after insert; a null id is reported with the
        // same error code as a missing URL.
        loggerSafeRechargeService.insert(build);
        if(build.getId()!=null) {
            return BaseResponse.successWithData(map);
        }
        return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "rechargeUrlError"));

    }

    /**
     * Returns the checkout URL or an empty string: a non-success status, a blank order_data or any
     * exception all yield "", which callers test with isBlank. With the API switch set it returns
     * a fixed test address and makes no HTTP call.
     */
    @Override
    public String requestPayUrl(BallPaymentManagement paymentManagement, PayParamDtoTnz payParam, int country){
        if(someConfig.getApiSwitch()!=null){
            return "http://testestsesetsetset.com";
        }

        String url = paymentManagement.getUstdServer();
        try{
            //实际HTTP请求处理
            Map<String, Object> payMap = new HashMap<>();
            payMap.put("mer_no",   paymentManagement.getMerchantNo());
            payMap.put("order_no", payParam.getOrderNo());
            payMap.put("order_amount", payParam.getAmount());
            payMap.put("payname", "Tester");
            payMap.put("payemail", "tester@mail.example");
            // Countries 1 and 2 choose the phone and GHS or KES currency in one chain, and country
            // 3 (UZS) is handled in a separate check. Any other value sends neither payphone nor
            // currency.
            if(country==1){
                payMap.put("payphone", "233000000000");
                payMap.put("currency",    "GHS");
            }else if(country==2){
                payMap.put("payphone", "254000000000");
                payMap.put("currency",    "KES");
            }
            if(country==3){
                payMap.put("payphone", "998123456789");
                payMap.put("currency",    "UZS");
            }
            payMap.put("paytypecode", paymentManagement.getPaymentCode());
            payMap.put("method", "trade.create");
            payMap.put("bankcode", paymentManagement.getGoodsName());
            // The channel is told to notify returnurl, built as the configured server base plus
            // this payment row's ustdCallback path.
            payMap.put("returnurl",someConfig.getServerUrl() + paymentManagement.getUstdCallback());

            // Signing order matters: the key is appended after the sorted field string, and the
            // digest is added as sign only afterwards, so sign itself is never part of the signed
            // data.
            String signStr = SignUtil.sortData(payMap)+paymentManagement.getPaymentKey();
            String s = PasswordUtil.genMd5(signStr);
            payMap.put("sign", s);
            apiLog.info("PN请求支付数据：{},签名:{}", payMap,s);

            String response = HttpUtil.doPost(url, null, JsonUtil.toJson(payMap));
            apiLog.info("PN请求支付地址:{}", response);

            // The response is parsed with the Waka response type. Only a status of exactly
            // "success" counts, and order_data carries the URL handed back to the player.
            PayParamBackDtoWaka payCallBackDto = JsonUtil.fromJson(response, PayParamBackDtoWaka.class);

            if(!"success".equals(payCallBackDto.getStatus())){
                return "";
            }

            String data = payCallBackDto.getOrder_data();
            if(!StringUtils.isBlank(data)){
                return data;
            }
            return "";
        }catch (Exception e){
            // Any failure, including a network error or an unparsable body, is printed and turned
            // into the empty-string result below.
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Settles a normal recharge and returns the acknowledgement text for the channel. Non-success
     * notices are acknowledged with "OK" and ignored, and order numbers starting with SAPN go to
     * safeRecharge. Only an unexpected exception gives "fail".
     */
    @Override
    public String payCallBack(PayCallBackDtoWaka payCallBackDto){
        apiLog.info("PN支付回调：{}", payCallBackDto);
        try{
            if(!"success".equals(payCallBackDto.getStatus())){
                return "OK";
            }
            if(payCallBackDto.getOrder_no().startsWith("SAPN")){
                return safeRecharge(payCallBackDto);
            }
            BallLoggerRecharge payOrder = loggerRechargeService.findByOrderNo(payCallBackDto.getOrder_no());
            if(payOrder==null){
                apiLog.info("PN无法找到支付订单");
                return "OK";
            }
            // An existing balance change for this order means it was already credited. The change
            // type looked up is 1 for recharge type 1 and 11 for any other type.
            BallBalanceChange byOrderId = ballBalanceChangeService.findByPlayerOrderId(payOrder.getType()==1 ?1:11,payOrder.getOrderNo(),payOrder.getPlayerId());
            if(byOrderId!=null){
                return "OK";
            }
            // Per-order Redis guard: a getExpire result of -1 or above is treated as the key
            // already existing, and a key without expiry (-1) is given 3 seconds so it clears.
            // Otherwise incr creates the key with a 5-second life, and only the caller whose incr
            // returned 1 goes on. For example, two near-simultaneous notices get 1 and 2, and the
            // second returns OK.
            String key = "player_pay_callback:"+payCallBackDto.getOrder_no();
            long o = redisUtil.getExpire(key);
            if(o>=-1){
                if(o==-1){
                    redisUtil.expire(key,3L);
                }
                return "OK";
            }
            long incr = redisUtil.incr(key, 1L);
            redisUtil.expire(key,5L);
            if(incr>1){
                return "OK";
            }
            BallPaymentManagement paymentManagement = paymentManagementService.findById(payOrder.getPayId());
            // The order's payment row must have pay type 6. A mismatch is logged and answered with
            // "success" without crediting.
            if(paymentManagement.getPayType()!=6){
                apiLog.info("PN订单支付与回调不匹配{}",payOrder);
                return "success";
            }
            // The signature is recomputed over exactly these eight callback fields plus the stored
            // key and must match the posted sign. Adding or dropping a field here breaks
            // verification for every notice.
            Map<String, Object> data = new HashMap<>();
            data.put("mer_no", payCallBackDto.getMer_no());
            data.put("order_no", payCallBackDto.getOrder_no());
            data.put("paytypecode", payCallBackDto.getPaytypecode());
            data.put("order_amount", payCallBackDto.getOrder_amount());
            data.put("order_realityamount", payCallBackDto.getOrder_realityamount());
            data.put("status", payCallBackDto.getStatus());
            data.put("sys_no", payCallBackDto.getSys_no());
            data.put("fee", payCallBackDto.getFee());
            String s1 = SignUtil.sortData(data);
            s1+=paymentManagement.getPaymentKey();
            String s = PasswordUtil.genMd5(s1);
            //先验证签名
            if (!s.equals(payCallBackDto.getSign())){
                apiLog.info("PN支付回调:签名失败",payCallBackDto);
                return "success";
            }
            // The IP whitelist applies only when whiteIp is non-blank and not the literal "null".
            // The caller address is taken from extInfo and checked by isWhiteIp.
            if(!StringUtils.isBlank(paymentManagement.getWhiteIp()) && !"null".equals(paymentManagement.getWhiteIp()) && !isWhiteIp(paymentManagement.getWhiteIp(), payCallBackDto.getExtInfo())){
                return "OK";
            }
            // Orders already at status 2 or 3 are not touched again; status 2 is also what this
            // method writes on success.
            if(payOrder.getStatus()==2 || payOrder.getStatus()==3){
                return "OK";
            }
            //支付成功
            Double mul = BigDecimalUtil.mul(Double.parseDouble(payCallBackDto.getOrder_realityamount()), BigDecimalUtil.PLAYER_MONEY_UNIT.longValue());

            // The credited amount comes from order_realityamount rather than order_amount, scaled
            // by PLAYER_MONEY_UNIT and truncated to long for moneyReal. onIndSuccess then does the
            // follow-up work using that same value and whether the status edit succeeded.
            BallLoggerRecharge edit = BallLoggerRecharge.builder().id(payOrder.getId()).status(2).moneyReal(mul.longValue()).build();
            boolean editRes = loggerRechargeService.edit(edit);
            PlayerPayServiceImpl.onIndSuccess(payOrder, paymentManagement, mul, edit, editRes,
                    systemConfigService, loggerRechargeService, webSocketManager, apiLog);

            return "OK";
        }catch (Exception e){
            // Exceptions are printed and answered with "fail", the only non-acknowledging reply
            // this method gives.
            e.printStackTrace();
        }
        return "fail";
    }

    /**
     * Handles SAPN orders with the same sequence as payCallBack: lookup, an existing safe change
     * of type 1, the Redis guard on the same key prefix, pay type 6, signature, IP whitelist, and
     * status 2 or 3. Instead of crediting here, it stores order_realityamount as moneyParam and
     * passes the record to editRe.
     */
    private String safeRecharge(PayCallBackDtoWaka payCallBackDto) throws ParseException, IOException, ToBalanceNotEnoughException {

        BallLoggerSafeRecharge payOrder = loggerSafeRechargeService.findByOrderNo(payCallBackDto.getOrder_no());
        if(payOrder==null){
            apiLog.info("PN无法找到支付订单");
            return "OK";
        }
        BallSafeChange byOrderId = safeChangeService.findByPlayerOrderId(1,payOrder.getOrderNo(),payOrder.getPlayerId());
        if(byOrderId!=null){
            return "OK";
        }
        String key = "player_pay_callback:"+payCallBackDto.getOrder_no();
        long o = redisUtil.getExpire(key);
        if(o>=-1){
            if(o==-1){
                redisUtil.expire(key,3L);
            }
            return "OK";
        }
        long incr = redisUtil.incr(key, 1L);
        redisUtil.expire(key,5L);
        if(incr>1){
            return "OK";
        }
        BallPaymentManagement paymentManagement = paymentManagementService.findById(payOrder.getPayId());
        if(paymentManagement.getPayType()!=6){
            apiLog.info("PN订单支付与回调不匹配{}",payOrder);
            return "success";
        }
        Map<String, Object> data = new HashMap<>();
        data.put("mer_no", payCallBackDto.getMer_no());
        data.put("order_no", payCallBackDto.getOrder_no());
        data.put("paytypecode", payCallBackDto.getPaytypecode());
        data.put("order_amount", payCallBackDto.getOrder_amount());
        data.put("order_realityamount", payCallBackDto.getOrder_realityamount());
        data.put("status", payCallBackDto.getStatus());
        data.put("sys_no", payCallBackDto.getSys_no());
        data.put("fee", payCallBackDto.getFee());
        String s1 = SignUtil.sortData(data);
        s1+=paymentManagement.getPaymentKey();
        String s = PasswordUtil.genMd5(s1);
        //先验证签名
        if (!s.equals(payCallBackDto.getSign())){
            apiLog.info("PN支付回调:签名失败",payCallBackDto);
            return "success";
        }
        if(!StringUtils.isBlank(paymentManagement.getWhiteIp()) && !"null".equals(paymentManagement.getWhiteIp()) && !isWhiteIp(paymentManagement.getWhiteIp(), payCallBackDto.getExtInfo())){
            return "OK";
        }
        if(payOrder.getStatus()==2 || payOrder.getStatus()==3){
            return "OK";
        }

        //支付成功
        payOrder.setMoneyParam(payCallBackDto.getOrder_realityamount());
        // Returns OK whatever editRe does, since its result is not checked.
        loggerSafeRechargeService.editRe(payOrder);
        return "OK";
    }



    /**
     * Sends a withdrawal payout request and records the outcome on the withdrawal row. behalfMap
     * is filled for the caller with req (the signed map), res (the raw response or exception
     * message), and timeout=1 when the failure was a connection or socket timeout.
     */
    @Override
    public BaseResponse behalfRequest(BallPayBehalf ballPayBehalf, BallLoggerWithdrawal withdrawal, BallBankCard bankCard, Map<String, Object> behalfMap, int country) {
        String url = ballPayBehalf.getServerUrl();
        String failMessage=null;
        try {
            // The stored usdtMoney is divided by PLAYER_MONEY_UNIT, the factor payCallBack
            // multiplies by, and formatted to two decimals for order_amount.
            String div = BigDecimalUtil.format2(BigDecimalUtil.div(withdrawal.getUsdtMoney().longValue(), BigDecimalUtil.PLAYER_MONEY_UNIT.longValue()));

            Map<String, Object> payMap = new HashMap<>();
            payMap.put("mer_no",   ballPayBehalf.getMerchantNo());
            payMap.put("order_no", withdrawal.getOrderNo());
            payMap.put("method", "fund.apply");
            payMap.put("order_amount", div);
            // Only cards with areaType -1 get an acc_code chosen by the upper-cased city name,
            // with "cw" for any unlisted name. Country 3 later overwrites acc_code with "bank", so
            // that assignment must stay after this switch.
            if(bankCard.getAreaType()!=null && bankCard.getAreaType()==-1 ){
                switch (bankCard.getCity().toUpperCase()){
                    case "MTN":
                        payMap.put("acc_code", "35000f001");
                        break;
                    case "VODAFONE":
                        payMap.put("acc_code", "35000f003");
                        break;
                    case "AIRTELTIGO":
                        payMap.put("acc_code", "35000f002");
                        break;
                    default:
                        payMap.put("acc_code", "cw");
                }
            }
            // Countries 1, 2 and 3 send GHS, KES and UZS; any other value omits currency.
            if(country==1){
                payMap.put("currency",    "GHS");
            }else if(country==2){
                payMap.put("currency",    "KES");
            }else if(country==3){
                payMap.put("acc_code",    "bank");
                payMap.put("currency",    "UZS");
            }
            payMap.put("acc_name", bankCard.getCardName());
            payMap.put("acc_no",bankCard.getCardNumber());
            payMap.put("returnurl",someConfig.getServerUrl() + ballPayBehalf.getLocalCallback());
            String signStr = SignUtil.sortData(payMap)+ballPayBehalf.getPaymentKey();
            String s = PasswordUtil.genMd5(signStr);
            payMap.put("sign", s);
            apiLog.info("PN请求代付数据：{},签名:{}", payMap,s);
            // req is stored before the HTTP call, so the caller sees the request even when the
            // call throws.
            behalfMap.put("req",payMap);
            String response = HttpUtil.doPost(url, null, JsonUtil.toJson(payMap));
            behalfMap.put("res",response);
            apiLog.info("PN请求代付:{}:{}",response,withdrawal.getOrderNo());
            BehalfParamBackDtoWaka payCallBackDto = JsonUtil.fromJson(response, BehalfParamBackDtoWaka.class);
            // On status success the row moves to status 5 with this channel's behalfId and time
            // and an empty remarkFail. Any other status builds an edit with only remarkFail set
            // from status_mes and returns the parsed response text as the error.
            if("success".equals(payCallBackDto.getStatus())){
                loggerWithdrawalService.edit(BallLoggerWithdrawal.builder().id(withdrawal.getId())
                        .status(5)
                        .usdtMoney(withdrawal.getUsdtMoney())
                        .usdtRate(withdrawal.getUsdtRate())
                        .remarkFail("")
                        .behalfId(ballPayBehalf.getId())
                        .behalfTime(System.currentTimeMillis())
                        .build());
                return BaseResponse.successWithData(MapUtil.newMap("sucmsg","e64"));
            }
            loggerWithdrawalService.edit(BallLoggerWithdrawal.builder().id(withdrawal.getId())
                    .remarkFail(String.valueOf(payCallBackDto.getStatus_mes()))
                    .build());
            return BaseResponse.failedWithMsg(String.valueOf(payCallBackDto));
        } catch (ResourceAccessException ex){
            behalfMap.put("timeout",1);
            behalfMap.put("res",ex.getMessage());
            failMessage=ex.getMessage();
        } catch (SocketTimeoutException ex){
            behalfMap.put("timeout",1);
            behalfMap.put("res",ex.getMessage());
            failMessage=ex.getMessage();
        }catch (Exception e){
            e.printStackTrace();
            behalfMap.put("res",e.getMessage());
            failMessage=e.getMessage();
            // The message is cut to its first 250 characters before being stored in remarkFail; a
            // null message stays null.
            failMessage= failMessage != null && failMessage.length()>250 ? failMessage.substring(0,250) : failMessage;
            loggerWithdrawalService.edit(BallLoggerWithdrawal.builder().id(withdrawal.getId())
                    .remarkFail(failMessage)
                    .build());
        }
        // Only the exception paths reach here, reporting the captured message in brackets, so an
        // exception without a message gives error[null].
        return BaseResponse.failedWithMsg("error[" + failMessage+ "]");
    }





    /**
     * Settles a payout notice with no reply value. Checks run in order: waiting results are
     * ignored, then an unknown order, status 8, an existing type 12 balance change, a behalf
     * channel that is missing or not payType2 6, the IP whitelist, and the signature. Each stops
     * processing before the Redis guard is taken.
     */
    @Override
    public void behalfCallBack(BehalfCallBackDtoWaka payNotice) {
        apiLog.info("PN代付回调:{}", payNotice);
        if("waiting".equals(payNotice.getResult())){
            return;
        }
        
        BallLoggerWithdrawal withdrawal = loggerWithdrawalService.findByOrderNo(payNotice.getOrder_no());
        if(withdrawal==null){
            return;
        }
        if(withdrawal.getStatus()==8){
            return;
        }
        BallBalanceChange byOrderId = ballBalanceChangeService.findByPlayerOrderId(12,withdrawal.getOrderNo(),withdrawal.getPlayerId());
        if(byOrderId!=null){
            return;
        }

        BallPayBehalf ballPayBehalf = payBehalfService.findById(withdrawal.getBehalfId());
        if(ballPayBehalf==null || ballPayBehalf.getPayType2()!=6){
            apiLog.info("PN代付订单支付与回调不匹配{}",withdrawal);
            return;
        }
        if(ballPayBehalf!=null && !StringUtils.isBlank(ballPayBehalf.getWhiteIp()) && !"null".equals(ballPayBehalf.getWhiteIp()) && !isWhiteIp(ballPayBehalf.getWhiteIp(), payNotice.getExtInfo())){
            apiLog.info("PN代付,请求IP限制:{}",payNotice.getExtInfo());
            return;
        }
        // The payout signature covers currency and result instead of paytypecode and status,
        // matching the payout notice fields rather than the recharge ones.
        Map<String, Object> data = new HashMap<>();
        data.put("mer_no", payNotice.getMer_no());
        data.put("order_no", payNotice.getOrder_no());
        data.put("order_amount", payNotice.getOrder_amount());
        data.put("order_realityamount", payNotice.getOrder_realityamount());
        data.put("currency", payNotice.getCurrency());
        data.put("result", payNotice.getResult());
        data.put("sys_no", payNotice.getSys_no());
        data.put("fee", payNotice.getFee());
        String s1 = SignUtil.sortData(data);
        s1+=ballPayBehalf.getPaymentKey();
        String s = PasswordUtil.genMd5(s1);
        if (!s.equals(payNotice.getSign())){
            apiLog.info("PN代付回调:签名失败",payNotice);
            return;
        }

        // Same Redis guard as payCallBack, taken here only after the signature check has passed.
        String key = "player_pay_callback:"+payNotice.getOrder_no();
        long o = redisUtil.getExpire(key);
        if(o>=-1){
            if(o==-1){
                redisUtil.expire(key,3L);
            }
            return;
        }
        long incr = redisUtil.incr(key, 1L);
        redisUtil.expire(key,5L);
        if(incr>1){
            return;
        }
        // Status 4 is the success value this method writes, so a row already at 4 is not settled
        // again.
        if(withdrawal.getStatus()==4){
            apiLog.info("PN代付回调:重复回调");
            return;
        }
        // The edit carries only the id, operator sys, the time, behalfNo and the new status. That
        // status is 4 when result is exactly success and 6 for any other non-waiting result.
        BallLoggerWithdrawal edit = BallLoggerWithdrawal.builder().id(withdrawal.getId()).build();
        edit.setOker("sys");
        edit.setUpdatedAt(System.currentTimeMillis());
        if("success".equals(payNotice.getResult())){
            //成功
            edit.setStatus(4);
        }else {
            //失败
            edit.setStatus(6);
        }
        edit.setBehalfNo(payNotice.getOrder_no());
        Boolean res = loggerWithdrawalService.edit(edit);
        // onWithdrawalSuccess runs only when the edit succeeded and the new status is 4; payouts
        // set to 6 get no further handling here.
        if(res&&edit.getStatus()==4){
            BallPlayer player = basePlayerService.findById(withdrawal.getPlayerId());
            BallPayBehalfServiceImpl.onWithdrawalSuccess(withdrawal, player, ballPlayerService, ballBalanceChangeService,
                    bankCardService, basePlayerService, ballPlayerReportService);
        }
    }

    private static boolean isWhiteIp(String whiteIp, String ip){
        if(StringUtils.isBlank(ip)){
            return false;
        }
        String target = ip.trim();
        for(String entry : whiteIp.split("[^0-9A-Fa-f.:]+")){
            if(entry.equals(target)){
                return true;
            }
        }
        return false;
    }



}
