/*
 * Connects GLOBAL to the shared order steps. getPayUrl and getPayUrlSafe hand
 * PlayerPayNoticeService a lambda that posts the deposit request. behalfRequest hands it a lambda
 * that posts the payout and turns the reply into a BehalfAnswer. The notice handlers build a
 * Notice and a signature check, and PlayerPayNoticeService does the lookups, locking and writes.
 * requestPayUrl answers "" on any failure, which the shared steps treat as no URL.
 */
package com.evredor.nft.service.pay.india.global;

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
 * GLOBAL (pay types 15 and 26, one for each of its callback paths). Requests and notices are
 * signed with the MD5 of the sorted fields and "&key=" + the row's key. A notice's tran_flow is the
 * order number and pay_serial_no GLOBAL's own; status "1" is paid, "0" pending, any other failed.
 * A request is answered with a GlobalPayResponse whose code 0 accepts it; an order's answer
 * carries the pay URL as pay_url, a payout's GLOBAL's number as pay_serial_no.
 */
@Service
public class PlayerPayServiceImplGlobal implements IPlayerPayServiceGlobal {
    /**
     * The same logger name as PlayerPayNoticeService, so GLOBAL's requests log alongside the
     * shared steps.
     */
    private Logger apiLog = LoggerFactory.getLogger("API_LOG");
    @Autowired
    PlayerPayNoticeService noticeService;
    @Autowired
    SomeConfig someConfig;

    @Override
    public BaseResponse getPayUrl(BallPlayer player, Double amount, String paymentManagementNo, BallPaymentManagement paymentManagement) {
        // The shared step supplies the order number and a truncated amount; the lambda adds the
        // payment row and the player.
        return noticeService.payUrl(player, amount, paymentManagementNo, paymentManagement, param -> requestPayUrl(paymentManagement, param, player));
    }

    @Override
    public BaseResponse getPayUrlSafe(BallPlayer player, Double amount, String paymentManagementNo, BallPaymentManagement paymentManagement) {
        return noticeService.payUrlSafe(player, amount, paymentManagementNo, paymentManagement, param -> requestPayUrl(paymentManagement, param, player));
    }

