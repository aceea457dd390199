/*
 * Checks HT-format notices for RUP and hands them to PlayerPayNoticeService, which supplies the
 * row whose key the signature check uses. Pay and payout notices share one mapping to Notice and
 * one SHA-512 check.
 */
package com.evredor.nft.service.pay.india.rup;

import com.evredor.nft.service.pay.impl.PlayerPayNoticeService;
import com.evredor.nft.service.pay.impl.PlayerPayNoticeService.Notice;
import com.evredor.nft.utils.cha.SignUtil;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * RUP: the notices of HT (pay type 30). payStatus "1" is paid, "0" still pending; notices are
 * signed with SHA-512 over the sorted fields and "&key=" + the row's key.
 */
@Service
public class PlayerPayServiceRup {
    @Autowired
    PlayerPayNoticeService noticeService;

    /**
     * Only payStatus "1" is processed; other statuses are answered "SUCCESS", and "fail" is
     * returned only when payNotice rejects the notice.
     */
    public String payCallBack(RupPayCallback payNotice) {
        if ("1".equals(payNotice.getPayStatus())) {
            if (!noticeService.payNotice(notice(payNotice), paymentManagement -> signed(payNotice, paymentManagement.getPaymentKey()))) {
                return "fail";
            }
        }
        return "SUCCESS";
    }

    public void behalfCallBack(RupPayCallback payNotice) {
        // Only "0" is dropped; any other status, null included, reaches behalfNotice, marked as a
        // success only for "1".
        if ("0".equals(payNotice.getPayStatus())) {
            return;
        }
        noticeService.behalfNotice(notice(payNotice), "1".equals(payNotice.getPayStatus()), payBehalf -> signed(payNotice, payBehalf.getPaymentKey()));
    }

    private static Notice notice(RupPayCallback payNotice) {
        // mchOrderId becomes the order number and HT's orderNo the payout number; the notice's
        // amount is handed on as sent.
        return Notice.builder().provider("RUP").payTypes(30).safePrefixes("SARUP")
                .orderNo(payNotice.getMchOrderId()).amount(payNotice.getAmount())
                .behalfNo(payNotice.getOrderNo()).ip(payNotice.getExt()).build();
    }

    /**
     * Six fields form the sign base, and sign and ext are left out. sortData orders them, the key
     * is appended before hashing, and the hex is compared ignoring case.
     */
    private static boolean signed(RupPayCallback payNotice, String key) {
        Map<String, Object> map = new HashMap<>();
        map.put("mchNo", payNotice.getMchNo());
        map.put("mchOrderId", payNotice.getMchOrderId());
        map.put("amount", payNotice.getAmount());
        map.put("orderDate", payNotice.getOrderDate());
        map.put("payStatus", payNotice.getPayStatus());
        map.put("orderNo", payNotice.getOrderNo());
        return SignUtil.sha512(SignUtil.sortData(map) + "&key=" + key).equalsIgnoreCase(payNotice.getSign());
    }
}
