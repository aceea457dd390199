/*
 * Starts player deposits and payouts through an external gateway, and applies the gateway's
 * asynchronous notifications to recharge, safe-recharge and withdrawal records. Outgoing requests
 * build a parameter map, serialize it to JSON and encrypt it with OnepayUtil under the configured
 * private key. They POST it as a single "data" field, with the payment key in the Authorization
 * header. Incoming callbacks are decrypted with the same key and pass a chain of guards before any
 * record changes: status, order lookup, existing balance change, a short Redis lock per merchant
 * order number, optional IP whitelist and order status. All three callbacks share the lock key
 * prefix "player_pay_callback:".
 */
package com.evredor.nft.service.pay.one;

import com.evredor.nft.auth.ToBalanceNotEnoughException;
import com.evredor.nft.bean.dao.BallBalanceChange;
import com.evredor.nft.bean.dao.BallBank;
import com.evredor.nft.bean.dao.BallBankCard;
import com.evredor.nft.bean.dao.BallLoggerRecharge;
import com.evredor.nft.bean.dao.BallLoggerSafeRecharge;
import com.evredor.nft.bean.dao.BallLoggerWithdrawal;
import com.evredor.nft.bean.dao.BallPayBehalf;
import com.evredor.nft.bean.dao.BallPaymentManagement;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dao.BallSafeChange;
import com.evredor.nft.bean.dto.api.PayParamDtoTnz;
import com.evredor.nft.bean.dto.api.one.PayCallBackDtoOne;
import com.evredor.nft.bean.dto.api.one.PayCallBackDtoOne2;
import com.evredor.nft.bean.dto.api.one.PayParamBackDtoOne;
import com.evredor.nft.bean.dto.resp.BaseResponse;
import com.evredor.nft.config.SomeConfig;
import com.evredor.nft.service.admin.IBallBalanceChangeService;
import com.evredor.nft.service.admin.IBallBankCardService;
import com.evredor.nft.service.admin.IBallBankService;
import com.evredor.nft.service.admin.IBallLoggerRechargeService;
import com.evredor.nft.service.admin.IBallLoggerWithdrawalService;
import com.evredor.nft.service.admin.IBallPayBehalfService;
import com.evredor.nft.service.admin.IBallPaymentManagementService;
import com.evredor.nft.service.admin.IBallPlayerReportService;
import com.evredor.nft.service.admin.IBallPlayerService;
import com.evredor.nft.service.admin.IBallSystemConfigService;
import com.evredor.nft.service.admin.IBallVipService;
import com.evredor.nft.service.impl.BasePlayerService;
import com.evredor.nft.service.impl.admin.BallPayBehalfServiceImpl;
import com.evredor.nft.service.impl.player.PlayerServiceImpl;
import com.evredor.nft.service.safe.IBallLoggerSafeRechargeService;
import com.evredor.nft.service.safe.IBallSafeChangeService;
import com.evredor.nft.utils.BigDecimalUtil;
import com.evredor.nft.utils.HttpUtil;
import com.evredor.nft.utils.JsonUtil;
import com.evredor.nft.utils.MapUtil;
import com.evredor.nft.utils.RedisUtil;
import com.evredor.nft.utils.ResponseMessageUtil;
import com.evredor.nft.utils.pay.onepay.OnepayUtil;
import com.evredor.nft.ws.WebSocketManager;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.collections.map.HashedMap;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.client.ResourceAccessException;

/**
 * Spring singleton that keeps no per-request state; every call works only on its arguments and the
 * injected services.
 */
@Service
public class PlayerPayServiceImplOne2 implements IPlayerPayServiceOne2 {

  /**
   * Named logger "API_LOG". It records every outgoing gateway request, every raw response and
   * every decrypted callback.
   */
  private Logger apiLog = LoggerFactory.getLogger("API_LOG");
  @Resource
  IBallVipService vipService;

  @Autowired
  PlayerServiceImpl playerService;
  @Autowired
  RedisUtil redisUtil;
  @Autowired
  BasePlayerService basePlayerService;
  @Autowired
  IBallLoggerRechargeService loggerRechargeService;
  @Autowired
  IBallSystemConfigService systemConfigService;
  @Autowired
  IBallPaymentManagementService paymentManagementService;
  @Autowired
  private WebSocketManager webSocketManager;
  @Autowired
  private IBallBalanceChangeService ballBalanceChangeService;

