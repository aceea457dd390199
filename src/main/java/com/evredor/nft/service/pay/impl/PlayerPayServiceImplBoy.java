/*
 * Runs the BOY payment channel for player deposits and withdrawal payouts. requestPayUrl and
 * behalfRequest build a field map, sign it, post it as JSON and read a PayParamBackDtoBoy reply.
 * payCallBack and behalfCallBack rebuild the signature from the notice before they update any
 * record. Every signature is an upper-cased MD5 of the fields as SignUtil.sortData joins them,
 * followed by &key= and the config's payment key. Both callbacks use the Redis key prefix
 * player_pay_callback: with a five-second expiry, so a deposit notice and a payout notice that
 * carry the same order number share one gate.
 */
package com.evredor.nft.service.pay.impl;

import com.evredor.nft.bean.dao.BallBalanceChange;
import com.evredor.nft.bean.dao.BallBank;
import com.evredor.nft.bean.dao.BallBankCard;
import com.evredor.nft.bean.dao.BallLoggerRecharge;
import com.evredor.nft.bean.dao.BallLoggerWithdrawal;
import com.evredor.nft.bean.dao.BallPayBehalf;
import com.evredor.nft.bean.dao.BallPaymentManagement;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dto.api.boy.PayCallBackDtoBoy;
import com.evredor.nft.bean.dto.api.boy.PayParamBackDtoBoy;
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
import com.evredor.nft.service.admin.IBallPlayerReportService;
import com.evredor.nft.service.admin.IBallPlayerService;
import com.evredor.nft.service.admin.IBallSystemConfigService;
import com.evredor.nft.service.impl.BasePlayerService;
import com.evredor.nft.service.impl.admin.BallPayBehalfServiceImpl;
import com.evredor.nft.service.impl.player.PlayerServiceImpl;
import com.evredor.nft.service.pay.IPlayerPayServiceBoy;
import com.evredor.nft.utils.BigDecimalUtil;
import com.evredor.nft.utils.HttpUtil;
import com.evredor.nft.utils.JsonUtil;
import com.evredor.nft.utils.MapUtil;
import com.evredor.nft.utils.PasswordUtil;
import com.evredor.nft.utils.RedisUtil;
import com.evredor.nft.utils.ResponseMessageUtil;
import com.evredor.nft.utils.cha.SignUtil;
import com.evredor.nft.ws.WebSocketManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

@Service
public class PlayerPayServiceImplBoy implements IPlayerPayServiceBoy {

