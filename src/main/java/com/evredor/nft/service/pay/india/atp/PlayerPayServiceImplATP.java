/*
 * Turns ATP notices into the shared Notice and lets PlayerPayNoticeService do the checks and
 * writes. The signature check is passed in as a lambda that reads the X-Qu headers from the
 * servlet request. It recomputes the signature from the nonce and timestamp with ATPUtil and the
 * row the shared steps found.
 */
package com.evredor.nft.service.pay.india.atp;

import com.evredor.nft.service.pay.impl.PlayerPayNoticeService;
import com.evredor.nft.service.pay.impl.PlayerPayNoticeService.Notice;
import com.evredor.nft.utils.pay.ATPUtil;

import java.util.function.BinaryOperator;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * ATP (pay type 10). Notices carry the X-Qu headers, signed by ATPUtil with the payment row's
 * publicKey (the payout row's documentNo); a notice's X-Qu-Signature must match that of its
 * X-Qu-Nonce and X-Qu-Timestamp. resource.outTradeNo is the order number and payStatus "SUCCESS"
 * paid; on a payout "FAIL" is failed and any other status pending.
 */
@Service
public class PlayerPayServiceImplATP implements IPlayerPayServiceATP {
    @Autowired
    PlayerPayNoticeService noticeService;

    @Override
    public String payCallBack(AtpPayCallBackDto payNotice, HttpServletRequest request) {
        AtpPayCallBackDto.AtpPayBody resource = payNotice.getResource();
        // A missing resource or any status other than "SUCCESS" skips the credit but still answers
        // "OK".
        if (resource != null && "SUCCESS".equals(resource.getPayStatus())) {
            Notice notice = notice(resource.getOutTradeNo(), resource.getTradeAmount(), resource.getTradeNo(), payNotice.getExt());
            // "fail" is answered only when payNotice returns false, which happens when an
            // exception stopped the credit.
            if (!noticeService.payNotice(notice, paymentManagement -> signed(request, (nonce, time) -> ATPUtil.createSign(paymentManagement, nonce, time)))) {
                return "fail";
            }
        }
        return "OK";
    }

    @Override
    public void behalfCallBack(AtpBehalfCallBackDto payNotice, HttpServletRequest request) {
        AtpBehalfCallBackDto.AtpBehalfBody resource = payNotice.getResource();
        // Pending statuses, and notices without a resource, change nothing on the withdrawal.
        if (resource == null || (!"SUCCESS".equals(resource.getPayStatus()) && !"FAIL".equals(resource.getPayStatus()))) {
            return;
        }
        Notice notice = notice(resource.getOutTradeNo(), resource.getTradeAmount(), resource.getTradeNo(), payNotice.getExt());
        // The same payout row that passed the type check is the one used to recompute the
        // signature.
        noticeService.behalfNotice(notice, "SUCCESS".equals(resource.getPayStatus()),
                payBehalf -> signed(request, (nonce, time) -> ATPUtil.createSignBehalf(payBehalf, nonce, time)));
    }

    /**
     * tradeNo becomes behalfNo, and ext becomes the IP checked against the row's allowed list.
     */
    private static Notice notice(String orderNo, String amount, String behalfNo, String ip) {
        return Notice.builder().provider("ATP").payTypes(10).safePrefixes("SAIAT")
                .orderNo(orderNo).amount(amount).behalfNo(behalfNo).ip(ip).build();
    }

    /**
     * The operator gets the nonce first and the timestamp second, matching the argument order of
     * ATPUtil's sign calls.
     */
    private static boolean signed(HttpServletRequest request, BinaryOperator<String> sign) {
        String nonce = request.getHeader("X-Qu-Nonce");
        String timestamp = request.getHeader("X-Qu-Timestamp");
        String signature = request.getHeader("X-Qu-Signature");
        // A missing header fails the check before any signature is computed; the comparison
        // ignores letter case.
        return nonce != null && timestamp != null && signature != null && signature.equalsIgnoreCase(sign.apply(nonce, timestamp));
    }
}
