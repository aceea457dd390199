/*
 * Runs the CQ deposit channel. requestPayUrl posts a form-encoded, signed order through
 * RestHttpsUtil and returns the payUrl from the reply. payCallBack verifies a notice and marks the
 * matching recharge record as paid. Both methods sign the fields as SignUtil.sortData orders them,
 * followed by &key= and the config's payment key, hashed with MD5 and upper-cased. The callback
 * uses the player_pay_callback: Redis gate and the onIndSuccess settlement step.
 */
package com.evredor.nft.service.pay.impl;

import com.evredor.nft.bean.dao.BallBalanceChange;
import com.evredor.nft.bean.dao.BallLoggerRecharge;
import com.evredor.nft.bean.dao.BallPaymentManagement;
import com.evredor.nft.bean.dto.api.cq.CqPayCallBack;
import com.evredor.nft.bean.dto.api.cq.CqPayResponse;
import com.evredor.nft.bean.dto.api.PayParamDtoFast;
import com.evredor.nft.config.SomeConfig;
import com.evredor.nft.service.admin.BallAdminService;
import com.evredor.nft.service.admin.IApiService;
import com.evredor.nft.service.admin.IBallBalanceChangeService;
import com.evredor.nft.service.admin.IBallLoggerRechargeService;
import com.evredor.nft.service.admin.IBallPaymentManagementService;
import com.evredor.nft.service.admin.IBallSystemConfigService;
import com.evredor.nft.service.impl.BasePlayerService;
import com.evredor.nft.service.impl.player.PlayerServiceImpl;
import com.evredor.nft.service.pay.IPlayerPayServiceCQ;
import com.evredor.nft.utils.BigDecimalUtil;
import com.evredor.nft.utils.JsonUtil;
import com.evredor.nft.utils.PasswordUtil;
import com.evredor.nft.utils.RedisUtil;
import com.evredor.nft.utils.RestHttpsUtil;
import com.evredor.nft.utils.TimeUtil;
import com.evredor.nft.utils.cha.SignUtil;
import com.evredor.nft.ws.WebSocketManager;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Recharge handling for the CQ channel, which matches configs with pay type 14. Every callback
 * path replies "success", except an unexpected error, which replies "fail".
 */
@Service
public class PlayerPayServiceImplCQ implements IPlayerPayServiceCQ {

    private Logger apiLog = LoggerFactory.getLogger("API_LOG");

    @Autowired
    PlayerServiceImpl playerService;

    @Autowired
    RedisUtil redisUtil;

    @Autowired
    BasePlayerService basePlayerService;

    @Autowired
    IBallLoggerRechargeService loggerRechargeService;

    @Autowired
    RestHttpsUtil restHttpsUtil;

    @Autowired
    private IBallSystemConfigService systemConfigService;

    @Autowired
    IBallPaymentManagementService paymentManagementService;

    @Autowired
    private WebSocketManager webSocketManager;

    @Autowired
    private IApiService apiService;

    @Autowired
    private BallAdminService adminService;

    @Autowired
    private IBallBalanceChangeService ballBalanceChangeService;

    @Autowired
    private SomeConfig someConfig;