    /**
     * Logs go to the shared logger named API_LOG, the same one the CQ channel writes to, not to a
     * per-class logger.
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
    private SomeConfig someConfig;

    @Override
    public String requestPayUrl(BallPaymentManagement paymentManagement, PayParamDtoTnz payParam) {
        // The channel's order endpoint is read from the config's ustdServer field.
        String url = paymentManagement.getUstdServer();
        try {
            // The requested amount is scaled by PLAYER_MONEY_UNIT and truncated to a whole number.
            // For example, if the unit were 100, an amount of 12.345 gives 1234.5 and 1234 is
            // posted. A non-numeric amount throws, and the catch below turns that into an empty
            // result.
            Long amount = Double.valueOf(BigDecimalUtil.mul(Double.valueOf(payParam.getAmount()), BigDecimalUtil.PLAYER_MONEY_UNIT)).longValue();
            // amount  请求商铺编号  通知地址  平台充值单号  支付方式
            Map<String, Object> payMap = new HashMap<>();
            payMap.put("pay_amount", amount);
            payMap.put("merchant_no", paymentManagement.getMerchantNo());
            // The notify address is the server URL from SomeConfig with the config's callback path
            // appended.
            payMap.put("notify_url", someConfig.getServerUrl() + paymentManagement.getUstdCallback());
            payMap.put("out_trade_no", payParam.getOrderNo());
            payMap.put("pay_type", paymentManagement.getPaymentCode());
            // The sign field is added only after hashing, so it never becomes part of its own
            // signature.
            String signStr = SignUtil.sortData(payMap) + "&key=" + paymentManagement.getPaymentKey();
            String s = PasswordUtil.genMd5(signStr).toUpperCase();
            payMap.put("sign", s);

            // The signing string is cut at its last &key= before logging, so the payment key does
            // not reach the log.
            apiLog.info("BOY请求支付数据：{},签名串:{}", payMap, signStr.substring(0, signStr.lastIndexOf("&key=")));
            String response = HttpUtil.doPost(url, null, JsonUtil.toJson(payMap));
            apiLog.info("BOY请求支付地址:{}", response);
            PayParamBackDtoBoy payCallBackDto = JsonUtil.fromJson(response, PayParamBackDtoBoy.class);

            // Callers receive an empty string for every failure: a code other than the string 200,
            // a blank data field, or any exception.
            if (!"200".equals(payCallBackDto.getCode())) {
                return "";
            }
            String data = payCallBackDto.getData();
            // The reply's data string is returned unchanged as the result.
            if (!StringUtils.isBlank(data)) {
                return data;
            }

            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }


    /**
     * Every path replies "OK" or "success", except an exception, which replies "fail". The checks
     * run in order: success status, order exists, no balance change yet, Redis gate, pay type,
     * signature, IP list, order status.
     */
    @Override
    public String payCallBack(PayCallBackDtoBoy payCallBackDto) {
        apiLog.info("BOY支付回调：{}", payCallBackDto);
        try {
            // A notice whose status is not the string 1 is acknowledged and changes nothing.
            if (!"1".equals(payCallBackDto.getStatus())) {
                return "OK";
            }

            BallLoggerRecharge payOrder = loggerRechargeService.findByOrderNo(payCallBackDto.getOut_trade_no());
            if (payOrder == null) {
                apiLog.info("BOY无法找到支付订单");
                return "OK";
            }

            // skip orders whose balance change is already recorded
            BallBalanceChange byOrderId = ballBalanceChangeService.findByPlayerOrderId(payOrder.getType() == 1 ? 1 : 11, payOrder.getOrderNo(), payOrder.getPlayerId());
            // An order of type 1 is looked up under change type 1; any other type, for example 2,
            // is looked up under 11.
            if (byOrderId != null) {
                return "OK";
            }

            String key = "player_pay_callback:" + payCallBackDto.getOut_trade_no();
            // An existing key means another notice for this order arrived within the last five
            // seconds, so this one stops here.
            Object o = redisUtil.get(key);
            if (o != null) {
                return "OK";
            }

            // Redis increments atomically, so when two notices both pass the get above, only the
            // one that sees 1 goes on. The expiry lets a retry through once five seconds have
            // passed.
            long incr = redisUtil.incr(key, 1);
            redisUtil.expire(key, 5);
            if (incr > 1) {
                return "OK";
            }

            BallPaymentManagement paymentManagement = paymentManagementService.findById(payOrder.getPayId());

            // Only configs with pay type 37 are handled by this channel; an order placed through
            // any other config is acknowledged and left alone.
            if (paymentManagement.getPayType() != 37) {
                apiLog.info("BOY订单支付与回调不匹配{}", payOrder);
                return "success";
            }

            // 正式回调验证签名
            Map<String, Object> data = new HashMap<>();
            // The callback signature covers exactly these seven notice fields, so the set must
            // match what the channel signs or every notice fails the comparison below.
            data.put("merchant_no", payCallBackDto.getMerchant_no());
            data.put("out_trade_no", payCallBackDto.getOut_trade_no());
            data.put("pay_amount", payCallBackDto.getPay_amount());
            data.put("pay_rate", payCallBackDto.getPay_rate());
            data.put("pay_type", payCallBackDto.getPay_type());
            data.put("pay_way", payCallBackDto.getPay_way());
            data.put("status", payCallBackDto.getStatus());

            String        s1 = SignUtil.sortData(data);
            s1 += "&key=" + paymentManagement.getPaymentKey();
            String        s  = PasswordUtil.genMd5(s1).toUpperCase();

            if (!s.equals(payCallBackDto.getSign())) {
                apiLog.info("BOY支付回调:签名失败", payCallBackDto);
                return "success";
            }

            // The IP list is applied only when it is set and is not the literal text null.
            // contains is a plain substring test, so extInfo only has to appear somewhere inside
            // the stored list.
            if (!StringUtils.isBlank(paymentManagement.getWhiteIp()) && !"null".equals(paymentManagement.getWhiteIp())) {
                if (!paymentManagement.getWhiteIp().contains(payCallBackDto.getExtInfo())) {
                    return "OK";
                }
            }

            // An order already in status 2 or 3 is not credited again.
            if (payOrder.getStatus() == 2 || payOrder.getStatus() == 3) {
                return "OK";
            }
            // pay_amount is used as sent, without PLAYER_MONEY_UNIT scaling, and moneyReal keeps
            // only its whole part; for example, 1234.9 is stored as 1234.
            Double mul = Double.parseDouble(payCallBackDto.getPay_amount());

            // The builder sets only id, status and moneyReal, so the edit writes just those
            // columns.
            BallLoggerRecharge edit = BallLoggerRecharge.builder()
                                                        .id(payOrder.getId())
                                                        .status(2)
                                                        .moneyReal(mul.longValue())
                                                        .build();
            boolean editRes = loggerRechargeService.edit(edit);

            // Settlement happens in onIndSuccess, which receives the double amount and whether the
            // status edit succeeded.
            PlayerServiceImpl.onIndSuccess(payOrder, paymentManagement, mul, edit, editRes, systemConfigService, loggerRechargeService, webSocketManager, apiLog);
            return "OK";
        } catch (Exception e) {
            e.printStackTrace();
            return "fail";
        }
    }

