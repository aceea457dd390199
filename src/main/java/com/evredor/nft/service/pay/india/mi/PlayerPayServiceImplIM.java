package com.evredor.nft.service.pay.india.mi;

import com.evredor.nft.service.pay.impl.PlayerPayNoticeService;
import com.evredor.nft.service.pay.impl.PlayerPayNoticeService.Notice;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * IM (pay type 13). Notices are signed with the MD5 of the sorted fields and "&key=" + the row's
 * key. A notice's trade_order is the order number and trace_no IM's own; status "1" is paid (for
 * actual_amount), "0" pending, any other failed.
 */
@Service
public class PlayerPayServiceImplIM implements IPlayerPayServiceIM {
    @Autowired
    PlayerPayNoticeService noticeService;

    @Override
    public String payCallBack(ImPayCallback callback) {
        if ("1".equals(callback.getStatus())) {
            noticeService.payNotice(notice(callback), paymentManagement -> signed(callback, paymentManagement.getPaymentKey()));
        }
        return "success";
    }

    @Override
    public void behalfCallBack(ImPayCallback callback) {
        if (callback.getStatus() == null || "0".equals(callback.getStatus())) {
            return;
        }
        noticeService.behalfNotice(notice(callback), "1".equals(callback.getStatus()), payBehalf -> signed(callback, payBehalf.getPaymentKey()));
    }

    private static Notice notice(ImPayCallback callback) {
        return Notice.builder().provider("IM").payTypes(13).safePrefixes("SAIIM")
                .orderNo(callback.getTrade_order()).amount(callback.getActual_amount())
                .behalfNo(callback.getTrace_no()).ip(callback.getExt()).build();
    }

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