    @Override
    public String requestPayUrl(BallPaymentManagement paymentManagement, PayParamDtoFast payRequest) {
        apiLog.info("CQ请求支付订单：{}", payRequest);
        // The order endpoint is read from the config's ustdServer field.
        String url = paymentManagement.getUstdServer();
        try {
            TimeUtil.longToStringYmd(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
            // LinkedMultiValueMap keeps insertion order, and toSingleValueMap yields the single
            // value per key used for signing.
            MultiValueMap<String, Object> data = new LinkedMultiValueMap<>();
            data.add("partnerId", paymentManagement.getMerchantNo());
            data.add("mchOrderNum", payRequest.getOrderNo());
            // The amount is posted as the caller gave it, without PLAYER_MONEY_UNIT scaling.
            data.add("amount", payRequest.getAmount());
            data.add("notifyUrl",  someConfig.getServerUrl()+ paymentManagement.getUstdCallback());
            String        strSign        = SignUtil.sortData(data.toSingleValueMap());
            strSign += "&key=" + paymentManagement.getPaymentKey();
            // The signing string is logged only up to its last &key=, so the payment key stays out
            // of the log.
            apiLog.info("CQ请求签名数据：{}", strSign.substring(0, strSign.lastIndexOf("&key=")));
            String sign = PasswordUtil.genMd5(strSign).toUpperCase();
            data.add("sign", sign);

            apiLog.info("CQ请求支付数据：{}", data);
            // The request is sent form-encoded, not as JSON.
            String response = restHttpsUtil.doPost(url, data, MediaType.APPLICATION_FORM_URLENCODED);
            apiLog.info("CQ请求支付响应:{}", response);

            CqPayResponse payCallBackDto = JsonUtil.fromJson(response, CqPayResponse.class);
            // Only a status of the string 0000 counts as success; any other status returns an
            // empty string.
            if (!"0000".equals(payCallBackDto.getStatus())) {
                return "";
            }

            // A reply without a data map throws here, and the catch returns an empty string, just
            // as it does for a missing or blank payUrl.
            Object data1 = payCallBackDto.getData().get("payUrl");
            if (data1 == null || StringUtils.isBlank(data1.toString())) {
                return "";
            }

            apiLog.info("CQ请求支付成功:{}", data1);
            return data1.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }


    @Override
    public String payCallBack(CqPayCallBack payNotice) {
        apiLog.info("CQ支付回调：{}", payNotice);
        try {
            // A notice whose status is not the string 1 is acknowledged and changes nothing.
            if (!"1".equals(payNotice.getStatus())) {
                return "success";
            }

            BallLoggerRecharge payOrder = loggerRechargeService.findByOrderNo(payNotice.getMchOrderNum());
            if (payOrder == null) {
                return "success";
            }
            // An order of type 1 is checked under change type 1; any other type is checked under
            // 11.
            BallBalanceChange byOrderId = ballBalanceChangeService.findByPlayerOrderId(payOrder.getType() == 1 ? 1 : 11, payOrder.getOrderNo(), payOrder.getPlayerId());
            if (byOrderId != null) {
                return "success";
            }

            BallPaymentManagement paymentManagement = paymentManagementService.findById(payOrder.getPayId());

            if (paymentManagement.getPayType() != 14) {
                apiLog.info("CQ订单支付与回调不匹配{}", payOrder);
                return "success";
            }

            if (payOrder == null) {
                apiLog.info("CQ无法找到支付订单");
                return "success";
            }
            // The Redis gate runs before the signature check, so within five seconds only the
            // first notice for an order reaches that check. The atomic increment decides between
            // notices that arrive together.
            String key = "player_pay_callback:" + payNotice.getMchOrderNum();
            Object o = redisUtil.get(key);
            if (o != null) {
                return "success";
            }
            long incr = redisUtil.incr(key, 1);
            redisUtil.expire(key, 5);
            if (incr > 1) {
                return "success";
            }

            // 正式回调验证签名
            Map<String, Object> data = new HashMap<>();
            // The callback signature covers exactly these four notice fields.
            data.put("amount", payNotice.getAmount());
            data.put("partnerId", payNotice.getPartnerId());
            data.put("mchOrderNum", payNotice.getMchOrderNum());
            data.put("status", payNotice.getStatus());

            String        s1 = SignUtil.sortData(data);
            s1 += "&key=" + paymentManagement.getPaymentKey();
            String        s  = PasswordUtil.genMd5(s1).toUpperCase();

            if (!s.equals(payNotice.getSign())) {
                apiLog.info("CQ支付回调:签名失败", payNotice);
                return "success";
            }
            // The IP list is applied only when it is set and is not the literal text null. It is a
            // substring test on ext.
            if (!StringUtils.isBlank(paymentManagement.getWhiteIp()) && !"null".equals(paymentManagement.getWhiteIp())) {
                if (!paymentManagement.getWhiteIp().contains(payNotice.getExt())) {
                    return "success";
                }
            }

            // An order already in status 2 or 3 is not credited again.
            if (payOrder.getStatus() == 2 || payOrder.getStatus() == 3) {
                return "success";
            }
            // The notice amount is scaled by PLAYER_MONEY_UNIT before it is stored. For example,
            // if the unit were 100, an amount of 12.5 gives 1250, which is both moneyReal and the
            // amount passed to onIndSuccess.
            Double mul=BigDecimalUtil.mul(Double.valueOf(payNotice.getAmount()),BigDecimalUtil.PLAYER_MONEY_UNIT);

            BallLoggerRecharge edit = BallLoggerRecharge.builder()
                                                        .id(payOrder.getId())
                                                        .status(2)
                                                        .moneyReal(mul.longValue())
                                                        .build();
            // Only id, status and moneyReal are written to the recharge record.
            boolean editRes = loggerRechargeService.edit(edit);

            PlayerServiceImpl.onIndSuccess(payOrder, paymentManagement, mul, edit, editRes, systemConfigService, loggerRechargeService, webSocketManager, apiLog);


            return "success";
        } catch (Exception e) {
            // Only an unexpected exception produces the fail reply.
            e.printStackTrace();
            return "fail";
        }
    }

}
