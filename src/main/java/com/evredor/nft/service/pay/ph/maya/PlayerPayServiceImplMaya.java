package com.evredor.nft.service.pay.ph.maya;

import com.evredor.nft.service.pay.impl.PlayerPayNoticeService;
import com.evredor.nft.service.pay.impl.PlayerPayNoticeService.Notice;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * MAYA: the notices of MGM (pay type 19). status_code 100 is paid; on a payout
 * notice codes up to 3 are still pending and any other code failed. Notices are signed with the
 * MD5 of the sorted fields and "&key=" + the row's key.
 */
@Service
public class PlayerPayServiceImplMaya implements IPlayerPayServiceMaya {
    @Autowired
    PlayerPayNoticeService noticeService;

    @Override
    public String payCallBack(PayCallbackMaya payParam) {
        if (Integer.valueOf(100).equals(payParam.getStatus_code())) {
            noticeService.payNotice(notice(payParam), paymentManagement -> signed(payParam, paymentManagement.getPaymentKey()));
        }
        return "SUCCESS";
    }

    @Override
    public void behalfCallBack(PayCallbackMaya payParam) {
        if (payParam.getStatus_code() == null || payParam.getStatus_code() <= 3) {
            return;
        }
        noticeService.behalfNotice(notice(payParam), payParam.getStatus_code() == 100, payBehalf -> signed(payParam, payBehalf.getPaymentKey()));
    }

    private static Notice notice(PayCallbackMaya payParam) {
        return Notice.builder().provider("MAYA").payTypes(19).safePrefixes("SAMAY")
                .orderNo(payParam.getOrder_id()).amount(payParam.getAmount())
                .behalfNo(payParam.getPayment_id()).ip(payParam.getExtInfo()).build();
    }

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
