/*
 * Connects player deposits and withdrawal payouts to the DT payment gateway over form-encoded
 * HTTP. Deposits go from getAllPayPayUrl or getPayUrlSafe to requestPayUrl, which signs the order
 * and asks the gateway for a pay link. The gateway later posts to payCallBack, which sends orders
 * prefixed "SADT" to safeRecharge and all others to the regular recharge ledger. Payouts go
 * through behalfRequest, and their results arrive at behalfCallBack. Every callback rebuilds the
 * signature with the same signString plus double-MD5 scheme, checks an optional IP whitelist, and
 * claims the Redis key "player_pay_callback:" plus the order number, so a burst of repeated
 * notices for one order is processed once.
 */
package com.evredor.nft.service.pay.india.dt;

import com.evredor.nft.auth.ToBalanceNotEnoughException;
import com.evredor.nft.bean.dao.BallBalanceChange;
import com.evredor.nft.bean.dao.BallBankCard;
import com.evredor.nft.bean.dao.BallLoggerRecharge;
import com.evredor.nft.bean.dao.BallLoggerSafeRecharge;
import com.evredor.nft.bean.dao.BallLoggerWithdrawal;
import com.evredor.nft.bean.dao.BallPayBehalf;
import com.evredor.nft.bean.dao.BallPaymentManagement;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dao.BallSafeChange;
import com.evredor.nft.bean.dto.resp.BaseResponse;
import com.evredor.nft.config.SomeConfig;
import com.evredor.nft.service.admin.BallAdminService;
import com.evredor.nft.service.admin.IApiService;
import com.evredor.nft.service.admin.IBallBalanceChangeService;
import com.evredor.nft.service.admin.IBallBankCardService;
import com.evredor.nft.service.admin.IBallBankService;
import com.evredor.nft.service.admin.IBallLoggerCalendarService;
import com.evredor.nft.service.admin.IBallLoggerRechargeService;
import com.evredor.nft.service.admin.IBallLoggerWithdrawalService;
import com.evredor.nft.service.admin.IBallPayBehalfService;
import com.evredor.nft.service.admin.IBallPaymentManagementService;
import com.evredor.nft.service.admin.IBallPlayerGroupReportService;
import com.evredor.nft.service.admin.IBallPlayerReportService;
import com.evredor.nft.service.admin.IBallPlayerService;
import com.evredor.nft.service.admin.IBallSystemConfigService;
import com.evredor.nft.service.impl.BasePlayerService;
import com.evredor.nft.service.impl.admin.BallPayBehalfServiceImpl;
import com.evredor.nft.service.impl.player.PlayerServiceImpl;
import com.evredor.nft.service.pay.impl.PlayerPayServiceImpl;
import com.evredor.nft.service.pay.india.we.PayRequestDtoCHA;
import com.evredor.nft.service.safe.IBallLoggerSafeRechargeService;
import com.evredor.nft.service.safe.IBallSafeChangeService;
import com.evredor.nft.utils.BigDecimalUtil;
import com.evredor.nft.utils.JsonUtil;
import com.evredor.nft.utils.MapUtil;
import com.evredor.nft.utils.PasswordUtil;
import com.evredor.nft.utils.RedisUtil;
import com.evredor.nft.utils.ResponseMessageUtil;
import com.evredor.nft.utils.RestHttpsUtil;
import com.evredor.nft.utils.cha.SignUtil;
import com.evredor.nft.utils.pay.WowiSignUtil;
import com.evredor.nft.ws.WebSocketManager;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.ResourceAccessException;

/**
 * Holds no per-order state of its own; order state lives in the database and in Redis keys.
 */
@Service
public class PlayerPayServiceDt {

	/**
	 * Gateway traffic is written to the logger named "API_LOG" rather than to a class logger.
	 */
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
	IApiService apiService;
	@Autowired
	BallAdminService adminService;
	@Autowired
	private IBallBalanceChangeService ballBalanceChangeService;

	@Resource
	private IBallLoggerSafeRechargeService loggerSafeRechargeService;
	@Resource
	IBallSafeChangeService safeChangeService;

	@Resource
	private SomeConfig someConfig;

	@Resource
	private IBallBankService ballBankService;

	@Resource
	private IBallLoggerWithdrawalService loggerWithdrawalService;

