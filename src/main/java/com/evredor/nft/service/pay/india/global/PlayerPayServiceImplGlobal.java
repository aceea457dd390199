package com.evredor.nft.service.pay.india.global;

import com.evredor.nft.service.pay.impl.PlayerPayNoticeService;
import com.evredor.nft.service.pay.impl.PlayerPayNoticeService.Notice;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * GLOBAL (pay types 15 and 26, one for each of its callback paths). Notices are signed with the
 * MD5 of the sorted fields and "&key=" + the row's key. A notice's tran_flow is the order number
 * and pay_serial_no GLOBAL's own; status "1" is paid, "0" pending, any other failed.
 */
@Service
public class PlayerPayServiceImplGlobal implements IPlayerPayServiceGlobal {
    @Autowired
    PlayerPayNoticeService noticeService;

    @Override
    public String payCallBack(GlobalPayCallback globalPayCallback) {
        if ("1".equals(globalPayCallback.getStatus())) {
            noticeService.payNotice(notice(globalPayCallback), paymentManagement -> signed(globalPayCallback, paymentManagement.getPaymentKey()));
        }
        return "success";
    }

    @Override
    public void behalfCallBack(GlobalPayCallback param) {
        if (param.getStatus() == null || "0".equals(param.getStatus())) {
            return;
        }
        noticeService.behalfNotice(notice(param), "1".equals(param.getStatus()), payBehalf -> signed(param, payBehalf.getPaymentKey()));
    }

    private static Notice notice(GlobalPayCallback param) {
        return Notice.builder().provider("GLOBAL").payTypes(15, 26).safePrefixes("SAGOL", "SAPHG")
                .orderNo(param.getTran_flow()).amount(param.getAmount())
                .behalfNo(param.getPay_serial_no()).ip(param.getExt()).build();
    }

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
