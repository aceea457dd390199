package com.evredor.nft.service.pay.india.mi;

import com.evredor.nft.bean.dao.BallBankCard;
import com.evredor.nft.bean.dao.BallLoggerWithdrawal;
import com.evredor.nft.bean.dao.BallPayBehalf;
import com.evredor.nft.bean.dao.BallPaymentManagement;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dto.api.PayParamDtoTnz;
import com.evredor.nft.bean.dto.resp.BaseResponse;
import com.evredor.nft.config.SomeConfig;
import com.evredor.nft.service.pay.impl.PlayerPayNoticeService;
import com.evredor.nft.service.pay.impl.PlayerPayNoticeService.Notice;
import com.evredor.nft.utils.BigDecimalUtil;
import com.evredor.nft.utils.JsonUtil;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * IM (pay type 13). Requests and notices are signed with the MD5 of the sorted fields and
 * "&key=" + the row's key. A notice's trade_order is the order number and trace_no IM's own;
 * status "1" is paid (for actual_amount), "0" pending, any other failed. An order request is
 * answered with an ImPayResponse whose code 0 carries the pay URL as data.pay_url.
 */
@Service
public class PlayerPayServiceImplIM implements IPlayerPayServiceIM {
    @Autowired
    PlayerPayNoticeService noticeService;
    @Autowired
    SomeConfig someConfig;

    @Override
    public BaseResponse getPayUrl(BallPlayer player, Double money, String ip, BallPaymentManagement payment) {
        return noticeService.payUrl(player, money, ip, payment, () -> requestPayUrl(payment, order(ip, money), player));
    }

    @Override
    public BaseResponse getPayUrlSafe(BallPlayer player, Double money, String ip, BallPaymentManagement payment) {
        return noticeService.payUrlSafe(player, money, ip, payment, () -> requestPayUrl(payment, order(ip, money), player));
    }

    private static PayParamDtoTnz order(String orderNo, Double money) {
        return PayParamDtoTnz.builder().orderNo(orderNo).amount(String.valueOf(money.intValue())).build();
    }

    @Override
    public String requestPayUrl(BallPaymentManagement paymentManagement, PayParamDtoTnz paramDtoTnz, BallPlayer loginplayer) {
        Map<String, Object> map = new HashMap<>();
        map.put("mch_id", paymentManagement.getMerchantNo());
        map.put("trade_order", paramDtoTnz.getOrderNo());
        map.put("amount", BigDecimalUtil.format2(Double.parseDouble(paramDtoTnz.getAmount())));
        map.put("pay_type", paymentManagement.getPaymentCode());
        map.put("notify_url", someConfig.getServerUrl() + paymentManagement.getUstdCallback());
        map.put("sign", PlayerPayNoticeService.md5Sign(map, paymentManagement.getPaymentKey()));
        String reply = noticeService.post("IM", paymentManagement.getUstdServer(), null, map);
        try {
            ImPayResponse response = JsonUtil.fromJson(reply, ImPayResponse.class);
            if (response != null && Integer.valueOf(0).equals(response.getCode()) && response.getData() != null) {
                return response.getData().get("pay_url");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public String payCallBack(ImPayCallback callback) {
        if ("1".equals(callback.getStatus())) {
            noticeService.payNotice(notice(callback), paymentManagement -> signed(callback, paymentManagement.getPaymentKey()));
        }
        return "success";
    }

    @Override
    public BaseResponse behalfRequest(BallPayBehalf payBehalf, BallLoggerWithdrawal loggerWithdrawal, BallBankCard ballBankCard, Map<String, Object> paramMap, int isNotify) {
        Map<String, Object> map = new HashMap<>();
        map.put("mch_id", payBehalf.getMerchantNo());
        map.put("trade_order", loggerWithdrawal.getOrderNo());
        map.put("amount", BigDecimalUtil.format2(BigDecimalUtil.div(loggerWithdrawal.getUsdtMoney(), BigDecimalUtil.PLAYER_MONEY_UNIT)));
        map.put("account_no", ballBankCard.getCardNumber());
        map.put("account_name", ballBankCard.getCardName());
        map.put("ifsc", ballBankCard.getBackEncoding());
        if (isNotify == 1) {
            map.put("notify_url", someConfig.getServerUrl() + payBehalf.getLocalCallback());
        }
        map.put("sign", PlayerPayNoticeService.md5Sign(map, payBehalf.getPaymentKey()));
        return noticeService.behalfSent("IM", payBehalf, loggerWithdrawal, map, paramMap, "trace_no");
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