	@Resource
	private IBallPayBehalfService payBehalfService;

	@Resource
	private IBallPlayerService ballPlayerService;
	@Resource
	private IBallBankCardService bankCardService;

	@Resource
	private IBallPlayerReportService ballPlayerReportService;
	@Resource
	private IBallPlayerGroupReportService ballPlayerGroupReportService;
	@Resource
	private IBallLoggerCalendarService loggerCalendarService;

	/**
	 * Builds a regular recharge record and asks the gateway for a pay link. The record is saved
	 * only when a link comes back, so a failed request leaves no order behind. The response
	 * carries the link under "UrlAddress".
	 */
	public BaseResponse getAllPayPayUrl(BallPlayer currentUser, Double money, String orderId, BallPaymentManagement payType) {
		BallLoggerRecharge build = PlayerServiceImpl.getBallLoggerRecharge(currentUser, money, orderId, payType);
		String payUrl = requestPayUrl(payType, PayRequestDtoCHA.builder().orderNo(orderId).orderAmount(money.toString()).build());

		// requestPayUrl returns "" on every failure, so a blank value covers bad replies, non-1
		// ret codes and exceptions alike; all of them are reported as code 103.
		if (StringUtils.isBlank(payUrl)) {
			return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "rechargeUrlError"));
		}
		Map data = new HashMap();
		data.put("UrlAddress", payUrl);
		// The same map is stored on the record and returned to the player, so both hold the
		// identical link.
		build.setPayUrl(data);
		// 保存充值订单
		playerService.rechargeEditSuperName(currentUser, build);

		return BaseResponse.successWithData(data);
	}

	/**
	 * Follows the same flow as getAllPayPayUrl, but for the safe-recharge ledger. payCallBack
	 * tells these orders apart by the "SADT" order-number prefix.
	 */
	public BaseResponse getPayUrlSafe(BallPlayer currentUser, Double money, String orderId, BallPaymentManagement payType) {
		BallLoggerSafeRecharge build = PlayerServiceImpl.getBallLoggerRechargeSafe(currentUser, money, orderId, payType);
		// When the config switch is set, WowiSignUtil.testRecharge may answer the request itself;
		// a null result falls through to the real gateway call.
		if (someConfig.getApiSwitch() != null) {
			BaseResponse map = WowiSignUtil.testRecharge(build, loggerSafeRechargeService);
			if (map != null) {
				return map;
			}
		}
		String payUrl = requestPayUrl(payType, PayRequestDtoCHA.builder().orderNo(orderId).orderAmount(money.toString()).build());

		if (StringUtils.isBlank(payUrl)) {
			return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "rechargeUrlError"));
		}
		Map data = new HashMap();
		data.put("UrlAddress", payUrl);
		build.setPayUrl(data);
		// The record is inserted only after a link was obtained; both outcomes of the id check
		// return the link.
		loggerSafeRechargeService.insert(build);

		if (build.getId() != null) {
			return BaseResponse.successWithData(data);
		} else {
			return BaseResponse.successWithData(data);
		}
	}

	/**
	 * Posts a deposit order to the gateway URL stored on the payment channel and returns the
	 * "payurl" from the reply. It returns "" on any failure, and exceptions are swallowed here.
	 */
	public String requestPayUrl(BallPaymentManagement paymentManagement, PayRequestDtoCHA payRequest) {
		String url = paymentManagement.getUstdServer();

		try {
			// In the outer form, openid and accesstoken identify the merchant and each business
			// field is sent as "param[name]". Only the param fields take part in the signature.
			MultiValueMap<String, Object> data = new LinkedMultiValueMap<>();
			data.add("openid", paymentManagement.getPaymentKey());
			data.add("accesstoken", paymentManagement.getPrivateKey());
			data.add("param[merchantId]", paymentManagement.getMerchantNo());
			data.add("param[paytypeid]", paymentManagement.getPaymentCode());
			data.add("param[merchantOrderId]", payRequest.getOrderNo());
			// The amount string is parsed back to a double and passed through format2, so the form
			// and the signature use the same text. A non-numeric amount throws and ends in the
			// catch, which returns "".
			data.add("param[amount]", BigDecimalUtil.format2(Double.valueOf(payRequest.getOrderAmount())));
			data.add("param[notifyUrl]", someConfig.getServerUrl() + paymentManagement.getUstdCallback());
			data.add("param[paymentType]", "1");
			// The payer contact fields are fixed literals, not the player's data, and must match
			// their copies in the signing map below.
			data.add("param[firstName]", "alex");
			data.add("param[lastName]", "sample");
			data.add("param[mobile]", "90000000000");
			data.add("param[remark]", "_null");
			data.add("param[email]", "payer@mail.example");

			// Mirrors the param[...] fields without the wrapper and is used only to compute the
			// signature. Any field added to the form must be added here with the same value, or
			// the gateway will compute a different signature.
			Map<String, Object> param = new HashMap<>();
			param.put("merchantId", paymentManagement.getMerchantNo());
			param.put("merchantOrderId", payRequest.getOrderNo());
			param.put("amount", BigDecimalUtil.format2(Double.valueOf(payRequest.getOrderAmount())));
			param.put("notifyUrl", someConfig.getServerUrl() + paymentManagement.getUstdCallback());
			param.put("paymentType", "1");
			param.put("paytypeid", paymentManagement.getPaymentCode());
			param.put("firstName", "alex");
			param.put("lastName", "sample");
			param.put("mobile", "90000000000");
			param.put("remark", "_null");
			param.put("email", "payer@mail.example");
			// signString combines the params with the payment key and the private key, and the
			// result is hashed with MD5 twice. The callbacks verify incoming notices with the same
			// two steps.
			String s = SignUtil.signString(param, paymentManagement.getPaymentKey(), paymentManagement.getPrivateKey());
			String sign = PasswordUtil.genMd5(PasswordUtil.genMd5(s));
			data.add("param[sign]", sign);
			// 日志中不输出访问令牌
			MultiValueMap<String, Object> logData = new LinkedMultiValueMap<>(data);
			logData.remove("accesstoken");
			apiLog.info("DT:{},请求签名数据：{},请求:{}", payRequest, s, logData);

			String response = restHttpsUtil.doPost(url, data, MediaType.APPLICATION_FORM_URLENCODED);

			apiLog.info("DT请求支付响应:{}", response);
			PayDtResponse payCallBackDto = JsonUtil.fromJson(response, PayDtResponse.class);
			// Only ret == 1 counts as success. A reply that cannot be parsed throws, and the catch
			// below also turns that into "".
			if ((payCallBackDto.getRet()) != 1) {
				return "";
			}
			// data is read as a map; a missing or blank "payurl" is reported as a failure, the
			// same as a bad ret.
			Map<String, Object> map = (Map) payCallBackDto.getData();
			Object pay_url = map.get("payurl");
			if (pay_url == null || StringUtils.isBlank(pay_url.toString())) {
				return "";
			}
			return pay_url.toString();

		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Handles deposit notices, and acts only on status 4. Every rejection still returns SUCCESS,
	 * so the gateway gets the same reply whether a notice was applied or dropped. Only an
	 * exception produces a failure response carrying its message.
	 */
	public BaseResponse payCallBack(PayCallbackDt payNotice) {

		apiLog.info("DT支付回调：{}", payNotice);
		try {
			if (payNotice.getStatus() == 4) {
				// Orders whose number starts with "SADT" belong to the safe-recharge ledger and
				// take the parallel path in safeRecharge.
				if (payNotice.getMerchantorderid().startsWith("SADT")) {
					return safeRecharge(payNotice);
				} else {
					BallLoggerRecharge payOrder = loggerRechargeService.findByOrderNo(payNotice.getMerchantorderid());
					if (payOrder == null) {
						apiLog.info("DT无法找到支付订单");
						return BaseResponse.SUCCESS;
					}
					// A balance change already recorded for this order means it was credited. Kind
					// 1 is looked up for recharge type 1, and kind 11 for any other type.
					BallBalanceChange byOrderId = ballBalanceChangeService.findByPlayerOrderId(payOrder.getType() == 1 ? 1 : 11, payOrder.getOrderNo(), payOrder.getPlayerId());
					if (byOrderId != null) {
						return BaseResponse.SUCCESS;
					}

					Long payId = payOrder.getPayId();
					BallPaymentManagement paymentManagement = paymentManagementService.findById(payId);
					// Drops notices for orders created on a channel whose pay type is not 32, the
					// value both deposit paths require.
					if (paymentManagement.getPayType() != 32) {
						apiLog.info("DT订单支付与回调不匹配{}", payOrder);
						return BaseResponse.SUCCESS;
					}
					// The verified fields are the notice's lowercase keys, with sign and ext left
					// out. These differ from the camelCase keys signed on the request side.
					Map<String, Object> data = new HashMap<>();
					data.put("orderid", payNotice.getOrderid());
					data.put("merchantorderid", payNotice.getMerchantorderid());
					data.put("paytypeid", payNotice.getPaytypeid());
					data.put("merchantid", payNotice.getMerchantid());
					data.put("type", payNotice.getType());
					data.put("amount", payNotice.getAmount());
					data.put("realamount", payNotice.getRealamount());
					data.put("payamount", payNotice.getPayamount());
					data.put("fee", payNotice.getFee());
					data.put("status", payNotice.getStatus());
					data.put("notifyurl", payNotice.getNotifyurl());
					data.put("pushtime", payNotice.getPushtime());
					data.put("notifymsg", payNotice.getNotifymsg());
					data.put("callbackurl", payNotice.getCallbackurl());
					data.put("firstname", payNotice.getFirstname());
					data.put("lastname", payNotice.getLastname());
					data.put("mobile", payNotice.getMobile());
					data.put("remark", payNotice.getRemark());
					data.put("email", payNotice.getEmail());
					data.put("receivefee", payNotice.getReceivefee());
					data.put("receiveguarantefee", payNotice.getReceiveguarantefee());
					data.put("receivecappedfee", payNotice.getReceivecappedfee());
					data.put("receiveregularfee", payNotice.getReceiveregularfee());
					data.put("notifytime", payNotice.getNotifytime());
					String s = SignUtil.signString(data, paymentManagement.getPaymentKey(), paymentManagement.getPrivateKey());
					String sign = PasswordUtil.genMd5(PasswordUtil.genMd5(s));

					// A signature mismatch ends processing with only a log line.
					if (!sign.equals(payNotice.getSign())) {
						apiLog.info("DT支付回调:签名失败", payNotice);
						return BaseResponse.SUCCESS;
					}

					// A blank whitelist, or the literal text "null", turns the check off.
					// Otherwise the notice's ext value must appear as a substring of the whitelist
					// text.
					if (StringUtils.isBlank(paymentManagement.getWhiteIp()) || "null".equals(paymentManagement.getWhiteIp())) {
					} else {
						if (!paymentManagement.getWhiteIp().contains(payNotice.getExt())) {
							return BaseResponse.SUCCESS;
						}
					}

					// safeRecharge and behalfCallBack use the same key prefix, so deposit and
					// payout notices share one namespace keyed by order number.
					String key = "player_pay_callback:" + payOrder.getOrderNo();
					long expireTime = redisUtil.getExpire(key);
					// In Redis TTL terms, -2 means the key is absent and -1 means it exists
					// without an expiry. Any existing key means another notice is in progress. A
					// key with no expiry is given 3 seconds so it cannot block the order forever.
					if (expireTime >= -1) {
						if (expireTime == -1) {
							redisUtil.expire(key, 3);
						}
						return BaseResponse.SUCCESS;
					}

					// The increment is the real claim: it lets only the caller that sees 1
					// continue, and the key then lives 5 seconds. Example: notices A and B both
					// pass the TTL check, A's incr returns 1 and proceeds, and B's returns 2 and
					// stops.
					long incr = redisUtil.incr(key, 1);
					redisUtil.expire(key, 5);
					if (incr > 1) {
						return BaseResponse.SUCCESS;
					}

					// Status 2 is the value written below on success; orders already at 2 or 3 are
					// left untouched.
					if (payOrder.getStatus() == 2 || payOrder.getStatus() == 3) {
						return BaseResponse.SUCCESS;
					}
					// The paid amount, not the requested one, is converted into internal units
					// with PLAYER_MONEY_UNIT. longValue then drops any fraction left after the
					// multiply.
					Double mul = BigDecimalUtil.mul(Double.parseDouble(payNotice.getPayamount()), BigDecimalUtil.PLAYER_MONEY_UNIT);
					// This partial update holds only the id, status and real amount. onIndSuccess
					// receives the update's result and carries out the follow-up work after a
					// recharge.
					BallLoggerRecharge edit = BallLoggerRecharge.builder().id(payOrder.getId()).status(2).moneyReal(mul.longValue()).build();
					boolean editRes = loggerRechargeService.edit(edit);
					// 公用 充值成功后操作
					PlayerPayServiceImpl.onIndSuccess(payOrder, paymentManagement, mul, edit, editRes, systemConfigService, loggerRechargeService, webSocketManager,
							apiLog);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return BaseResponse.failedWithMsg("error[" + e.getMessage() + "]");
		}
		return BaseResponse.SUCCESS;
	}

	/**
	 * Mirrors the regular branch of payCallBack, with the same lookup, pay-type, signature,
	 * whitelist and Redis checks. It differs only in checking safe changes of kind 1 and in
	 * handing the credit to editRe. Exceptions propagate to payCallBack, which turns them into a
	 * failure response.
	 */
	private BaseResponse safeRecharge(PayCallbackDt payNotice) throws ParseException, IOException, ToBalanceNotEnoughException {
		BallLoggerSafeRecharge payOrder = loggerSafeRechargeService.findByOrderNo(payNotice.getMerchantorderid());
		if (payOrder == null) {
			apiLog.info("DT无法找到支付订单");
			return BaseResponse.SUCCESS;
		}
		BallSafeChange byOrderId = safeChangeService.findByPlayerOrderId(1, payOrder.getOrderNo(), payOrder.getPlayerId());
		if (byOrderId != null) {
			return BaseResponse.SUCCESS;
		}
		Long payId = payOrder.getPayId();
		BallPaymentManagement paymentManagement = paymentManagementService.findById(payId);
		if (paymentManagement.getPayType() != 32) {
			apiLog.info("DT订单支付与回调不匹配{}", payOrder);
			return BaseResponse.SUCCESS;
		}
		Map<String, Object> data = new HashMap<>();
		data.put("orderid", payNotice.getOrderid());
		data.put("paytypeid", payNotice.getPaytypeid());
		data.put("merchantorderid", payNotice.getMerchantorderid());
		data.put("merchantid", payNotice.getMerchantid());
		data.put("type", payNotice.getType());
		data.put("amount", payNotice.getAmount());
		data.put("realamount", payNotice.getRealamount());
		data.put("payamount", payNotice.getPayamount());
		data.put("fee", payNotice.getFee());
		data.put("status", payNotice.getStatus());
		data.put("notifyurl", payNotice.getNotifyurl());
		data.put("pushtime", payNotice.getPushtime());
		data.put("notifymsg", payNotice.getNotifymsg());
		data.put("callbackurl", payNotice.getCallbackurl());
		data.put("firstname", payNotice.getFirstname());
		data.put("lastname", payNotice.getLastname());
		data.put("mobile", payNotice.getMobile());
		data.put("remark", payNotice.getRemark());
		data.put("email", payNotice.getEmail());
		data.put("receivefee", payNotice.getReceivefee());
		data.put("receiveguarantefee", payNotice.getReceiveguarantefee());
		data.put("receivecappedfee", payNotice.getReceivecappedfee());
		data.put("receiveregularfee", payNotice.getReceiveregularfee());
		data.put("notifytime", payNotice.getNotifytime());
		String s = SignUtil.signString(data, paymentManagement.getPaymentKey(), paymentManagement.getPrivateKey());
		String sign = PasswordUtil.genMd5(PasswordUtil.genMd5(s));

		if (!sign.equals(payNotice.getSign())) {
			apiLog.info("DT支付回调:签名失败", payNotice);
			return BaseResponse.SUCCESS;
		}

		if (StringUtils.isBlank(paymentManagement.getWhiteIp()) || "null".equals(paymentManagement.getWhiteIp())) {
		} else {
			if (!paymentManagement.getWhiteIp().contains(payNotice.getExt())) {
				return BaseResponse.SUCCESS;
			}
		}

		String key = "player_pay_callback:" + payOrder.getOrderNo();
		long expireTime = redisUtil.getExpire(key);
		if (expireTime >= -1) {
			if (expireTime == -1) {
				redisUtil.expire(key, 3);
			}
			return BaseResponse.SUCCESS;
		}

		long incr = redisUtil.incr(key, 1);
		redisUtil.expire(key, 5);
		if (incr > 1) {
			return BaseResponse.SUCCESS;
		}

		if (payOrder.getStatus() == 2 || payOrder.getStatus() == 3) {
			return BaseResponse.SUCCESS;
		}
		// The paid amount string from the notice is set on the order, and editRe applies it.
		// Unlike the regular path, no unit conversion happens here.
		payOrder.setMoneyParam(payNotice.getPayamount());
		loggerSafeRechargeService.editRe(payOrder);

		return BaseResponse.SUCCESS;
	}

	/**
	 * Sends a withdrawal payout to the gateway and records request and reply in the caller's
	 * behalfMap as "req" and "res", with "timeout" = 1 on network failures. On ret 1 the
	 * withdrawal gets status 5 and the gateway order id; otherwise only its failure remark
	 * changes.
	 */
	public BaseResponse behalfRequest(BallPayBehalf ballPayBehalf, BallLoggerWithdrawal withdrawal, BallBankCard bankCard, Map<String, Object> behalfMap) {
		String url = ballPayBehalf.getServerUrl();
		String failMessage = null;
		try {
			// usdtMoney is held in internal units; dividing by PLAYER_MONEY_UNIT gives the amount
			// sent, the reverse of the conversion in payCallBack.
			double div = BigDecimalUtil.div(withdrawal.getUsdtMoney(), BigDecimalUtil.PLAYER_MONEY_UNIT);
			MultiValueMap<String, Object> data = new LinkedMultiValueMap<>();
			data.add("openid", ballPayBehalf.getPaymentKey());
			data.add("accesstoken", ballPayBehalf.getPrivateKey());
			data.add("param[merchantId]", ballPayBehalf.getMerchantNo());
			data.add("param[merchantOrderId]", withdrawal.getOrderNo());
			data.add("param[amount]", BigDecimalUtil.format2(div));
			data.add("param[currency]", "RUB");
			data.add("param[notifyUrl]", someConfig.getServerUrl() + ballPayBehalf.getLocalCallback());
			data.add("param[fundAccount][accountType]", "bank_account");
			data.add("param[fundAccount][bankAccount][name]", "BANK OF INDIA");
			data.add("param[fundAccount][bankAccount][bankCode]", bankCard.getBackEncoding());
			data.add("param[fundAccount][bankAccount][accountNumber]", bankCard.getCardNumber());
			// The card holder name is split on single spaces. "A B" gives first name "A" and last
			// name "B"; a one-word name fills both fields; words after the second are dropped.
			String[] split = bankCard.getCardName().split(" ");
			data.add("param[fundAccount][contact][firstName]", split[0]);
			data.add("param[fundAccount][contact][lastName]", split.length > 1 ? split[1] : split[0]);
			data.add("param[fundAccount][contact][email]", "payee@mail.example");
			data.add("param[fundAccount][contact][mobile]", StringUtils.isBlank(bankCard.getPhone()) ? "90000000001" : bankCard.getPhone());
			// The address is the province followed directly by the city. When that is blank, a
			// fixed placeholder address is sent.
			String addr = bankCard.getProvince() + bankCard.getCity();
			if (StringUtils.isBlank(addr)) {
				addr = "Suite 1 Sample Road， Sample City， XX 00000";
			}
			data.add("param[fundAccount][contact][address]", addr);

			// Nested fields are signed as sorted maps. ksort sorts bankAccount and contact, which
			// go into fundAccount, which is sorted too, so signString always sees the same nested
			// key order.
			Map<String, Object> bankAccount = new HashMap<>();
			bankAccount.put("name", "BANK OF INDIA");
			bankAccount.put("bankCode", bankCard.getBackEncoding());
			bankAccount.put("accountNumber", bankCard.getCardNumber());
			Map<String, Object> contact = new HashMap<>();
			contact.put("firstName", split[0]);
			contact.put("lastName", split.length > 1 ? split[1] : split[0]);
			contact.put("email", "payee@mail.example");
			contact.put("mobile", StringUtils.isBlank(bankCard.getPhone()) ? "90000000001" : bankCard.getPhone());
			contact.put("address", addr);

			Map<String, Object> fundAccount = new HashMap<>();
			fundAccount.put("accountType", "bank_account");
			fundAccount.put("bankAccount", SignUtil.ksort(bankAccount));
			fundAccount.put("contact", SignUtil.ksort(contact));
			Map<String, Object> param = new HashMap<>();
			param.put("merchantId", ballPayBehalf.getMerchantNo());
			param.put("merchantOrderId", withdrawal.getOrderNo());
			param.put("amount", BigDecimalUtil.format2(div));
			param.put("currency", "RUB");
			param.put("notifyUrl", someConfig.getServerUrl() + ballPayBehalf.getLocalCallback());
			param.put("fundAccount", SignUtil.ksort(fundAccount));

			String s = SignUtil.signString(param, ballPayBehalf.getPaymentKey(), ballPayBehalf.getPrivateKey());
			String sign = PasswordUtil.genMd5(PasswordUtil.genMd5(s));
			data.add("param[sign]", sign);

			// 日志中不输出访问令牌
			MultiValueMap<String, Object> logData = new LinkedMultiValueMap<>(data);
			logData.remove("accesstoken");
			apiLog.info("DT请求代付数据：{}", logData);

			// The request is stored before the post, so the caller has it even when the call
			// throws.
			behalfMap.put("req", data.toSingleValueMap());
			String response = restHttpsUtil.doPost(url, data, MediaType.APPLICATION_FORM_URLENCODED);
			behalfMap.put("res", response);
			apiLog.info("DT请求代付响应:{}", response);
			PayDtResponse payCallBackDto = JsonUtil.fromJson(response, PayDtResponse.class);
			// behalfNo keeps the gateway's order id and behalfId the channel used. behalfCallBack
			// later loads that channel to verify the notice.
			if ((payCallBackDto.getRet()) == 1) {
				Map<String, Object> data1 = (Map) payCallBackDto.getData();
				loggerWithdrawalService.edit(BallLoggerWithdrawal.builder().id(withdrawal.getId()).status(5).behalfNo(data1.get("orderid").toString()).usdtMoney(withdrawal.getUsdtMoney())
						.usdtRate(withdrawal.getUsdtRate()).remarkFail("").behalfId(ballPayBehalf.getId()).behalfTime(System.currentTimeMillis()).build());
				return BaseResponse.successWithData(MapUtil.newMap("sucmsg", "e64"));
			} else {
				// The gateway's message becomes the failure remark, and the status stays as it
				// was.
				loggerWithdrawalService.edit(BallLoggerWithdrawal.builder().id(withdrawal.getId()).remarkFail(payCallBackDto.getMsg()).build());
				return BaseResponse.failedWithMsg(payCallBackDto.getMsg());
			}
		} catch (ResourceAccessException e) {
			// Network failures and timeouts set "timeout" but leave the withdrawal unchanged. Only
			// the generic branch below writes a remark.
			behalfMap.put("timeout", 1);
			behalfMap.put("res", e.getMessage());
			failMessage = e.getMessage();
		} catch (SocketTimeoutException e) {
			behalfMap.put("timeout", 1);
			behalfMap.put("res", e.getMessage());
			failMessage = e.getMessage();
		} catch (Exception e) {
			e.printStackTrace();
			behalfMap.put("res", e.getMessage());
			failMessage = e.getMessage();
			// The message is cut to 250 characters before it is stored, so a 300-character message
			// keeps its first 250. A null message is stored as null.
			failMessage = failMessage != null && failMessage.length() > 250 ? failMessage.substring(0, 250) : failMessage;
			loggerWithdrawalService.edit(BallLoggerWithdrawal.builder().id(withdrawal.getId()).remarkFail(failMessage).build());
		}
		return BaseResponse.failedWithMsg("error[" + failMessage + "]");
	}

	/**
	 * 代付回调
	 **/
	public void behalfCallBack(Map<String, Object> payNotice, String ipAddress) {
		// Handles payout notices. Each rejection simply returns, and only a verified status of 4
		// or 3 changes the withdrawal. The checks run in this order: order lookup, skip on status
		// 8, skip when a kind-12 balance change exists, channel pay type 32, IP whitelist,
		// signature, Redis claim, and finally a duplicate status 4.
		apiLog.info("DT代付回调:{}", payNotice);

		BallLoggerWithdrawal withdrawal = loggerWithdrawalService.findByOrderNo(String.valueOf(payNotice.get("merchantorderid")));
		if (withdrawal == null) {
			apiLog.info("DT代付回调订单未找到:{}", payNotice);
			return;
		}
		if (withdrawal.getStatus() == 8) {
			return;
		}
		BallBalanceChange byOrderId = ballBalanceChangeService.findByPlayerOrderId(12, withdrawal.getOrderNo(), withdrawal.getPlayerId());
		if (byOrderId != null) {
			apiLog.info("DT代付回调，已失败退款:{}", payNotice);
			return;
		}

		// The channel is the one behalfRequest stored as behalfId, and its keys are the ones used
		// for verification.
		BallPayBehalf ballPayBehalf = payBehalfService.findById(withdrawal.getBehalfId());

		if (ballPayBehalf.getPayType2() != 32) {
			apiLog.info("DT代付订单支付与回调不匹配{}", withdrawal);
			return;
		}

		// Here the whitelist is matched against the request's own ipAddress, not against a field
		// of the notice.
		if (!(ballPayBehalf == null || StringUtils.isBlank(ballPayBehalf.getWhiteIp()) || "null".equals(ballPayBehalf.getWhiteIp()))) {
			if (!ballPayBehalf.getWhiteIp().contains(ipAddress)) {
				apiLog.info("DT代付,请求IP限制:{}", ipAddress);
				return;
			}
		}

		// Removing sign changes the caller's map, so the signature is computed over all remaining
		// fields exactly as received.
		String sign = payNotice.get("sign").toString();
		payNotice.remove("sign");
		String s = SignUtil.signString(payNotice, ballPayBehalf.getPaymentKey(), ballPayBehalf.getPrivateKey());
		String sign2 = PasswordUtil.genMd5(PasswordUtil.genMd5(s));

		if (!sign2.equals(sign)) {
			apiLog.info("DT代付回调:签名失败", payNotice);
			return;
		}

		// Uses the same claim protocol as payCallBack: an existing key ends the call, and only the
		// caller whose incr returns 1 continues.
		String key = "player_pay_callback:" + payNotice.get("merchantorderid");
		long expireTime = redisUtil.getExpire(key);
		if (expireTime >= -1) {
			if (expireTime == -1) {
				redisUtil.expire(key, 3);
			}
			return;
		}

		long incr = redisUtil.incr(key, 1);
		redisUtil.expire(key, 5);
		if (incr > 1) {
			apiLog.info("DT代付回调频率限制:{}", payNotice);
			return;
		}

		// Status 4 is the success value written below, so a second success notice stops here.
		if (withdrawal.getStatus() == 4) {
			apiLog.info("DT代付回调:重复回调");
			return;
		}
		BallLoggerWithdrawal edit = BallLoggerWithdrawal.builder().id(withdrawal.getId()).build();
		edit.setOker("sys");
		edit.setUpdatedAt(System.currentTimeMillis());
		// Gateway status 4 maps to withdrawal status 4, and gateway status 3 maps to status 6 with
		// notifymsg as the remark. Any other value is logged and ignored.
		Object status = payNotice.get("status");
		int sta = Integer.parseInt(status.toString());
		if (sta == 4) {
			edit.setStatus(4);
		} else {
			if (sta == 3) {
				edit.setStatus(6);
				edit.setRemarkFail(String.valueOf(payNotice.get("notifymsg")));
			} else {
				apiLog.info("DT代付回调:状态不明{}", payNotice);
				return;
			}
		}
		// 订单更新
		Boolean res = loggerWithdrawalService.edit(edit);

		// onWithdrawalSuccess runs only when the update succeeded with status 4. A status-6
		// outcome ends with the update alone.
		if (res && edit.getStatus() == 4) {
			BallPlayer player = basePlayerService.findById(withdrawal.getPlayerId());
			BallPayBehalfServiceImpl.onWithdrawalSuccess(withdrawal, player, ballPlayerService, ballBalanceChangeService, bankCardService, basePlayerService, ballPlayerReportService);
		}
	}

}
