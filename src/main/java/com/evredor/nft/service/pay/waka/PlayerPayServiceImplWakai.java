/*
 * Handles WAKA deposit and payout notices. Each handler collects the signed fields into a map and
 * builds a Notice descriptor, then passes both to PlayerPayNoticeService with a check that reads
 * the key from whichever row the service supplies. The map is built before the call so the lambda
 * can capture it. sign and extInfo stay out of the map because they are not part of the signed
 * text.
 */
package com.evredor.nft.service.pay.waka;

import com.evredor.nft.service.pay.impl.PlayerPayNoticeService;
import com.evredor.nft.service.pay.impl.PlayerPayNoticeService.Notice;
import com.evredor.nft.utils.PasswordUtil;
import com.evredor.nft.utils.cha.SignUtil;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * WAKA: the notices of PN, whose messages these are (pay types 5, 8, 22 and
 * 23, one for each of its callback paths). A pay notice with status "success" is paid, for
 * order_realityamount; a payout notice's result "waiting" is pending, "success" paid, any other
 * failed. Notices are signed with the MD5 of the sorted fields followed by the row's key.
 */
@Service
public class PlayerPayServiceImplWakai implements IPlayerPayServiceWakai {
    @Autowired
    PlayerPayNoticeService noticeService;

    @Override
    public String payCallBack(PayCallBackDtoWaka payNotice) {
        // Statuses other than "success", null included, skip noticeService and are answered "OK".
        if ("success".equals(payNotice.getStatus())) {
            // Only these eight fields enter the signature; adding or dropping one changes the
            // signed text, and every notice would then fail the check.
            Map<String, Object> data = new HashMap<>();
            data.put("mer_no", payNotice.getMer_no());
            data.put("order_no", payNotice.getOrder_no());
            data.put("paytypecode", payNotice.getPaytypecode());
            data.put("order_amount", payNotice.getOrder_amount());
            data.put("order_realityamount", payNotice.getOrder_realityamount());
            data.put("status", payNotice.getStatus());
            data.put("sys_no", payNotice.getSys_no());
            data.put("fee", payNotice.getFee());
            // The booked amount is order_realityamount, not order_amount, and sys_no travels as
            // behalfNo.
            if (!noticeService.payNotice(notice(payNotice.getOrder_no(), payNotice.getOrder_realityamount(), payNotice.getSys_no(), payNotice.getExtInfo()),
                    paymentManagement -> signed(data, paymentManagement.getPaymentKey(), payNotice.getSign()))) {
                return "fail";
            }
        }
        return "OK";
    }

    @Override
    public void behalfCallBack(BehalfCallBackDtoWaka payNotice) {
        // A null result is not "waiting", so it goes on and is booked as not paid.
        if ("waiting".equals(payNotice.getResult())) {
            return;
        }
        // The payout map has currency and result in place of the pay notice's paytypecode and
        // status; these eight fields form the payout signature.
        Map<String, Object> data = new HashMap<>();
        data.put("mer_no", payNotice.getMer_no());
        data.put("order_no", payNotice.getOrder_no());
        data.put("order_amount", payNotice.getOrder_amount());
        data.put("order_realityamount", payNotice.getOrder_realityamount());
        data.put("currency", payNotice.getCurrency());
        data.put("result", payNotice.getResult());
        data.put("sys_no", payNotice.getSys_no());
        data.put("fee", payNotice.getFee());
        noticeService.behalfNotice(notice(payNotice.getOrder_no(), payNotice.getOrder_realityamount(), payNotice.getSys_no(), payNotice.getExtInfo()),
                "success".equals(payNotice.getResult()), payBehalf -> signed(data, payBehalf.getPaymentKey(), payNotice.getSign()));
    }

    private static Notice notice(String orderNo, String amount, String behalfNo, String ip) {
        // The one descriptor covers both notice kinds for all four pay types and their prefixes.
        return Notice.builder().provider("WAKA").payTypes(5, 8, 22, 23).safePrefixes("SAWK", "SAAI", "SAPWK", "SAIWK")
                .orderNo(orderNo).amount(amount).behalfNo(behalfNo).ip(ip).build();
    }

    private static boolean signed(Map<String, Object> data, String key, String sign) {
        // genMd5's output is compared exactly as it is, with no case folding, unlike the NC check.
        return PasswordUtil.genMd5(SignUtil.sortData(data) + key).equals(sign);
    }
}
