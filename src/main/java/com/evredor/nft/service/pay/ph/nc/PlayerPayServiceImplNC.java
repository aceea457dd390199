/*
 * Handles NC deposit and payout notices by turning each into a Notice descriptor and passing it to
 * PlayerPayNoticeService together with a signature check. The check is passed as a function of a
 * payment row, so the key used is the paymentKey of whichever row noticeService supplies. The same
 * signed helper serves pay rows and payout rows.
 */
package com.evredor.nft.service.pay.ph.nc;

import com.evredor.nft.service.pay.impl.PlayerPayNoticeService;
import com.evredor.nft.service.pay.impl.PlayerPayNoticeService.Notice;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * NC: the notices of HA (pay type 33). Status 1 is paid, 2 failed; notices are signed with the
 * lower-case MD5 of the sorted fields and "&key=" + the row's key.
 */
@Service
public class PlayerPayServiceImplNC {
    @Autowired
    PlayerPayNoticeService noticeService;

    public String payCallBack(NcPayCallback payNotice) {
        // Only status 1 reaches noticeService; any other status, null included, is answered
        // "success" and nothing is booked.
        if (Integer.valueOf(1).equals(payNotice.getStatus())) {
            if (!noticeService.payNotice(notice(payNotice), paymentManagement -> signed(payNotice, paymentManagement.getPaymentKey()))) {
                return "fail";
            }
        }
        return "success";
    }

    public void behalfCallBack(NcPayCallback payNotice) {
        Integer status = payNotice.getStatus();
        // The null test comes first so the unboxing in the comparisons never runs on null;
        // statuses other than 1 and 2 are dropped without a reply.
        if (status == null || (status != 1 && status != 2)) {
            return;
        }
        noticeService.behalfNotice(notice(payNotice), status == 1, payBehalf -> signed(payNotice, payBehalf.getPaymentKey()));
    }

    private static Notice notice(NcPayCallback payNotice) {
        // One descriptor serves both notice kinds: merchantOrderId is the order, orderNo goes in
        // as behalfNo, and ext carries the IP.
        return Notice.builder().provider("NC").payTypes(33).safePrefixes("SANC")
                .orderNo(payNotice.getMerchantOrderId()).amount(payNotice.getAmount())
                .behalfNo(payNotice.getOrderNo()).ip(payNotice.getExt()).build();
    }

    private static boolean signed(NcPayCallback payNotice, String key) {
        Map<String, Object> map = new HashMap<>();
        map.put("appId", payNotice.getAppId());
        map.put("merchantOrderId", payNotice.getMerchantOrderId());
        map.put("orderNo", payNotice.getOrderNo());
        map.put("amount", payNotice.getAmount());
        map.put("status", payNotice.getStatus());
        // The computed sign is lower-cased and then compared case-sensitively, so a notice
        // carrying an upper-case sign fails the check.
        return PlayerPayNoticeService.md5Sign(map, key).toLowerCase().equals(payNotice.getSign());
    }
}
