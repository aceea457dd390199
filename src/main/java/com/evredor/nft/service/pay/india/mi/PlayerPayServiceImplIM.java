/*
 * Builds and signs IM pay and payout requests and checks IM's notices, and leaves order lookup and
 * payout bookkeeping to PlayerPayNoticeService. Each entry point hands the service a step:
 * requestPayUrl fetches a pay link, a lambda in behalfRequest posts the payout, and signed checks
 * a notice. The service calls signed with the payment or payout row whose key it should use.
 * notice maps one IM callback into the service's Notice, and the pay and payout paths both use it.
 * The only state is the injected service, the config and the API_LOG logger.
 */
package com.evredor.nft.service.pay.india.mi;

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
 * IM (pay type 13). Requests and notices are signed with the MD5 of the sorted fields and
 * "&key=" + the row's key. A notice's trade_order is the order number and trace_no IM's own;
 * status "1" is paid (for actual_amount), "0" pending, any other failed. A request is answered
 * with an ImPayResponse whose code 0 accepts it; its data carries an order's pay URL as pay_url,
 * a payout's IM number as trace_no.
 */
@Service
public class PlayerPayServiceImplIM implements IPlayerPayServiceIM {
    /**
     * The shared "API_LOG" logger records each signed request map and each raw reply.
     */
    private Logger apiLog = LoggerFactory.getLogger("API_LOG");
    @Autowired
    PlayerPayNoticeService noticeService;
    @Autowired
    SomeConfig someConfig;

    @Override
    public BaseResponse getPayUrl(BallPlayer player, Double money, String ip, BallPaymentManagement payment) {
        // Hands the order flow to noticeService with requestPayUrl as the step that fetches the
        // link; ip is forwarded unchanged.
        return noticeService.payUrl(player, money, ip, payment, param -> requestPayUrl(payment, param, player));
    }

    @Override
    public BaseResponse getPayUrlSafe(BallPlayer player, Double money, String ip, BallPaymentManagement payment) {
        // Same hand-off as getPayUrl, but through payUrlSafe.
        return noticeService.payUrlSafe(player, money, ip, payment, param -> requestPayUrl(payment, param, player));
    }

