/*
 * Accepts SEVEN-format pay notices for SNAKE and passes paid ones to PlayerPayNoticeService,
 * together with a signature check that uses the key of the row the service supplies. There is no
 * payout path here.
 */
package com.evredor.nft.service.pay.india.snake;

import com.evredor.nft.service.pay.impl.PlayerPayNoticeService;
import com.evredor.nft.service.pay.impl.PlayerPayNoticeService.Notice;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * SNAKE: the pay notice of SEVEN (pay type 24). order_status "PAY_SUCCESS" is paid, for
 * account_amount; notices are signed with the lower-case MD5 of the sorted fields and "&key=" +
 * the row's key.
 */
@Service
public class PlayerPayServiceImpSnake {
    @Autowired
    PlayerPayNoticeService noticeService;

    public String payCallBack(PayCallbackSnake payNotice) {
        // Any status other than "PAY_SUCCESS" is answered "ok" and not processed.
        if ("PAY_SUCCESS".equals(payNotice.getOrder_status())) {
            // No behalfNo is set; this Notice only feeds the pay path.
            Notice notice = Notice.builder().provider("SNAKE").payTypes(24).safePrefixes("SAISN")
                    .orderNo(payNotice.getMerchant_order_id()).amount(payNotice.getAccount_amount())
                    .ip(payNotice.getExt()).build();
            if (!noticeService.payNotice(notice, paymentManagement -> signed(payNotice, paymentManagement.getPaymentKey()))) {
                return "fail";
            }
        }
        return "ok";
    }

    private static boolean signed(PayCallbackSnake payNotice, String key) {
        Map<String, Object> data = new HashMap<>();
        data.put("merchant_id", payNotice.getMerchant_id());
        data.put("app_id", payNotice.getApp_id());
        data.put("system_order_id", payNotice.getSystem_order_id());
        data.put("merchant_order_id", payNotice.getMerchant_order_id());
        data.put("amount", payNotice.getAmount());
        data.put("account_amount", payNotice.getAccount_amount());
        data.put("order_status", payNotice.getOrder_status());
        data.put("msg", payNotice.getMsg());
        data.put("mock", payNotice.getMock());
        // The MD5 is lowered before a case-sensitive equals, so a sign sent in upper case fails
        // the check.
        return PlayerPayNoticeService.md5Sign(data, key).toLowerCase().equals(payNotice.getSign());
    }
}