    @Override
    public BaseResponse behalfRequest(BallPayBehalf ballPayBehalf, BallLoggerWithdrawal withdrawal, BallBankCard bankCard) {
        // The payout endpoint is read from the behalf config's serverUrl.
        String url         = ballPayBehalf.getServerUrl();
        String failMessage = null;
        try {
            // LinkedMultiValueMap keeps insertion order, and toSingleValueMap later keeps the
            // first value for each key.
            MultiValueMap<String, Object> payMap = new LinkedMultiValueMap<>();
            // pay_amount is the withdrawal's stored usdtMoney, posted without any scaling.
            payMap.add("pay_amount", withdrawal.getUsdtMoney());
            payMap.add("merchant_no", ballPayBehalf.getMerchantNo());
            payMap.add("notify_url", someConfig.getServerUrl() + ballPayBehalf.getLocalCallback());
            payMap.add("out_trade_no", withdrawal.getOrderNo());
            payMap.add("pay_type", ballPayBehalf.getDocumentType());

            // A card with areaType -1 supplies the bank code from its own city field; any other
            // card, including one with no areaType, needs a bank lookup.
            if (bankCard.getAreaType() != null && bankCard.getAreaType() == -1) {
                payMap.add("bankCode", bankCard.getCity());
                payMap.add("cardNo", bankCard.getCardNumber());
                payMap.add("customerName", bankCard.getCardName());
            } else {
                Long areaId            = ballPayBehalf.getAreaId();
                // The bank is matched by the behalf config's areaId and the card's bank name, and
                // the first match is used.
                List<BallBank> banks   = ballBankService.findByName(areaId, bankCard.getBankName());
                if (banks == null || banks.isEmpty()) {
                    // When no bank matches, the method returns code 103 with message key e31 and
                    // leaves the withdrawal record untouched.
                    return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "e31"));
                }
                BallBank                       bank    = banks.get(0);

                payMap.add("bankCode", bank.getBankCode());
                payMap.add("cardNo", bankCard.getCardNumber());
                payMap.add("customerName", bankCard.getCardName());

            }


            // The signature covers the eight fields above and is computed before sign is added.
            String signStr = SignUtil.sortData(payMap.toSingleValueMap()) + "&key=" + ballPayBehalf.getPaymentKey();
            String s       = PasswordUtil.genMd5(signStr).toUpperCase();

            payMap.add("sign", s);

            apiLog.info("BOY请求代付数据：{},签名:{}", payMap, s);

            String response = HttpUtil.doPost(url, null, JsonUtil.toJson(payMap.toSingleValueMap()));
            apiLog.info("BOY请求代付:{}:{}", response, withdrawal.getOrderNo());

            PayParamBackDtoBoy payCallBackDto = JsonUtil.fromJson(response, PayParamBackDtoBoy.class);

            // On a 200 code, the withdrawal moves to status 5, the reply clears remarkFail, and
            // the record stores this behalf config's id and the request time. behalfCallBack later
            // uses that id to find the config.
            if ("200".equals(payCallBackDto.getCode())) {
                BallLoggerWithdrawal build = BallLoggerWithdrawal.builder()
                                                                 .id(withdrawal.getId())
                                                                 .status(5)
                                                                 .usdtMoney(withdrawal.getUsdtMoney())
                                                                 .usdtRate(withdrawal.getUsdtRate())
                                                                 .remarkFail("")
                                                                 .behalfId(ballPayBehalf.getId())
                                                                 .behalfTime(System.currentTimeMillis())
                                                                 .build();
                loggerWithdrawalService.edit(build);
                return BaseResponse.successWithData(MapUtil.newMap("sucmsg", "e64"));
            }
            // 如果信息有错
            loggerWithdrawalService.edit(BallLoggerWithdrawal.builder()
                                                             .id(withdrawal.getId())
                                                             .remarkFail(String.valueOf(payCallBackDto.getMsg()))
                                                             .build());

