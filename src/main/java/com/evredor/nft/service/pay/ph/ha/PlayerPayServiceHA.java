/*
 * Drives a PHP-currency payment gateway for players: it requests hosted pay pages for ordinary and
 * safe-box recharges, verifies and applies the gateway's recharge notifications, submits bank or
 * wallet payouts for withdrawals, and applies their result notifications. Every exchange is signed
 * the same way: SignUtil.sortData orders the parameters, "&key=" plus the channel's payment key is
 * appended, and the lowercase MD5 of that string is the sign. All three callback handlers drop
 * repeats within a few seconds through one Redis key space, player_pay_callback:<order>. Channel
 * and order lookups all go through the injected services.
 */
package com.evredor.nft.service.pay.ph.ha;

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

@Service
public class PlayerPayServiceHA {

    /**
     * Every outgoing request, raw response and incoming callback of this gateway is logged here.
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
    IBallSafeChangeService safeChangeService ;

    /**
     * Supplies the server base URL that is prefixed to every callback path, and the API switch
     * that is checked before safe-box recharges.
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
     * @param currentUser     当前用户
     * @param money           充值金额
     * @param orderId         订单号
     * @param paymentmanagement 管理类
     */
    public BaseResponse getAllPayPayUrl(BallPlayer currentUser, Double money, String orderId, BallPaymentManagement paymentmanagement) {

        BallLoggerRecharge build = PlayerServiceImpl.getBallLoggerRecharge(currentUser, money, orderId, paymentmanagement);

        // orderId is already a String, so toString changes nothing; the amount travels as text and
        // is parsed again in requestPayUrl.
        String payUrl = requestPayUrl(paymentmanagement, PayRequestDtoCHA.builder()
                .orderNo(orderId.toString())
                .orderAmount(money.toString())
                .build());
        // requestPayUrl returns an empty string for every gateway refusal, bad reply or exception,
        // so a blank URL is the only failure signal here, and it is answered with code 103.
        if (StringUtils.isBlank(payUrl)) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "rechargeUrlError"));
        }

        Map<String, Object> map = new HashMap<>();
        // Clients read the link under the UrlAddress key; the same map is stored on the recharge
        // record and also returned.
        map.put("UrlAddress", payUrl);
        build.setPayUrl(map);
        playerService.rechargeEditSuperName(currentUser, build);
        return BaseResponse.successWithData(map);
    }

    /**
     * Same flow as getAllPayPayUrl, but it builds a safe-box recharge record and inserts it
     * directly through loggerSafeRechargeService.
     */
    public BaseResponse getPayUrlSafe(BallPlayer currentUser, Double money, String orderId, BallPaymentManagement paymentmNamagement) {
        BallLoggerSafeRecharge build = PlayerServiceImpl.getBallLoggerRechargeSafe(currentUser, money, orderId, paymentmNamagement);
        // When the API switch holds any non-null value, WowiSignUtil.testRecharge may answer the
        // request itself; a null result falls through to the real gateway.
        if(someConfig.getApiSwitch()!=null) {
            BaseResponse map = WowiSignUtil.testRecharge(build,loggerSafeRechargeService);
            if (map != null) {
                return map;
            }
        }

        String payUrl = requestPayUrl(paymentmNamagement,
                PayRequestDtoCHA.builder()
                        .orderNo(orderId)
                        .orderAmount(money.toString())
                        .build());


        if (StringUtils.isBlank(payUrl)) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "rechargeUrlError"));
        }
        Map<String, Object> map = new HashMap<>();
        map.put("UrlAddress", payUrl);
        build.setPayUrl(map);
        // The record is inserted only once a non-blank URL exists; both outcomes of the id check
        // return the same success body.
        loggerSafeRechargeService.insert(build);
        if(build.getId()!=null) {
            return BaseResponse.successWithData(map);
        }
        return BaseResponse.successWithData(map);
    }

    /**
     * Posts a signed JSON order to the channel's ustdServer and returns payUrl from the reply. It
     * returns an empty string when the reply code is not "0", when data status is not 0, or when
     * anything throws, such as a bad amount, a network failure, unparsable JSON or missing fields.
     */
    public String requestPayUrl(BallPaymentManagement paymentmNamagement, PayRequestDtoCHA dto) {

        String url = paymentmNamagement.getUstdServer();
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("appId",paymentmNamagement.getMerchantNo());
            map.put("merchantOrderId", dto.getOrderNo());
            // The amount string is parsed back to a double and formatted by
            // BigDecimalUtil.formatNumber, so a non-numeric amount throws and ends in the
            // empty-string result.
            map.put("amount",  BigDecimalUtil.formatNumber(Double.valueOf(dto.getOrderAmount())));
            map.put("backUrl", someConfig.getServerUrl() + paymentmNamagement.getUstdCallback());
            map.put("currency","PHP");
            //组装签名数据...
            String orderString = SignUtil.sortData(map);
            // The sorted parameter string gets "&key=" and the channel's payment key appended; the
            // lowercased MD5 hex of the whole string is sent as sign.
            orderString = orderString + "&key=" + paymentmNamagement.getPaymentKey();
            String sign = PasswordUtil.genMd5(orderString).toLowerCase();
            map.put("sign", sign);
            // method is added after signing, so it is sent but is not covered by the signature.
            map.put("method",paymentmNamagement.getPaymentCode());

            apiLog.info("HA:{},请求:{}",dto, map);

            String response = HttpUtil.doPost(url, null, JsonUtil.toJson(map));
            apiLog.info("HA请求支付响应:{}", response);

            HaPayResponse payCallBackDto = JsonUtil.fromJson(response,HaPayResponse.class);
            // A null reply or a null code throws here; the catch below turns that into the
            // empty-string result as well.
            if(!payCallBackDto.getCode().equals("0") ){
                return "";
            }
            HaPayResponse.HaPayResponseData data = payCallBackDto.getData();
            if(data.getStatus()!=0 ){
                return "";
            }
            return data.getPayUrl();


        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";

    }

    /**
     * Handles a recharge notification. Only status 1 is acted on; other statuses fall through to
     * SUCCESS. Every guard that rejects the notice still returns SUCCESS, so only an exception
     * produces a failure response.
     */
    public BaseResponse payCallBack(HaPayCallback payNotice) {
        apiLog.info("HA支付回调：{}", payNotice);

        try {
            if(payNotice.getStatus()==1){

                // Merchant order ids that start with SAHA belong to safe-box recharges and are
                // settled by safeRecharge instead of the ordinary recharge log.
                if(payNotice.getMerchantOrderId().startsWith("SAHA")){
                    return safeRecharge(payNotice);
                }

                BallLoggerRecharge payOrder = loggerRechargeService.findByOrderNo(payNotice.getMerchantOrderId());

                if(payOrder==null){
                    apiLog.info("HA无法找到支付订单");
                    return BaseResponse.SUCCESS;
                }

                // An existing balance change for this order means it was already credited. The
                // change type looked up is 1 for recharge type 1 and 11 for any other type.
                BallBalanceChange byOrderId = ballBalanceChangeService.findByPlayerOrderId(payOrder.getType() == 1 ? 1 : 11, payOrder.getOrderNo(), payOrder.getPlayerId());
                if (byOrderId != null) {
                    return BaseResponse.SUCCESS ;
                }
                Long payId = payOrder.getPayId();
                BallPaymentManagement paymentmNamagement = paymentManagementService.findById(payId);
                // The order's channel must have pay type 37; a notice for an order placed through
                // another channel is ignored.
                if(paymentmNamagement.getPayType()!=37){
                    apiLog.info("HA订单支付与回调不匹配{}",payOrder);
                    return BaseResponse.SUCCESS ;
                }

                // Only these five notice fields are signed, and the key comes from the channel the
                // order was placed with.
                Map<String, Object> map = new HashMap<>();
                map.put("appId",payNotice.getAppId());
                map.put("merchantOrderId",payNotice.getMerchantOrderId());
                map.put("orderNo",payNotice.getOrderNo());
                map.put("amount",payNotice.getAmount());
                map.put("status",payNotice.getStatus());

                //组装签名数据...
                String orderString = SignUtil.sortData(map);
                orderString = orderString + "&key=" + paymentmNamagement.getPaymentKey();
                String sign = PasswordUtil.genMd5(orderString).toLowerCase();

                //校验签名
                if (!sign.equals(payNotice.getSign())) {
                    apiLog.info("HA支付回调:签名失败",payNotice);
                    return BaseResponse.SUCCESS ;
                }

                // The IP check runs only when whiteIp is non-blank and not the literal text
                // "null". It tests whether the whitelist string contains the ext field as a
                // substring.
                if (!StringUtils.isBlank(paymentmNamagement.getWhiteIp()) && !"null".equals(paymentmNamagement.getWhiteIp())) {
                    if (!paymentmNamagement.getWhiteIp().contains(payNotice.getExt())) {
                        return BaseResponse.SUCCESS ;
                    }
                }

                //回调去重
                String key = "player_pay_callback:" + payOrder.getOrderNo();
                // Dedup per order, following Redis TTL codes. A TTL of -1 or more means the key
                // exists, so another callback is running or has just finished; a key with no
                // expiry (-1) is given 3 seconds. Otherwise incr creates the key, and a result of
                // 1 means this caller is first; the 5-second expiry bounds the lock. Example: two
                // racing callbacks both see -2, one gets incr 1 and proceeds, the other gets 2 and
                // returns.
                long ttl = redisUtil.getExpire(key);
                if (ttl >= -1) {
                    if (ttl == -1) {
                        redisUtil.expire(key, 3);
                    }
                    return BaseResponse.SUCCESS;
                } else {
                    long incr = redisUtil.incr(key, 1);
                    redisUtil.expire(key, 5);
                    if (incr > 1) {
                        return BaseResponse.SUCCESS;
                    }
                }

                // Orders already in status 2 or 3 are not settled again; 2 is the value written
                // below on success.
                if(payOrder.getStatus()==2||payOrder.getStatus()==3){
                    return BaseResponse.SUCCESS ;
                }

                // The credited value is the notice amount, not the ordered one: it is parsed as a
                // double, multiplied by PLAYER_MONEY_UNIT, and truncated with longValue into
                // moneyReal.
                Double mul = BigDecimalUtil.mul(Double.parseDouble(payNotice.getAmount()), BigDecimalUtil.PLAYER_MONEY_UNIT.longValue());
                BallLoggerRecharge edit = BallLoggerRecharge.builder().id(payOrder.getId()).status(2).moneyReal(mul.longValue()).build();

                boolean editRes = loggerRechargeService.edit(edit);
                // onIndSuccess receives the edit result together with the services and does the
                // rest of the settlement; it is called even when editRes is false.
                PlayerPayServiceImpl.onIndSuccess(payOrder, paymentmNamagement, mul, edit, editRes, systemConfigService, loggerRechargeService, webSocketManager, apiLog);
            }

        } catch (Exception e) {
            // Any exception, including a missing channel or an unparsable amount, returns a
            // failure message that carries the exception text.
            e.printStackTrace();
            return BaseResponse.failedWithMsg("error[" + e.getMessage() + "]");
        }

        return BaseResponse.SUCCESS ;

    }

    /**
     * Settles a safe-box recharge with the same lookup, signature, IP and dedup checks as
     * payCallBack, but it works on the safe recharge log and safe change records and always looks
     * up change type 1. Its exceptions propagate to the catch in payCallBack.
     */
    private BaseResponse safeRecharge(HaPayCallback payNotice) throws ParseException, IOException, ToBalanceNotEnoughException {
        BallLoggerSafeRecharge payOrder = loggerSafeRechargeService.findByOrderNo(payNotice.getMerchantOrderId());

        if(payOrder==null){
            apiLog.info("HA无法找到支付订单");
            return BaseResponse.SUCCESS;
        }

        BallSafeChange byOrderId = safeChangeService.findByPlayerOrderId( 1, payOrder.getOrderNo(), payOrder.getPlayerId());
        if (byOrderId != null) {
            return BaseResponse.SUCCESS ;
        }
        Long payId = payOrder.getPayId();
        BallPaymentManagement paymentmNamagement = paymentManagementService.findById(payId);
        if(paymentmNamagement.getPayType()!=37){
            apiLog.info("HA订单支付与回调不匹配{}",payOrder);
            return BaseResponse.SUCCESS ;
        }

        Map<String, Object> map = new HashMap<>();
        map.put("appId",payNotice.getAppId());
        map.put("merchantOrderId",payNotice.getMerchantOrderId());
        map.put("orderNo",payNotice.getOrderNo());
        map.put("amount",payNotice.getAmount());
        map.put("status",payNotice.getStatus());

        //组装签名数据...
        String orderString = SignUtil.sortData(map);
        orderString = orderString + "&key=" + paymentmNamagement.getPaymentKey();
        String sign = PasswordUtil.genMd5(orderString).toLowerCase();
        //校验签名
        if (!sign.equals(payNotice.getSign())) {
            apiLog.info("HA支付回调:签名失败",payNotice);
            return BaseResponse.SUCCESS ;
        }
        if (!StringUtils.isBlank(paymentmNamagement.getWhiteIp()) && !"null".equals(paymentmNamagement.getWhiteIp())) {
            if (!paymentmNamagement.getWhiteIp().contains(payNotice.getExt())) {
                return BaseResponse.SUCCESS ;
            }
        }

        //回调去重
        String key = "player_pay_callback:" + payOrder.getOrderNo();
        long ttl = redisUtil.getExpire(key);
        if (ttl >= -1) {
            if (ttl == -1) {
                redisUtil.expire(key, 3);
            }
            return BaseResponse.SUCCESS;
        } else {
            long incr = redisUtil.incr(key, 1);
            redisUtil.expire(key, 5);
            if (incr > 1) {
                return BaseResponse.SUCCESS;
            }
        }

        if(payOrder.getStatus()==2||payOrder.getStatus()==3){
            return BaseResponse.SUCCESS ;
        }
        // No status is set here; editRe receives the order with the notice amount placed in
        // moneyParam.
        payOrder.setMoneyParam(payNotice.getAmount());
        loggerSafeRechargeService.editRe(payOrder);
        return BaseResponse.SUCCESS ;
    }

    /*****
     * @param ballPayBehalf 代付类
     * @param withdrawal  取款记录
     * @param bankCard 收款卡
     */
    public BaseResponse behalfRequest(BallPayBehalf ballPayBehalf, BallLoggerWithdrawal withdrawal,
                                      BallBankCard bankCard, Map<String, Object> behalfMap) {

        // Submits a payout for a withdrawal. The caller's behalfMap receives req, res and, on
        // network errors, timeout=1. On acceptance the withdrawal moves to status 5 with the
        // gateway order number; on a refusal only remarkFail is recorded.
        String url = ballPayBehalf.getServerUrl();
        String failMessage = null;
        try {

            // usdtMoney is held in player money units, so dividing it by PLAYER_MONEY_UNIT gives
            // the currency amount that is sent, formatted by formatNumber.
            double div = BigDecimalUtil.div(withdrawal.getUsdtMoney(), BigDecimalUtil.PLAYER_MONEY_UNIT.longValue());

            Map<String, Object> requestMap = new HashMap<>();

            requestMap.put("appId", ballPayBehalf.getMerchantNo());
            requestMap.put("merchantOrderId", withdrawal.getOrderNo());
            requestMap.put("amount", BigDecimalUtil.formatNumber(div) );
            requestMap.put("method", 0);
            requestMap.put("currency", "PHP");
            requestMap.put("userName", bankCard.getCardName());
            requestMap.put("accountNum", bankCard.getCardNumber());
            requestMap.put("backUrl", someConfig.getServerUrl() + ballPayBehalf.getLocalCallback());

            String bankName = "";
            // areaType -1 marks an e-wallet card. Its city field names the wallet and is matched
            // case-insensitively to a gateway code; any other wallet is refused before a request
            // is sent, and no remark is stored.
            if (bankCard.getAreaType()!=null&&bankCard.getAreaType() ==-1) {

                if (bankCard.getCity().equalsIgnoreCase("gcash")) {
                    bankName = "PH_GCASH";
                }else if (bankCard.getCity().equalsIgnoreCase("maya")) {
                    bankName = "PAYMAYA";
                }
                else {
                    return BaseResponse.failedWithMsg(bankCard.getCity() + " Wallet can't be behalf");
                }
            }else {
                // Bank cards are resolved by name within the payout channel's area. The first
                // match's bankCname becomes the gateway bank code, and no match returns e31 with
                // code 103.
                Long areaId = ballPayBehalf.getAreaId();
                List<BallBank> banks = ballBankService.findByName(areaId,bankCard.getBankName());
                if (banks == null || banks.isEmpty()) {
                    return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "e31"));
                }
                BallBank bank = banks.get(0);
                requestMap.put("bankCode",bank.getBankCname());
                bankName=bank.getBankCname();
            }



            //组装签名数据
            String orderString = SignUtil.sortData(requestMap);
            orderString = orderString + "&key=" + ballPayBehalf.getPaymentKey();
            String sign = PasswordUtil.genMd5(orderString).toLowerCase();
            requestMap.put("sign", sign);
            // Writes bankName into bankCode: the value is unchanged for banks and newly added for
            // wallets.
            requestMap.put("bankCode",bankName);

            apiLog.info("HA请求代付数据：{}", requestMap);

            // The request goes to the caller before posting, so it is available even when the post
            // throws.
            behalfMap.put("req", requestMap);
            String response = HttpUtil.doPost(url, null, JsonUtil.toJson(requestMap));

            behalfMap.put("res", response);

            apiLog.info("HA请求代付响应:{}", response);
            HaPayResponse payCallBackDto = JsonUtil.fromJson(response,HaPayResponse.class);

            // A non-"0" code leaves the withdrawal's status as it was and stores only the gateway
            // message as remarkFail; a data status other than 0 below is handled the same way.
            if(!"0".equals(payCallBackDto.getCode())){
                loggerWithdrawalService.edit(BallLoggerWithdrawal.builder().id(withdrawal.getId()).
                        remarkFail(payCallBackDto.getMsg()).
                        build());
                return BaseResponse.failedWithMsg(payCallBackDto.getMsg());
            }

            HaPayResponse.HaPayResponseData data = payCallBackDto.getData();
            // Data status 0 means the payout was accepted: the record gets status 5, the gateway
            // order number as behalfNo, the channel id and the time, and remarkFail is cleared;
            // usdtMoney and usdtRate are written back as they were.
            if(data.getStatus()==0){
                loggerWithdrawalService.edit(BallLoggerWithdrawal.builder().id(withdrawal.getId())
                        .status(5)
                        .behalfNo(data.getOrderNo())
                        .usdtMoney(withdrawal.getUsdtMoney())
                        .usdtRate(withdrawal.getUsdtRate())
                        .remarkFail("")
                        .behalfId(ballPayBehalf.getId())
                        .behalfTime(System.currentTimeMillis())
                        .build());
                // 代付已提交
                return BaseResponse.successWithData(MapUtil.newMap("sucmsg", "e64"));
            }
            loggerWithdrawalService.edit(BallLoggerWithdrawal.builder().id(withdrawal.getId())
                    .remarkFail(payCallBackDto.getMsg())
                    .build());

            return BaseResponse.failedWithMsg(payCallBackDto.getMsg());


        } catch (ResourceAccessException ex) {
            // Network failures set the timeout flag but leave the withdrawal record untouched;
            // only the general catch writes remarkFail.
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
            // Messages longer than 250 characters are cut to their first 250 before being stored;
            // a 300-character message keeps only its first 250.
            failMessage = failMessage != null && failMessage.length() > 250 ? failMessage.substring(0, 250) : failMessage;

            loggerWithdrawalService.edit(BallLoggerWithdrawal.builder().id(withdrawal.getId())
                    .remarkFail(failMessage)
                    .build());

        }

        // Reached only through a catch. failMessage may be null here, which gives the message
        // error[null].
        return BaseResponse.failedWithMsg("error["+failMessage+"]");
    }

    /****
     * behalf callback
     * @param payNotice payNotice
     */
    public void behalfCallBack(HaPayCallback payNotice) {

        // Applies a payout result notification and returns nothing; every rejection only logs or
        // returns. Checks run in this order: the order exists, it is not in status 8, it has no
        // refund change of type 12, its channel has pay type 37, the IP whitelist, the signature,
        // Redis dedup, and finally that it is not already in status 4.
        apiLog.info("HA代付回调:{}", payNotice);

        BallLoggerWithdrawal withdrawal = loggerWithdrawalService.findByOrderNo(payNotice.getMerchantOrderId());

        if(withdrawal==null){
            apiLog.info("HA代付回调订单未找到:{}",payNotice);
            return ;
        }

        if(withdrawal.getStatus()==8){
            return ;
        }

        // A type 12 balance change for this withdrawal marks it as already refunded, so a later
        // notice does not change it.
        BallBalanceChange byOrderId = ballBalanceChangeService.findByPlayerOrderId(12, withdrawal.getOrderNo(), withdrawal.getPlayerId());
        if (byOrderId != null) {
            apiLog.info("HA代付回调，已失败退款:{}",payNotice);
            return ;
        }

        // Unlike the recharge path, the IP check here runs before the signature check, and the
        // signing key comes from the payout channel stored on the withdrawal.
        BallPayBehalf ballPayBehalf = payBehalfService.findById(withdrawal.getBehalfId());
        if(ballPayBehalf.getPayType2()!=37){
            apiLog.info("HA代付订单支付与回调不匹配{}",withdrawal);
            return ;
        }

        if (ballPayBehalf != null && !StringUtils.isBlank(ballPayBehalf.getWhiteIp()) && !"null".equals(ballPayBehalf.getWhiteIp())) {
            if (!ballPayBehalf.getWhiteIp().contains(payNotice.getExt())) {
                apiLog.info("HA代付,请求IP限制:{}", payNotice.getExt());
                return;
            }
        }

        Map<String, Object> map = new HashMap<>();
        map.put("appId",payNotice.getAppId());
        map.put("merchantOrderId",payNotice.getMerchantOrderId());
        map.put("orderNo",payNotice.getOrderNo());
        map.put("amount",payNotice.getAmount());
        map.put("status",payNotice.getStatus());

        //组装签名数据...
        String orderString = SignUtil.sortData(map);
        orderString = orderString + "&key=" + ballPayBehalf.getPaymentKey();
        String sign = PasswordUtil.genMd5(orderString).toLowerCase();
        //校验签名
        if (!sign.equals(payNotice.getSign())) {
            apiLog.info("HA代付回调:签名失败",payNotice);
            return ;
        }

        // The dedup key is built from the merchant order id with the same prefix the recharge
        // callbacks use, so both share one key space; the TTL logic matches payCallBack.
        String key = "player_pay_callback:" + payNotice.getMerchantOrderId();
        long ttl = redisUtil.getExpire(key);
        if (ttl >= -1) {
            if (ttl == -1) {
                redisUtil.expire(key, 3);
            }
            return ;
        } else {
            long incr = redisUtil.incr(key, 1);
            redisUtil.expire(key, 5);
            if (incr > 1) {
                apiLog.info("HA代付回调频率限制:{}", payNotice);
                return ;
            }
        }

        // Status 4 is the success value written below, so a repeated success notice that arrives
        // after the dedup window ends here.
        if (withdrawal.getStatus() == 4) {
            apiLog.info("HA代付回调:重复回调");
            return;
        }

        BallLoggerWithdrawal edit = BallLoggerWithdrawal.builder().id(withdrawal.getId()).build();
        edit.setOker("sys");
        edit.setUpdatedAt(System.currentTimeMillis());

        //状态:1-成功;2-失败
        if (payNotice.getStatus()==1) {
            edit.setStatus(4);
        } else if (payNotice.getStatus()==2){
            edit.setStatus(6);
        } else {
            apiLog.info("HA代付回调:状态不明{}", payNotice);
            return;
        }

        Boolean res = loggerWithdrawalService.edit(edit);

        // Only a successful edit to status 4 calls onWithdrawalSuccess, with the player loaded
        // fresh; status 6 is only recorded, and this method makes no refund.
        if (res && edit.getStatus() == 4) {
            BallPlayer player = basePlayerService.findById(withdrawal.getPlayerId());
            BallPayBehalfServiceImpl.onWithdrawalSuccess(withdrawal, player, ballPlayerService, ballBalanceChangeService, bankCardService, basePlayerService, ballPlayerReportService);
        }

    }


}
