/*
 * Builds and signs MAYA pay and payout requests in pesos and checks MAYA's notices, which arrive
 * in MGM's format. Order lookup and payout bookkeeping belong to PlayerPayNoticeService. getPayUrl
 * and getPayUrlSafe give the service requestPayUrl as the fetch step, and behalfRequest gives it a
 * lambda that posts the payout and reads the reply. Both notice handlers give it signed to run
 * with the key of the row it picks, and notice turns one callback into the Notice used on both
 * paths.
 */
package com.evredor.nft.service.pay.ph.maya;

import com.evredor.nft.bean.dao.BallBankCard;
import com.evredor.nft.bean.dao.BallLoggerWithdrawal;
import com.evredor.nft.bean.dao.BallPayBehalf;
import com.evredor.nft.bean.dao.BallPaymentManagement;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dto.api.PayParamDtoTnz;
import com.evredor.nft.bean.dto.resp.BaseResponse;
import com.evredor.nft.config.SomeConfig;
import com.evredor.nft.service.pay.impl.PlayerPayNoticeService;
import com.evredor.nft.service.pay.impl.PlayerPayNoticeService.BehalfAnswer;
import com.evredor.nft.service.pay.impl.PlayerPayNoticeService.Notice;
import com.evredor.nft.service.pay.ph.mgm.ResponseBehalfMgm;
import com.evredor.nft.service.pay.ph.mgm.ResponseMgm;
import com.evredor.nft.utils.BigDecimalUtil;
import com.evredor.nft.utils.HttpUtil;
import com.evredor.nft.utils.JsonUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * MAYA: the notices of MGM (pay type 19). status_code 100 is paid; on a payout
 * notice codes up to 3 are still pending and any other code failed. Requests and notices are
 * signed with the MD5 of the sorted fields and "&key=" + the row's key. A request is answered as
 * MGM's (ResponseMgm, ResponseBehalfMgm): state "ok" accepts it, an order's data holds the pay URL
 * as redirect_url.
 */
@Service
public class PlayerPayServiceImplMaya implements IPlayerPayServiceMaya {
    /**
     * The shared "API_LOG" logger records each signed request and each raw reply.
     */
    private Logger apiLog = LoggerFactory.getLogger("API_LOG");
    @Autowired
    PlayerPayNoticeService noticeService;
    @Autowired
    SomeConfig someConfig;

    @Override
    public BaseResponse getPayUrl(BallPlayer player, Double totalAmount, String orderNo, BallPaymentManagement payConfig) {
        // Hands the order flow to noticeService with requestPayUrl as the link fetch; orderNo is
        // forwarded unchanged.
        return noticeService.payUrl(player, totalAmount, orderNo, payConfig, param -> requestPayUrl(payConfig, param));
    }

    @Override
    public BaseResponse getPayUrlSafe(BallPlayer player, Double totalAmount, String orderNo, BallPaymentManagement payConfig) {
        // Same as getPayUrl, but through payUrlSafe.
        return noticeService.payUrlSafe(player, totalAmount, orderNo, payConfig, param -> requestPayUrl(payConfig, param));
    }