    @Override
    public String requestPayUrl(BallPaymentManagement paymentManagement, PayParamDtoTnz payParam, BallPlayer player) {
        try {
            Map<String, Object> payMap = new HashMap<>();
            payMap.put("mer_no", paymentManagement.getMerchantNo());
            payMap.put("tran_flow", payParam.getOrderNo());
            // The amount arrives as the whole-number string payUrl built and is passed through
            // BigDecimalUtil.format2 before sending.
            payMap.put("amount", BigDecimalUtil.format2(Double.parseDouble(payParam.getAmount())));
            payMap.put("pay_code", paymentManagement.getPaymentCode());
            // The callback path comes from the payment row and is appended to the server's own
            // URL.
            payMap.put("notify_url", someConfig.getServerUrl() + paymentManagement.getUstdCallback());
            // md5Sign runs before put, so sign is not part of the fields it signs.
            payMap.put("sign", PlayerPayNoticeService.md5Sign(payMap, paymentManagement.getPaymentKey()));
            apiLog.info("GLOBAL请求支付数据：{}", payMap);
            String data = HttpUtil.doPost(paymentManagement.getUstdServer(), null, JsonUtil.toJson(payMap));
            apiLog.info("GLOBAL请求支付地址:{}", data);
            GlobalPayResponse response = JsonUtil.fromJson(data, GlobalPayResponse.class);
            // Only code 0 together with a non-blank pay_url counts; any other reply, and any
            // exception from the post or parse, ends in "".
            if (response.getCode() == 0 && !StringUtils.isBlank(response.getPay_url())) {
                return response.getPay_url();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public String payCallBack(GlobalPayCallback globalPayCallback) {
        // Statuses other than "1" are answered "success" without any lookup.
        if ("1".equals(globalPayCallback.getStatus())) {
            if (!noticeService.payNotice(notice(globalPayCallback), paymentManagement -> signed(globalPayCallback, paymentManagement.getPaymentKey()))) {
                return "fail";
            }
        }
        return "success";
    }

    @Override
    public BaseResponse behalfRequest(BallPayBehalf ballPayBehalf, BallLoggerWithdrawal item, BallBankCard card, Map<String, Object> configMap, int passageId) {
        return noticeService.behalfRequest(ballPayBehalf, item, configMap, () -> {
            Map<String, Object> payMap = new HashMap<>();
            payMap.put("mer_no", ballPayBehalf.getMerchantNo());
            payMap.put("tran_flow", item.getOrderNo());
            // usdtMoney is divided by PLAYER_MONEY_UNIT, the reverse of the scaling payNotice
            // applies to credited deposits.
            payMap.put("amount", BigDecimalUtil.format2(BigDecimalUtil.div(item.getUsdtMoney(), BigDecimalUtil.PLAYER_MONEY_UNIT)));
            // passage_id is whatever the caller passes; this class does not choose it.
            payMap.put("passage_id", passageId);
            payMap.put("acc_no", card.getCardNumber());
            payMap.put("acc_name", card.getCardName());
            payMap.put("bank_code", card.getBackEncoding());
            // The payout's callback path comes from the payout row's localCallback.
            payMap.put("notify_url", someConfig.getServerUrl() + ballPayBehalf.getLocalCallback());
            // As with deposits, the sign is computed before it is added to the map.
            payMap.put("sign", PlayerPayNoticeService.md5Sign(payMap, ballPayBehalf.getPaymentKey()));
            apiLog.info("GLOBAL请求代付数据：{}", payMap);
            String data = HttpUtil.doPost(ballPayBehalf.getServerUrl(), null, JsonUtil.toJson(payMap));
            apiLog.info("GLOBAL请求代付:{}:{}", data, item.getOrderNo());
            // The raw reply is kept in configMap before parsing; if parsing throws, the shared
            // error path overwrites it with the exception's message.
            configMap.put("res", data);
            GlobalPayResponse response = JsonUtil.fromJson(data, GlobalPayResponse.class);
            if (response.getCode() == 0) {
                return BehalfAnswer.accepted(response.getPay_serial_no());
            }
            // A blank msg is recorded as "no msg" on the withdrawal, while the caller is answered
            // with msg as it came, possibly null.
            return BehalfAnswer.refused(StringUtils.isBlank(response.getMsg()) ? "no msg" : response.getMsg(), response.getMsg());
        });
    }

    @Override
    public void behalfCallBack(GlobalPayCallback param) {
        // A missing status or "0" changes nothing; "1" settles the payout and any other value
        // fails it.
        if (param.getStatus() == null || "0".equals(param.getStatus())) {
            return;
        }
        noticeService.behalfNotice(notice(param), "1".equals(param.getStatus()), payBehalf -> signed(param, payBehalf.getPaymentKey()));
    }

    private static Notice notice(GlobalPayCallback param) {
        // Both pay types and both safe-box prefixes are accepted, so notices from either callback
        // path pass the same checks.
        return Notice.builder().provider("GLOBAL").payTypes(15, 26).safePrefixes("SAGOL", "SAPHG")
                .orderNo(param.getTran_flow()).amount(param.getAmount())
                .behalfNo(param.getPay_serial_no()).ip(param.getExt()).build();
    }

    /**
     * The signed string is rebuilt from the named response fields only; sign and ext are left out.
     * A null sign fails, and the comparison ignores letter case.
     */
    private static boolean signed(GlobalPayCallback param, String key) {
        Map<String, Object> map = new HashMap<>();
        map.put("code", param.getCode());
        map.put("msg", param.getMsg());
        map.put("status", param.getStatus());
        map.put("tran_flow", param.getTran_flow());
        map.put("pay_serial_no", param.getPay_serial_no());
        map.put("sys_time", param.getSys_time());
        map.put("amount", param.getAmount());
        map.put("yul1", param.getYul1());
        map.put("yul3", param.getYul3());
        map.put("yul4", param.getYul4());
        map.put("yul5", param.getYul5());
        return PlayerPayNoticeService.md5Sign(map, key).equalsIgnoreCase(param.getSign());
    }
}