            // The returned failure message is the whole reply object's string form, whereas
            // remarkFail above stores only its msg, written as the text null when msg is absent.
            return BaseResponse.failedWithMsg(String.valueOf(payCallBackDto));
        } catch (Exception e) {
            e.printStackTrace();
            // The exception message is saved to remarkFail and also returned inside error[...].
            failMessage = e.getMessage();

            loggerWithdrawalService.edit(BallLoggerWithdrawal.builder().id(withdrawal.getId()).remarkFail(failMessage).build());
        }
        return BaseResponse.failedWithMsg("error[" + failMessage + "]");
    }


    @Override
    public void behalfCallBack(PayCallBackDtoBoy payNotice) {
        apiLog.info("BOY代付回调:{}", payNotice);
        // No reply is sent from this method; an unknown order number simply ends the call.
        BallLoggerWithdrawal withdrawal = loggerWithdrawalService.findByOrderNo(payNotice.getOut_trade_no());
        if (withdrawal == null) {
            return;
        }
        // skip withdrawals whose balance change is already recorded
        BallBalanceChange byOrderId = ballBalanceChangeService.findByPlayerOrderId(12, withdrawal.getOrderNo(), withdrawal.getPlayerId());
        if (byOrderId != null) {
            return;
        }

        BallPayBehalf byId = payBehalfService.findById(withdrawal.getBehalfId());
        // Only behalf configs whose payType2 is 37 are handled here.
        if (byId.getPayType2() != 37) {
            apiLog.info("BOY代付订单支付与回调不匹配{}", withdrawal);
            return;
        }

        // For payouts, the IP list test runs before the signature check, and it compares against
        // extInfo in the same substring way as the deposit callback.
        if (byId != null && !StringUtils.isBlank(byId.getWhiteIp()) && !"null".equals(byId.getWhiteIp())) {
            if (!byId.getWhiteIp().contains(payNotice.getExtInfo())) {
                apiLog.info("BOY代付,请求IP限制:{}", payNotice.getExtInfo());
                return;
            }
        }

        // 正式回调验证签名
        Map<String, Object> data = new HashMap<>();
        // The payout signature covers seven fields: it includes msg and leaves out pay_way.
        data.put("merchant_no", payNotice.getMerchant_no());
        data.put("out_trade_no", payNotice.getOut_trade_no());
        data.put("pay_amount", payNotice.getPay_amount());
        data.put("pay_rate", payNotice.getPay_rate());
        data.put("pay_type", payNotice.getPay_type());
        data.put("status", payNotice.getStatus());
        data.put("msg", payNotice.getMsg());

        String        s1 = SignUtil.sortData(data);
        s1 += "&key=" + byId.getPaymentKey();
        String        s  = PasswordUtil.genMd5(s1).toUpperCase();

        if (!s.equals(payNotice.getSign())) {
            apiLog.info("BOY代付回调:签名失败", payNotice);
            return;
        }

        // The Redis gate works the same way as in payCallBack, but here it comes after the
        // signature check.
        String key = "player_pay_callback:" + payNotice.getOut_trade_no();
        Object o   = redisUtil.get(key);
        if (o != null) {
            return;
        }
        long incr = redisUtil.incr(key, 1);
        redisUtil.expire(key, 5);
        if (incr > 1) {
            return;
        }

        // A withdrawal already in status 4 is not settled twice.
        if (withdrawal.getStatus() == 4) {
            apiLog.info("BOY代付回调:重复回调");
            return;
        }

        // Only id, oker, updatedAt, status and behalfNo are written.
        BallLoggerWithdrawal edit = BallLoggerWithdrawal.builder().id(withdrawal.getId()).build();
        edit.setOker("sys");
        edit.setUpdatedAt(System.currentTimeMillis());
        // Status 1 maps to 4 and status 3 maps to 6. Any other status returns without writing, and
        // the five-second key still lets a later notice through.
        if ("1".equals(payNotice.getStatus())) {
            edit.setStatus(4);
        } else if ("3".equals(payNotice.getStatus())) {
            edit.setStatus(6);
        } else {
            return;
        }

        // behalfNo receives out_trade_no, which is the platform's own withdrawal order number sent
        // in behalfRequest.
        edit.setBehalfNo(payNotice.getOut_trade_no());

        Boolean res = loggerWithdrawalService.edit(edit);

        // Balance settlement runs only when the edit succeeded and the new status is 4; status 6
        // is only recorded.
        if (res && edit.getStatus() == 4) {
            // 提现成功
            BallPlayer player = basePlayerService.findById(withdrawal.getPlayerId());
            BallPayBehalfServiceImpl.onWithdrawalSuccess(withdrawal, player, ballPlayerService, ballBalanceChangeService, bankCardService, basePlayerService, ballPlayerReportService);
        }
    }
}