    @Override
    public String requestPayUrl(BallPaymentManagement paymentManagement, PayParamDtoTnz payParamDtoTnz) {
        // Any exception falls to the catch and returns the empty string that means no link. This
        // covers a failed post, an unparsable reply and missing data.
        try {
            Map<String, Object> payMap = new HashMap<>();
            payMap.put("merchant_no", paymentManagement.getMerchantNo());
            // Currency is fixed to PHP for both pay and payout requests.
            payMap.put("currency", "PHP");
            payMap.put("payment_method_id", paymentManagement.getPaymentCode());
            payMap.put("order_id", payParamDtoTnz.getOrderNo());
            payMap.put("amount", BigDecimalUtil.format2(Double.parseDouble(payParamDtoTnz.getAmount())));
            payMap.put("notification_url", someConfig.getServerUrl() + paymentManagement.getUstdCallback());
            // The millisecond timestamp is one of the signed fields, so it must be set before the
            // signature is computed.
            payMap.put("timestamp", System.currentTimeMillis());
            // The signature is added last so it is not part of its own base.
            payMap.put("signature", PlayerPayNoticeService.md5Sign(payMap, paymentManagement.getPaymentKey()));
            apiLog.info("MAYA请求支付数据：{}", payMap);
            String data = HttpUtil.doPost(paymentManagement.getUstdServer(), null, JsonUtil.toJson(payMap));
            apiLog.info("MAYA请求支付地址:{}", data);
            ResponseMgm response = JsonUtil.fromJson(data, ResponseMgm.class);
            // state must be exactly lower-case "ok" here and redirect_url non-blank; otherwise the
            // result is "".
            if ("ok".equals(response.getState()) && !StringUtils.isBlank(response.getData().get("redirect_url"))) {
                return response.getData().get("redirect_url");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public String payCallBack(PayCallbackMaya payParam) {
        // Integer.valueOf(100).equals keeps a null status_code from unboxing. Only 100 is
        // processed, and everything else is answered "SUCCESS".
        if (Integer.valueOf(100).equals(payParam.getStatus_code())) {
            if (!noticeService.payNotice(notice(payParam), paymentManagement -> signed(payParam, paymentManagement.getPaymentKey()))) {
                return "fail";
            }
        }
        return "SUCCESS";
    }

    @Override
    public BaseResponse behalfRequest(BallPayBehalf ballPayBehalf, BallLoggerWithdrawal ballLoggerWithdrawal, BallBankCard player, Map<String, Object> bankCode) {
        // noticeService runs the payout; the lambda builds, signs and posts the request and turns
        // MAYA's reply into a BehalfAnswer.
        return noticeService.behalfRequest(ballPayBehalf, ballLoggerWithdrawal, bankCode, () -> {
            Map<String, Object> payMap = new HashMap<>();
            payMap.put("merchant_no", ballPayBehalf.getMerchantNo());
            payMap.put("currency", "PHP");
            payMap.put("order_id", ballLoggerWithdrawal.getOrderNo());
            // usdtMoney is divided by PLAYER_MONEY_UNIT and formatted with format2 before sending.
            payMap.put("amount", BigDecimalUtil.format2(BigDecimalUtil.div(ballLoggerWithdrawal.getUsdtMoney(), BigDecimalUtil.PLAYER_MONEY_UNIT)));
            // The bank card passed as player supplies the account holder's name and number.
            payMap.put("name", player.getCardName());
            payMap.put("account", player.getCardNumber());
            payMap.put("notification_url", someConfig.getServerUrl() + ballPayBehalf.getLocalCallback());
            payMap.put("timestamp", System.currentTimeMillis());
            payMap.put("signature", PlayerPayNoticeService.md5Sign(payMap, ballPayBehalf.getPaymentKey()));
            apiLog.info("MAYA请求代付数据：{}", payMap);
            String response = HttpUtil.doPost(ballPayBehalf.getServerUrl(), null, JsonUtil.toJson(payMap));
            apiLog.info("MAYA请求代付:{}:{}", response, ballLoggerWithdrawal.getOrderNo());
            // The raw reply is stored in bankCode under "res" before parsing, so the caller keeps
            // it even if parsing throws.
            bankCode.put("res", response);
            ResponseBehalfMgm payCallBackDto = JsonUtil.fromJson(response, ResponseBehalfMgm.class);
            // Here state is compared ignoring case, so "OK" also accepts. No payout number is read
            // from the reply; the notice's payment_id supplies it instead.
            if ("ok".equalsIgnoreCase(payCallBackDto.getState())) {
                return BehalfAnswer.accepted(null);
            }
            // String.valueOf turns a null msg into "null"; the second text is the parsed reply's
            // string form.
            return BehalfAnswer.refused(String.valueOf(payCallBackDto.getMsg()), String.valueOf(payCallBackDto));
        });
    }

    @Override
    public void behalfCallBack(PayCallbackMaya payParam) {
        // A null code or any code up to 3 is pending and dropped. For example, 2 returns here, 100
        // is reported as a success and 101 as a failure.
        if (payParam.getStatus_code() == null || payParam.getStatus_code() <= 3) {
            return;
        }
        // status_code is non-null past the check, so == 100 unboxes without error.
        noticeService.behalfNotice(notice(payParam), payParam.getStatus_code() == 100, payBehalf -> signed(payParam, payBehalf.getPaymentKey()));
    }

    private static Notice notice(PayCallbackMaya payParam) {
        // Used by both notice paths: order_id is the order, amount the amount handed on,
        // payment_id the payout number and extInfo the sender's IP.
        return Notice.builder().provider("MAYA").payTypes(19).safePrefixes("SAMAY")
                .orderNo(payParam.getOrder_id()).amount(payParam.getAmount())
                .behalfNo(payParam.getPayment_id()).ip(payParam.getExtInfo()).build();
    }

    /**
     * Nine fields form the base, and signature and extInfo are left out; the comparison ignores
     * hex case. status_code goes in as an Integer, so md5Sign receives a number, not text.
     */
    private static boolean signed(PayCallbackMaya payParam, String key) {
        Map<String, Object> payMap = new HashMap<>();
        payMap.put("currency", payParam.getCurrency());
        payMap.put("order_id", payParam.getOrder_id());
        payMap.put("payment_id", payParam.getPayment_id());
        payMap.put("amount", payParam.getAmount());
        payMap.put("timestamp", payParam.getTimestamp());
        payMap.put("extend", payParam.getExtend());
        payMap.put("status", payParam.getStatus());
        payMap.put("status_code", payParam.getStatus_code());
        payMap.put("status_detail", payParam.getStatus_detail());
        return PlayerPayNoticeService.md5Sign(payMap, key).equalsIgnoreCase(payParam.getSignature());
    }
}
