package com.evredor.nft.service.pay.india.atp;

import com.evredor.nft.bean.dao.BallPaymentManagement;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dto.resp.BaseResponse;
import com.evredor.nft.config.SomeConfig;
import com.evredor.nft.service.pay.impl.PlayerPayNoticeService;
import com.evredor.nft.service.pay.impl.PlayerPayNoticeService.Notice;
import com.evredor.nft.utils.BigDecimalUtil;
import com.evredor.nft.utils.pay.ATPUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.BinaryOperator;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * ATP (pay type 10). Requests and notices carry the X-Qu headers, signed by ATPUtil with the
 * payment row's publicKey (the payout row's documentNo); a notice's X-Qu-Signature must match
 * that of its X-Qu-Nonce and X-Qu-Timestamp. resource.outTradeNo is the order number and payStatus
 * "SUCCESS" paid; on a payout "FAIL" is failed and any other status pending. An order request is
 * answered with code 0 and the pay URL as data.payUrl.
 */
@Service
public class PlayerPayServiceImplATP implements IPlayerPayServiceATP {
    @Autowired
    PlayerPayNoticeService noticeService;
    @Autowired
    SomeConfig someConfig;

    @Override
    public BaseResponse getPayUrlSafe(BallPlayer player, Double money, String orderId, BallPaymentManagement payment) {
        return noticeService.payUrlSafe(player, money, orderId, payment, () -> requestPayUrl(payment, orderId, money.intValue()));
    }

    private String requestPayUrl(BallPaymentManagement paymentManagement, String orderNo, int amount) {
        String nonce = UUID.randomUUID().toString().replace("-", "");
        String timestamp = String.valueOf(System.currentTimeMillis());
        Map<String, String> header = new HashMap<>();
        header.put("X-Qu-Access-Key", paymentManagement.getPaymentKey());
        header.put("X-Qu-Mid", paymentManagement.getMerchantNo());
        header.put("X-Qu-Nonce", nonce);
        header.put("X-Qu-Signature-Method", "HmacSHA256");
        header.put("X-Qu-Signature-Version", "v1.0");
        header.put("X-Qu-Timestamp", timestamp);
        header.put("X-Qu-Signature", ATPUtil.createSign(paymentManagement, nonce, timestamp));
        Map<String, Object> body = new HashMap<>();
        body.put("outTradeNo", orderNo);
        body.put("tradeAmount", BigDecimalUtil.format2(amount));
        body.put("currency", "INR");
        body.put("payType", paymentManagement.getPaymentCode());
        body.put("notifyUrl", someConfig.getServerUrl() + paymentManagement.getUstdCallback());
        return noticeService.payUrlOf("ATP", paymentManagement.getUstdServer(), header, body, "data", "payUrl");
    }

    @Override
    public String payCallBack(AtpPayCallBackDto payNotice, HttpServletRequest request) {
        AtpPayCallBackDto.AtpPayBody resource = payNotice.getResource();
        if (resource != null && "SUCCESS".equals(resource.getPayStatus())) {
            Notice notice = notice(resource.getOutTradeNo(), resource.getTradeAmount(), resource.getTradeNo(), payNotice.getExt());
            noticeService.payNotice(notice, paymentManagement -> signed(request, (nonce, time) -> ATPUtil.createSign(paymentManagement, nonce, time)));
        }
        return "OK";
    }

    @Override
    public void behalfCallBack(AtpBehalfCallBackDto payNotice, HttpServletRequest request) {
        AtpBehalfCallBackDto.AtpBehalfBody resource = payNotice.getResource();
        if (resource == null || (!"SUCCESS".equals(resource.getPayStatus()) && !"FAIL".equals(resource.getPayStatus()))) {
            return;
        }
        Notice notice = notice(resource.getOutTradeNo(), resource.getTradeAmount(), resource.getTradeNo(), payNotice.getExt());
        noticeService.behalfNotice(notice, "SUCCESS".equals(resource.getPayStatus()),
                payBehalf -> signed(request, (nonce, time) -> ATPUtil.createSignBehalf(payBehalf, nonce, time)));
    }

    private static Notice notice(String orderNo, String amount, String behalfNo, String ip) {
        return Notice.builder().provider("ATP").payTypes(10).safePrefixes("SAIAT")
                .orderNo(orderNo).amount(amount).behalfNo(behalfNo).ip(ip).build();
    }

    private static boolean signed(HttpServletRequest request, BinaryOperator<String> sign) {
        String nonce = request.getHeader("X-Qu-Nonce");
        String timestamp = request.getHeader("X-Qu-Timestamp");
        String signature = request.getHeader("X-Qu-Signature");
        return nonce != null && timestamp != null && signature != null && signature.equalsIgnoreCase(sign.apply(nonce, timestamp));
    }
}