  @Autowired
  private IBallBankService ballBankService;
  @Autowired
  private IBallLoggerWithdrawalService loggerWithdrawalService;
  @Autowired
  private IBallPayBehalfService payBehalfService;

  @Autowired
  IBallPlayerService ballPlayerService;

  @Autowired
  IBallBankCardService bankCardService;

  @Autowired
  IBallPlayerReportService ballPlayerReportService;
  @Resource
  private SomeConfig someConfig;
  @Resource
  IBallSafeChangeService safeChangeService;
  @Resource
  private IBallLoggerSafeRechargeService loggerSafeRechargeService;

  /**
   * Returns the gateway payment page under "UrlAddress" and stores a recharge record for it. When
   * apiSwitch is set, testRecharge stores a fixed page address instead and returns early, unless
   * its JSON parse failed. Otherwise the URL is requested first, and the record is saved through
   * rechargeEditSuperName only after a non-blank URL comes back, so a failed request leaves no
   * record behind.
   */
  @Override
  public BaseResponse getPayUrl(BallPlayer currentUser, Double money, String orderId, BallPaymentManagement payType) {
    BallLoggerRecharge build = PlayerServiceImpl.getBallLoggerRecharge(currentUser, money, orderId, payType);

    if (someConfig.getApiSwitch() != null) {
      BaseResponse map = testRecharge(build, loggerRechargeService);
      if (map != null) return map;
    }

    // money.toString() gives text such as "12.5", which requestPayUrl turns into 1250 minor units.
    String payUrl = requestPayUrl(payType, PayParamDtoTnz.builder().orderNo(orderId).amount(money.toString()).build());

    if (StringUtils.isBlank(payUrl)) {
      return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "rechargeUrlError"));
    }
    Map map = new HashMap<>();
    map.put("UrlAddress", payUrl);
    build.setPayUrl(map);
    playerService.rechargeEditSuperName(currentUser, build);
    return BaseResponse.successWithData(map);
  }


  /**
   * Puts a fixed address built from the order number into the record, inserts it and returns the
   * same map. It returns a 103 failure if the insert produced no id. It returns null only when the
   * JSON parse throws, and the caller then falls through to the real gateway request.
   */
  public static BaseResponse testRecharge(BallLoggerRecharge build, IBallLoggerRechargeService loggerRechargeService) {
    try {
      Map map = JsonUtil.fromJson("{\n" +
        "    \"UrlAddress\": \"http://192.168.101.179:7777/static/pay/#/?order=" + build.getOrderNo() + "\"\n" +
        "}", Map.class);
      build.setPayUrl(map);
      BallLoggerRecharge insert = loggerRechargeService.insert(build);
      if (insert.getId() == null) {
        return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "rechargeUrlError"));
      }
      return BaseResponse.successWithData(map);
    } catch (IOException e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Returns the gateway's paymentUrl. It returns an empty string when the response code is not
   * "200", when the URL is blank or when any step throws, and callers treat blank as failure.
   */
  @Override
  public String requestPayUrl(BallPaymentManagement paymentManagement, PayParamDtoTnz payParam) {

    String url = paymentManagement.getUstdServer();
    try {
      Map<String, String> postMap = new HashedMap();
      postMap.put("orderNo", payParam.getOrderNo());
      postMap.put("payCode", paymentManagement.getPaymentCode());
      // Converts the amount to minor units and rounds it, which absorbs floating error: "1.1"
      // gives 110.00000000000001, which rounds to "110".
      Double amount = Double.valueOf(payParam.getAmount()) * 100;
      postMap.put("amount", String.valueOf(Math.round(amount)));
      // The gateway posts its notification to this server's base URL plus the per-configuration
      // callback path, which routes to payCallBack.
      postMap.put("notifyUrl", someConfig.getServerUrl() + paymentManagement.getUstdCallback());
      postMap.put("styleType", "1");
      postMap.put("styleName", paymentManagement.getGoodsName());
      // The style fields sent to the gateway are filled from the goodsName and publicKey columns
      // of the payment configuration.
      postMap.put("styleLogo", paymentManagement.getPublicKey());

      String dataJson = JsonUtil.toJson(postMap);

      // Only the encrypted JSON goes in the body; payCallBack decrypts notifications with this
      // same private key.
      String encryptStr = OnepayUtil.encrypt(dataJson, paymentManagement.getPrivateKey());
      Map<String, Object> doMap = new HashMap<>();
      doMap.put("data", encryptStr);

      Map<String, String> header = new HashMap<>();
      header.put("Authorization", paymentManagement.getPaymentKey());
      apiLog.info("ONE2请求支付数据：{}", postMap);
      String response = HttpUtil.doPost(url, header, JsonUtil.toJson(doMap));
      apiLog.info("ONE2请求支付地址:{}", response);
      // A response that is not valid JSON makes fromJson throw, and the catch below turns that
      // into an empty string.
      PayParamBackDtoOne payCallBackDto = JsonUtil.fromJson(response, PayParamBackDtoOne.class);
      if (!"200".equals(payCallBackDto.getCode())) {
        return "";
      }
      String data = (String) payCallBackDto.getData().get("paymentUrl");
      if (StringUtils.isBlank(data)) {
        return "";
      }
      return data;

    } catch (Exception e) {
      e.printStackTrace();
    }
    return "";
  }

  /**
   * Handles a deposit notification for the payment configuration of the given type. It returns
   * "OK" for every applied or ignored case, "SUCCESS" when the decrypted text does not parse, and
   * "FAIL" only when processing throws. The order of guards matters. The balance-change lookup
   * rejects already credited orders before any lock is taken. The order-status check runs after
   * the lock, so two concurrent notifications cannot both pass it.
   */
  @Override
  public String payCallBack(PayCallBackDtoOne payCallBackDto, int type) {
    BallPaymentManagement paymentManagement = paymentManagementService.findByType(type);
    String decryptStr = OnepayUtil.decrypt(payCallBackDto.getData(), paymentManagement.getPrivateKey());
    PayCallBackDtoOne2 payCallBackDtoOne2 = null;
    try {
      payCallBackDtoOne2 = JsonUtil.fromJson(decryptStr, PayCallBackDtoOne2.class);
    } catch (IOException e) {
      return "SUCCESS";
    }
    apiLog.info("ONE2支付回调：{}", payCallBackDtoOne2);

    try {

      // Only status "2" is applied; any other status is acknowledged without a change.
      if (!"2".equals(payCallBackDtoOne2.getStatus())) {
        //未支付
        return "OK";
      }
      // Merchant numbers starting with "SAONE" belong to the safe-recharge log and are handled by
      // safeRecharge with the same configuration.
      if (payCallBackDtoOne2.getMerchantNo().startsWith("SAONE")) {
        return safeRecharge(payCallBackDtoOne2, paymentManagement, payCallBackDto);
      }
      BallLoggerRecharge payOrder = loggerRechargeService.findByOrderNo(payCallBackDtoOne2.getMerchantNo());
      if (payOrder == null) {
        apiLog.info("ONE2无法找到支付订单");
        return "OK";
      }
      // A credited recharge has a balance change of type 1 when its own type is 1, and of type 11
      // otherwise. Finding one marks this notification as a repeat.
      BallBalanceChange byOrderId = ballBalanceChangeService.findByPlayerOrderId(
        payOrder.getType() == 1 ? 1 : 11, payOrder.getOrderNo(), payOrder.getPlayerId()
      );
      if (byOrderId != null) {
        return "OK";
      }

      String key = "player_pay_callback:" + payCallBackDtoOne2.getMerchantNo();
      // Any remaining TTL of -1 or more is treated as a lock already held, and the call returns. A
      // key at -1, which has no expiry, is given 3 seconds so it cannot block this order forever.
      long o = redisUtil.getExpire(key);
      if (o >= -1) {
        if (o == -1) {
          redisUtil.expire(key, 3L);
        }
        return "OK";
      }
      // Only the caller whose increment returns 1 goes on, so two callers that both saw no key
      // cannot both proceed. The 5-second expiry frees the lock even if later steps throw.
      long incr = redisUtil.incr(key, 1L);
      redisUtil.expire(key, 5L);
      if (incr > 1) {
        return "OK";
      }
      // The whitelist applies only when it is non-blank and not the text "null". The caller IP
      // carried in extInfo must then appear in it as a substring, or the notification is
      // acknowledged and dropped.
      if (!StringUtils.isBlank(paymentManagement.getWhiteIp())
        && !"null".equals(paymentManagement.getWhiteIp())
        && !paymentManagement.getWhiteIp().contains(payCallBackDto.getExtInfo())) {
        return "OK";
      }

      // Status 2 or 3 means the order is already settled, so it is left unchanged.
      if (payOrder.getStatus() == 2 || payOrder.getStatus() == 3) {
        return "OK";
      }

      // The gateway amount is in minor units: "1250" gives 12.5, which is scaled by
      // PLAYER_MONEY_UNIT, and longValue truncates the result into moneyReal.
      Double money = Double.parseDouble(payCallBackDtoOne2.getAmount()) / 100;
      Double mul = BigDecimalUtil.mul(money, BigDecimalUtil.PLAYER_MONEY_UNIT);

      BallLoggerRecharge edit = BallLoggerRecharge.builder().id(payOrder.getId()).status(2)
        .moneyReal(mul.longValue()).build();
      boolean editRes = loggerRechargeService.edit(edit);

      // The edit result and the credited amount are passed to onIndSuccess as they are; editRes is
      // not checked here.
      PlayerServiceImpl.onIndSuccess(payOrder, paymentManagement, mul, edit, editRes, systemConfigService, loggerRechargeService, webSocketManager, apiLog);


    } catch (Exception e) {
      e.printStackTrace();
      return "FAIL";
    }
    return "OK";
  }

  /**
   * Runs the same guard sequence as payCallBack against the safe-recharge log, where a safe change
   * of type 1 marks a credited order. It stores the paid amount in major units as text in
   * moneyParam and hands the record to editRe, without scaling by PLAYER_MONEY_UNIT. Its checked
   * exceptions reach payCallBack's catch, which returns "FAIL".
   */
  private String safeRecharge(PayCallBackDtoOne2 payCallBackDto, BallPaymentManagement paymentManagement,
                              PayCallBackDtoOne callBackDto) throws ParseException, IOException, ToBalanceNotEnoughException {

    BallLoggerSafeRecharge payOrder = loggerSafeRechargeService.findByOrderNo(payCallBackDto.getMerchantNo());
    if (payOrder == null) {
      apiLog.info("ONE2无法找到支付订单");
      return "OK";
    }
    BallSafeChange byOrderId = safeChangeService.findByPlayerOrderId(
      1, payOrder.getOrderNo(), payOrder.getPlayerId()
    );
    if (byOrderId != null) {
      return "OK";
    }

    String key = "player_pay_callback:" + payCallBackDto.getMerchantNo();
    long o = redisUtil.getExpire(key);
    if (o >= -1) {
      if (o == -1) {
        redisUtil.expire(key, 3L);
      }
      return "OK";
    }
    long incr = redisUtil.incr(key, 1L);
    redisUtil.expire(key, 5L);
    if (incr > 1) {
      return "OK";
    }
    if (!StringUtils.isBlank(paymentManagement.getWhiteIp())
      && !"null".equals(paymentManagement.getWhiteIp())
      && !paymentManagement.getWhiteIp().contains(callBackDto.getExtInfo())) {
      return "OK";
    }

    if (payOrder.getStatus() == 2 || payOrder.getStatus() == 3) {
      return "OK";
    }

    Double money = Double.parseDouble(payCallBackDto.getAmount()) / 100;


    // For example, "1250" from the gateway is stored as "12.5".
    payOrder.setMoneyParam(money.toString());

    loggerSafeRechargeService.editRe(payOrder);
    return "OK";
  }

  /**
   * Sends a payout for a withdrawal and records the request and the raw response in behalfMap
   * under "req" and "res". On code "200" the withdrawal gets status 5, the payout id and time. A
   * gateway refusal stores its message in remarkFail. Timeouts only set "timeout" to 1 in
   * behalfMap. Other exceptions store their message in remarkFail. Every path except acceptance
   * returns a failed response.
   */
  @Override
  public BaseResponse behalfRequest(BallPayBehalf ballPayBehalf, BallLoggerWithdrawal withdrawal, BallBankCard bankCard,
                                    Map<String, Object> behalfMap, int country) {
    String url = ballPayBehalf.getServerUrl();
    String failMessage = null;
    try {

      // usdtMoney is kept in player money units. Dividing by PLAYER_MONEY_UNIT and multiplying by
      // 100 gives minor units: with a unit of 1000, 12500 gives 12.5 and then 1250.
      Double div = BigDecimalUtil.div(withdrawal.getUsdtMoney().longValue(), BigDecimalUtil.PLAYER_MONEY_UNIT.longValue()) * 100;

      Map<String, String> postMap = new HashMap<>();

      postMap.put("orderNo", withdrawal.getOrderNo());
      postMap.put("payCode", ballPayBehalf.getDocumentNo());
      postMap.put("amount", Math.round(div) + "");
      postMap.put("notifyUrl", someConfig.getServerUrl() + ballPayBehalf.getLocalCallback());
      BallBank bank = null;
      // The bank is looked up by card bank name within the payout's area when the card has no area
      // type or the country is 1. The first match is used, and no match returns the "e31" failure
      // before any request is sent.
      if (bankCard.getAreaType() == null || country == 1) {
        Long areaId = ballPayBehalf.getAreaId();
        List<BallBank> banks = ballBankService.findByName(areaId, bankCard.getBankName());
        if (banks == null || banks.isEmpty()) {
          return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "e31"));
        }
        bank = banks.get(0);
      }
      // Country 1 always sends a bank payee of type "1", carrying the matched bank's Cname.
      if (country == 1) {
        postMap.put("payeeType", "1");
        postMap.put("payeeName", bankCard.getCardName());
        postMap.put("payeeFirstInfo", bankCard.getCardNumber());
        postMap.put("payeeSecondInfo", bank.getBankCname());
      } else if (country == 2) {
        // In country 2, a card with area type -1 is a wallet named by its city field, matched
        // case-insensitively. Only eSewa (type "0") and IMEPay (type "2") are accepted, and any
        // other name fails before the request.
        if (bankCard.getAreaType() != null && bankCard.getAreaType() == -1) {
          switch (bankCard.getCity().toLowerCase()) {
            case "esewa":
              postMap.put("payeeType", "0");
              postMap.put("payeeSecondInfo", "eSewa");
              break;
            case "imepay":
              postMap.put("payeeType", "2");
              postMap.put("payeeSecondInfo", "IMEPay");
              break;
            default:
              return BaseResponse.failedWithMsg(bankCard.getCity() + " Wallet can't be behalf");
          }
        } else {
          postMap.put("payeeType", "1");
          postMap.put("payeeSecondInfo", bank.getBankCname());
        }
        postMap.put("payeeName", bankCard.getCardName());
        postMap.put("payeeFirstInfo", bankCard.getCardNumber());
      } else if (country == 3) {
        postMap.put("payeeName", bankCard.getCardName());
        postMap.put("payeeType", ballPayBehalf.getDocumentType());
        postMap.put("payeeFirstInfo", bankCard.getCardNumber());
        postMap.put("payeeSecondInfo", bankCard.getBackEncoding());
      }

      String dataJson = JsonUtil.toJson(postMap);

      String encryptStr = OnepayUtil.encrypt(dataJson, ballPayBehalf.getPrivateKey());
      Map<Object, Object> doMap = new HashMap<>();
      doMap.put("data", encryptStr);

      apiLog.info("ONE2请求代付数据：{}", postMap);
      behalfMap.put("req", postMap);

      Map<String, String> header = new HashMap<>();
      header.put("Authorization", ballPayBehalf.getPaymentKey());
      String response = HttpUtil.doPost(url, header, JsonUtil.toJson(doMap));
      behalfMap.put("res", response);
      apiLog.info("ONE2请求代付:{}:{}", response, withdrawal.getOrderNo());
      PayParamBackDtoOne payCallBackDto = JsonUtil.fromJson(response, PayParamBackDtoOne.class);
      // On a refusal, msg is used, falling back to message, and "no msg" is stored when both are
      // blank. The whole response object is returned as the failure text.
      if (!"200".equals(payCallBackDto.getCode())) {
        String msg = String.valueOf(payCallBackDto.getMsg());
        if (StringUtils.isBlank(msg))
          msg = String.valueOf(payCallBackDto.getMessage());

        loggerWithdrawalService.edit(BallLoggerWithdrawal.builder().id(withdrawal.getId())
          .remarkFail(StringUtils.isBlank(msg) ? "no msg" : msg).build()
        );
        return BaseResponse.failedWithMsg(String.valueOf(payCallBackDto));
      } else {
        // Status 5 is written once the gateway accepts the request and remarkFail is cleared.
        // behalfCallBack later moves the withdrawal to 4 or 6.
        loggerWithdrawalService.edit(BallLoggerWithdrawal.builder().id(withdrawal.getId())
          .status(5).usdtMoney(withdrawal.getUsdtMoney()).usdtRate(withdrawal.getUsdtRate())
          .remarkFail("").behalfId(ballPayBehalf.getId())
          .behalfTime(System.currentTimeMillis()).build()
        );
        return BaseResponse.successWithData(MapUtil.newMap("sucmsg", "e64"));
      }
    } catch (ResourceAccessException ex) {
      behalfMap.put("timeout", 1);
      behalfMap.put("res", ex.getMessage());
      failMessage = ex.getMessage();
    } catch (SocketTimeoutException ex) {
      behalfMap.put("timeout", 1);
      behalfMap.put("res", ex.getMessage());
      failMessage = ex.getMessage();
    } catch (Exception e) {
      e.printStackTrace();
      behalfMap.put("res", e.getMessage());
      failMessage = e.getMessage();
      // Long messages are cut to the first 250 characters before they are stored in remarkFail.
      failMessage = failMessage != null && failMessage.length() > 250 ? failMessage.substring(0, 250) : failMessage;
      loggerWithdrawalService.edit(BallLoggerWithdrawal.builder().id(withdrawal.getId())
        .remarkFail(failMessage).build()
      );
    }
    return BaseResponse.failedWithMsg("error[" + failMessage + "]");
  }


  /**
   * Applies a payout notification, using the first payout configuration of the given type for
   * decryption and the whitelist. It returns silently on unreadable data, status "1", an unknown
   * order, withdrawal status 8 or 4, an existing type-12 balance change, an IP outside the
   * whitelist or a held lock. Status "2" writes status 4, and any other status writes 6. Only a
   * successful edit to 4 runs onWithdrawalSuccess with a freshly loaded player.
   */
  @Override
  public void behalfCallBack(PayCallBackDtoOne payNotice, int type) {
    // At least one payout configuration of this type must exist, since get(0) throws on an empty
    // list.
    BallPayBehalf ballPayBehalf = payBehalfService.findByType(type).get(0);
    String decryptStr = OnepayUtil.decrypt(payNotice.getData(), ballPayBehalf.getPrivateKey());
    PayCallBackDtoOne2 payCallBackDtoOne2 = null;
    try {
      payCallBackDtoOne2 = JsonUtil.fromJson(decryptStr, PayCallBackDtoOne2.class);
    } catch (IOException e) {
      return;
    }
    apiLog.info("ONE2代付回调:{}", payCallBackDtoOne2);
    if ("1".equals(payCallBackDtoOne2.getStatus())) {
      return;
    }

    BallLoggerWithdrawal withdrawal = loggerWithdrawalService.findByOrderNo(payCallBackDtoOne2.getMerchantNo());
    if (withdrawal == null) {
      return;
    }
    if (withdrawal.getStatus() == 8) {
      return;
    }
    BallBalanceChange byOrderId = ballBalanceChangeService.findByPlayerOrderId(
      12, withdrawal.getOrderNo(), withdrawal.getPlayerId()
    );
    if (byOrderId != null) {
      return;
    }

    // Unlike the deposit callbacks, the whitelist is checked before the Redis lock, so a rejected
    // IP never creates the key.
    if (ballPayBehalf != null && !StringUtils.isBlank(ballPayBehalf.getWhiteIp()) && !"null".equals(ballPayBehalf.getWhiteIp()) && !ballPayBehalf.getWhiteIp().contains(payNotice.getExtInfo())) {
      apiLog.info("ONE2代付,请求IP限制:{}", payNotice.getExtInfo());
      return;
    }

    // Same lock prefix as deposits, so a merchant number is locked across deposit and payout
    // notifications alike.
    String key = "player_pay_callback:" + payCallBackDtoOne2.getMerchantNo();
    long o = redisUtil.getExpire(key);
    if (o >= -1) {
      if (o == -1) {
        redisUtil.expire(key, 3L);
      }
      return;
    }
    long incr = redisUtil.incr(key, 1L);
    redisUtil.expire(key, 5L);
    if (incr > 1) {
      return;
    }
    // This status check runs after the lock, so a second concurrent notification cannot apply the
    // success twice.
    if (withdrawal.getStatus() == 4) {
      apiLog.info("ONE2代付回调:重复回调");
      //重复回调
      return;
    }

    // The edit is built from the id alone, so only the fields set below are changed. The gateway
    // channel number is kept as behalfNo.
    BallLoggerWithdrawal edit = BallLoggerWithdrawal.builder().id(withdrawal.getId()).build();
    edit.setOker("sys");
    edit.setUpdatedAt(System.currentTimeMillis());
    if ("2".equals(payCallBackDtoOne2.getStatus())) {
      edit.setStatus(4);
    } else {
      edit.setStatus(6);
    }
    edit.setBehalfNo(payCallBackDtoOne2.getChannelNo());
    Boolean res = loggerWithdrawalService.edit(edit);

    if (res && edit.getStatus() == 4) {
      //提现成功
      BallPlayer player = basePlayerService.findById(withdrawal.getPlayerId());
      BallPayBehalfServiceImpl.onWithdrawalSuccess(withdrawal, player, ballPlayerService, ballBalanceChangeService, bankCardService, basePlayerService, ballPlayerReportService);
    }
  }

  /**
   * Same flow as getPayUrl for safe-recharge records, except that the record is inserted here
   * directly. Success depends on the insert having set an id on build.
   */
  @Override
  public BaseResponse getPayUrlSafe(BallPlayer currentUser, Double money, String orderId, BallPaymentManagement payType) {
    BallLoggerSafeRecharge build = PlayerServiceImpl.getBallLoggerRechargeSafe(currentUser, money, orderId, payType);

    if (someConfig.getApiSwitch() != null) {
      BaseResponse map = testRechargeSafe(build, loggerSafeRechargeService);
      if (map != null) return map;
    }

    String payUrl = requestPayUrl(payType, PayParamDtoTnz.builder().orderNo(orderId).amount(money.toString()).build());

    if (StringUtils.isBlank(payUrl)) {
      return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "rechargeUrlError"));
    }
    Map map = new HashMap<>();
    map.put("UrlAddress", payUrl);
    build.setPayUrl(map);
    loggerSafeRechargeService.insert(build);
    if (build.getId() != null)
      return BaseResponse.successWithData(map);
    return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "rechargeUrlError"));
  }

  /**
   * Safe-recharge counterpart of testRecharge, with the same return rules: a 103 failure without
   * an id, and null only on a parse error.
   */
  public static BaseResponse testRechargeSafe(BallLoggerSafeRecharge build, IBallLoggerSafeRechargeService loggerSafeRechargeService) {
    try {
      Map map = JsonUtil.fromJson("{\n" +
        "    \"UrlAddress\": \"http://192.168.101.179:7777/static/pay/#/?order=" + build.getOrderNo() + "\"\n" +
        "}", Map.class);
      build.setPayUrl(map);
      BallLoggerSafeRecharge insert = loggerSafeRechargeService.insert(build);
      if (insert.getId() == null) {
        return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "rechargeUrlError"));
      }
      return BaseResponse.successWithData(map);
    } catch (IOException e) {
      e.printStackTrace();
    }
    return null;
  }
}
