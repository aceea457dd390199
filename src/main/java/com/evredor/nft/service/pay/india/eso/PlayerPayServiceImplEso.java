/*
 * Turns ESO notices into the shared Notice and hands the checks and writes to
 * PlayerPayNoticeService. The signature lambda recomputes the MD5 from the notice's data, using
 * the key of whichever payment or payout row the shared steps found.
 */
package com.evredor.nft.service.pay.india.eso;

import com.evredor.nft.service.pay.impl.PlayerPayNoticeService;
import com.evredor.nft.service.pay.impl.PlayerPayNoticeService.Notice;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * ESO (pay type 16), whose envelope TS speaks too. A notice's data holds TS's notice fields and
 * its sign: status "1" is paid, "0" pending, any other failed; signed with the MD5 of the sorted
 * data and "&key=" + the row's key.
 */
@Service
public class PlayerPayServiceImplEso implements IPlayerPayServiceEso {
    @Autowired
    PlayerPayNoticeService noticeService;

    @Override
    public String payCallBack(EsoResponse payNotice) {
        Map<String, String> data = payNotice.getData();
        // Only status "1" goes on to the credit; a missing data map or any other status still
        // answers "true".
        if (data != null && "1".equals(data.get("status"))) {
            if (!noticeService.payNotice(notice(payNotice), paymentManagement -> signed(data, paymentManagement.getPaymentKey()))) {
                return "fail";
            }
        }
        return "true";
    }

    @Override
    public void behalfCallBack(EsoResponse payNotice) {
        Map<String, String> data = payNotice.getData();
        // A missing data map, a missing status or "0" changes nothing; "1" settles the payout and
        // anything else fails it.
        if (data == null || data.get("status") == null || "0".equals(data.get("status"))) {
            return;
        }
        noticeService.behalfNotice(notice(payNotice), "1".equals(data.get("status")), payBehalf -> signed(data, payBehalf.getPaymentKey()));
    }

    private static Notice notice(EsoResponse payNotice) {
        Map<String, String> data = payNotice.getData();
        // mchOrderNo is the order number and ptOrderNo ESO's own; ext is the IP checked against
        // the row's list.
        return Notice.builder().provider("ESO").payTypes(16).safePrefixes("SAESO")
                .orderNo(data.get("mchOrderNo")).amount(data.get("amount"))
                .behalfNo(data.get("ptOrderNo")).ip(payNotice.getExt()).build();
    }

    private static boolean signed(Map<String, String> data, String key) {
        // The data is copied before sign is removed, so the notice's own map stays intact. A
        // notice without sign compares against null and fails.
        Map<String, Object> payMap = new HashMap<>(data);
        Object sign = payMap.remove("sign");
        return PlayerPayNoticeService.md5Sign(payMap, key).equals(sign);
    }
}