    @Override
    public String requestPayUrl(BallPaymentManagement paymentManagement, PayParamDtoTnz paramDtoTnz, BallPlayer loginplayer) {
        // Any failure from here on lands in the catch and yields the empty string, the value that
        // means no URL. This covers a failed post, a reply that is not JSON, and a reply without
        // code or data.
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("mch_id", paymentManagement.getMerchantNo());
            map.put("trade_order", paramDtoTnz.getOrderNo());
            // The amount arrives as a string; parseDouble throws on a non-number, which also ends
            // in the empty string.
            map.put("requested_amount", BigDecimalUtil.format2(Double.parseDouble(paramDtoTnz.getAmount())));
            map.put("pay_type", paymentManagement.getPaymentCode());
            // The callback path stored on the payment row is appended to the configured server URL
            // to form the address for the pay notice.
            map.put("notify_url", someConfig.getServerUrl() + paymentManagement.getUstdCallback());
            // The sign goes in last, because md5Sign runs over the map as it stands. Every field
            // IM checks must already be in it, and the sign itself must not be.
            map.put("sign", PlayerPayNoticeService.md5Sign(map, paymentManagement.getPaymentKey()));
            apiLog.info("IM请求支付数据：{}", map);
            String data = HttpUtil.doPost(paymentManagement.getUstdServer(), null, JsonUtil.toJson(map));
            apiLog.info("IM请求支付地址:{}", data);
            ImPayResponse response = JsonUtil.fromJson(data, ImPayResponse.class);
            // Both a code of 0 and a non-blank pay_url are needed; an accepted reply with an empty
            // link still returns "".
            if (response.getCode() == 0 && !StringUtils.isBlank(response.getData().get("pay_url"))) {
                return response.getData().get("pay_url");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public String payCallBack(ImPayCallback callback) {
        // Only status "1" is processed; "0" or any other status is answered "success" without
        // touching the order.
        if ("1".equals(callback.getStatus())) {
            // payNotice gets the sign check to run with the key of the row it picks; a false
            // result turns the reply into "fail".
            if (!noticeService.payNotice(notice(callback), paymentManagement -> signed(callback, paymentManagement.getPaymentKey()))) {
                return "fail";
            }
        }
        return "success";
    }

    @Override
    public BaseResponse behalfRequest(BallPayBehalf payBehalf, BallLoggerWithdrawal loggerWithdrawal, BallBankCard ballBankCard, Map<String, Object> paramMap, int isNotify) {
        // noticeService drives the payout; this lambda only builds, signs and posts the request
        // and turns IM's reply into a BehalfAnswer.
        return noticeService.behalfRequest(payBehalf, loggerWithdrawal, paramMap, () -> {
            Map<String, Object> map = new HashMap<>();
            map.put("mch_id", payBehalf.getMerchantNo());
            map.put("trade_order", loggerWithdrawal.getOrderNo());
            // usdtMoney is divided by PLAYER_MONEY_UNIT before format2, so IM is sent the
            // quotient, not the stored figure.
            map.put("requested_amount", BigDecimalUtil.format2(BigDecimalUtil.div(loggerWithdrawal.getUsdtMoney(), BigDecimalUtil.PLAYER_MONEY_UNIT)));
            map.put("account_no", ballBankCard.getCardNumber());
            map.put("account_name", ballBankCard.getCardName());
            // The card's getBackEncoding value is sent as the IFSC code.
            map.put("ifsc", ballBankCard.getBackEncoding());
            // notify_url is sent only when isNotify is 1; otherwise it is missing from both the
            // body and the signed fields.
            if (isNotify == 1) {
                map.put("notify_url", someConfig.getServerUrl() + payBehalf.getLocalCallback());
            }
            map.put("sign", PlayerPayNoticeService.md5Sign(map, payBehalf.getPaymentKey()));
            apiLog.info("IM请求代付数据：{}", map);
            String data = HttpUtil.doPost(payBehalf.getServerUrl(), null, JsonUtil.toJson(map));
            apiLog.info("IM请求代付:{}:{}", data, loggerWithdrawal.getOrderNo());
            // The raw reply goes into paramMap before parsing, so the caller keeps it even when
            // parsing then throws.
            paramMap.put("res", data);
            ImPayResponse response = JsonUtil.fromJson(data, ImPayResponse.class);
            // On acceptance, data's trace_no is handed on as the payout number; it is null if IM
            // leaves it out.
            if (response.getCode() == 0) {
                return BehalfAnswer.accepted(response.getData().get("trace_no"));
            }
            // A refusal's first text is en_message, or "no msg" when that is blank. Its second is
            // the raw en_message, which may be null.
            return BehalfAnswer.refused(StringUtils.isBlank(response.getEn_message()) ? "no msg" : response.getEn_message(), response.getEn_message());
        });
    }

    @Override
    public void behalfCallBack(ImPayCallback callback) {
        // A null or "0" status is pending and dropped. For example, "1" reaches behalfNotice as a
        // success and "2" reaches it as a failure.
        if (callback.getStatus() == null || "0".equals(callback.getStatus())) {
            return;
        }
        // The success flag is worked out here; behalfNotice gets the sign check to run with the
        // payout row's key.
        noticeService.behalfNotice(notice(callback), "1".equals(callback.getStatus()), payBehalf -> signed(callback, payBehalf.getPaymentKey()));
    }

    /**
     * Used by both payNotice and behalfNotice; the amount taken is actual_amount, not
     * requested_amount.
     */
    private static Notice notice(ImPayCallback callback) {
        return Notice.builder().provider("IM").payTypes(13).safePrefixes("SAIIM")
                .orderNo(callback.getTrade_order()).amount(callback.getActual_amount())
                .behalfNo(callback.getTrace_no()).ip(callback.getExt()).build();
    }

    /**
     * Rebuilds the signed fields from the notice: all nine names must match IM's, and sign and ext
     * stay out. The comparison ignores case, so either hex case passes.
     */
    private static boolean signed(ImPayCallback callback, String key) {
        Map<String, Object> map = new HashMap<>();
        map.put("actual_amount", callback.getActual_amount());
        map.put("mch_id", callback.getMch_id());
        map.put("payment_time", callback.getPayment_time());
        map.put("requested_amount", callback.getRequested_amount());
        map.put("status", callback.getStatus());
        map.put("trace_no", callback.getTrace_no());
        map.put("trade_order", callback.getTrade_order());
        map.put("poundage", callback.getPoundage());
        map.put("withdrawal_time", callback.getWithdrawal_time());
        return PlayerPayNoticeService.md5Sign(map, key).equalsIgnoreCase(callback.getSign());
    }
}
