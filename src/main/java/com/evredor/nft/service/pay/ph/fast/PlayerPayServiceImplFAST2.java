/*
 * Connects players to one external payment gateway for deposits, for deposits into the separate
 * recharge log kept by loggerSafeRechargeService, and for withdrawal payouts, and it processes the
 * gateway's asynchronous notifications. getPayUrl and getPayUrlSafe build a local order record,
 * call requestPayUrl for a checkout URL, and store the record only when a URL comes back. Outgoing
 * requests and incoming notifications use one signing scheme: fields sorted by SignUtil.sortData,
 * the channel's payment key appended, then MD5. payCallBack and behalfCallBack guard against
 * repeat processing with existing balance-change records, a short Redis lock and order status
 * checks before changing any order.
 */
package com.evredor.nft.service.pay.ph.fast;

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
import com.evredor.nft.bean.dto.resp.BaseResponse;
import com.evredor.nft.config.SomeConfig;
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
import com.evredor.nft.service.admin.IBallVipService;
import com.evredor.nft.service.admin.IBallWalletService;
import com.evredor.nft.service.impl.BasePlayerService;
import com.evredor.nft.service.impl.admin.BallPayBehalfServiceImpl;
import com.evredor.nft.service.impl.player.PlayerServiceImpl;
import com.evredor.nft.service.pay.impl.PlayerPayServiceImpl;
import com.evredor.nft.service.safe.IBallLoggerSafeRechargeService;
import com.evredor.nft.service.safe.IBallSafeChangeService;
import com.evredor.nft.utils.BigDecimalUtil;
import com.evredor.nft.utils.HttpUtil;
import com.evredor.nft.utils.JsonUtil;
import com.evredor.nft.utils.MapUtil;
import com.evredor.nft.utils.PasswordUtil;
import com.evredor.nft.utils.RedisUtil;
import com.evredor.nft.utils.ResponseMessageUtil;
import com.evredor.nft.utils.RestHttpsUtil;
import com.evredor.nft.utils.cha.SignUtil;
import com.evredor.nft.utils.pay.WowiSignUtil;
import com.evredor.nft.ws.WebSocketManager;

import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.client.ResourceAccessException;

@Service
public class PlayerPayServiceImplFAST2 implements IPlayerPayServiceFAST2 {

	/**
	 * All outgoing requests, gateway responses and notifications are written to the logger named
	 * API_LOG rather than to a class logger.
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

	@Autowired
	IBallPlayerGroupReportService ballPlayerGroupReportService;

	@Resource
	IBallLoggerSafeRechargeService loggerSafeRechargeService;

	@Resource
	IBallSafeChangeService safeChangeService;

	@Resource
	private SomeConfig someConfig;

	@Resource
	IBallLoggerCalendarService loggerCalendarService;

	@Autowired
	RestHttpsUtil restHttpsUtil;

	@Resource
	IBallWalletService ballWalletService;

	@Resource
	IBallBankCardService ballBankCardService;

	@Override
	public BaseResponse getPayUrl(BallPlayer currentUser, Double money, String orderId,
								  BallPaymentManagement payType, int country) {
		// The recharge record is built before the gateway call but is handed to
		// rechargeEditSuperName only after a non-blank URL returns, so a failed gateway call
		// leaves the record unstored.
		BallLoggerRecharge build = PlayerServiceImpl.getBallLoggerRecharge(currentUser, money, orderId, payType);
		String payUrl = requestPayUrl(payType,
				PayParamDtoTnz.builder()
						.orderNo(orderId)
						.amount(String.valueOf(money.intValue()))
						.build(), country);

		if (StringUtils.isBlank(payUrl)) {
				return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "rechargeUrlError"));
		}
		// The URL sits under the key UrlAddress both in the stored record and in the data returned
		// to the client.
		Map map = new HashMap<>();
		map.put("UrlAddress", payUrl);
		build.setPayUrl(map);
		playerService.rechargeEditSuperName(currentUser, build);
		return BaseResponse.successWithData(map);
	}

	@Override
	public BaseResponse getPayUrlSafe(BallPlayer currentUser, Double money, String orderId,
									  BallPaymentManagement payType, int country) {
		BallLoggerSafeRecharge build = PlayerServiceImpl.getBallLoggerRechargeSafe(currentUser, money, orderId, payType);
		// When apiSwitch is set, WowiSignUtil.testRecharge may answer the request itself; a
		// non-null response is returned at once and no gateway call is made.
		if(someConfig.getApiSwitch()!=null) {
			BaseResponse map = WowiSignUtil.testRecharge(build, loggerSafeRechargeService);
			if (map != null) return map;
		}
		String payUrl = requestPayUrl(payType,
				PayParamDtoTnz.builder()
						.orderNo(orderId)
						.amount(String.valueOf(money.intValue()))
						.build(), country);

		if (StringUtils.isBlank(payUrl)) {
			return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "rechargeUrlError"));
		}
		Map map = new HashMap<>();
		map.put("UrlAddress", payUrl);
		build.setPayUrl(map);
		loggerSafeRechargeService.insert(build);
		// A null id after insert is treated as a failed save, and the client gets the same code
		// 103 as for a missing URL.
		if(build.getId()!=null) {
			return BaseResponse.successWithData(map);
		}else{
			return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "rechargeUrlError"));
		}
	}

	@Override
	public String requestPayUrl(BallPaymentManagement paymentManagement, PayParamDtoTnz payParam, int country) {
		// This method never throws: any parsing, network or signing error is printed and becomes
		// an empty string, which both callers treat as failure.
		String url = paymentManagement.getUstdServer();
		try {
			Map<String, Object> payMap = new HashMap<>();
			// The amount arrives as a whole-number string from the callers and is reformatted with
			// BigDecimalUtil.format2 before being sent as orderAmt.
			String mul = BigDecimalUtil.format2(Double.parseDouble(payParam.getAmount()));
			payMap.put("orderNo", payParam.getOrderNo());
			payMap.put("merchantNo", paymentManagement.getMerchantNo());
			payMap.put("orderAmt", mul);
			// productCode is sent only when the channel has a payment code, so without one the
			// field is absent from both the request and the signed string.
			if (!StringUtils.isBlank(paymentManagement.getPaymentCode())) {
				payMap.put("productCode", paymentManagement.getPaymentCode());
			}
			payMap.put("notifyUrl", someConfig.getServerUrl() + paymentManagement.getUstdCallback());
			// Country 2 needs payer contact fields, and these are fixed values, not taken from the
			// player.
			if (country == 2) {
				payMap.put("firstName", "Sam");
				payMap.put("lastName", "Lee");
				payMap.put("payEmail", "sam.lee@mail.example");
				payMap.put("payPhone", "0100000000");
			}
			// The sign entry is added only after hashing, so it is never part of its own signed
			// string; adding or removing any field above changes the signature the gateway
			// expects.
			String s = SignUtil.sortData(payMap);
			String sign = PasswordUtil.genMd5(s + paymentManagement.getPaymentKey());
			payMap.put("sign", sign);
			apiLog.info("FAST请求支付数据：{},签名串:{}", payMap, sign);
			String response = HttpUtil.doPost(url, null, JsonUtil.toJson(payMap));
			apiLog.info("FAST请求支付地址:{}", response);
			Map payCallBackDto = JsonUtil.fromJson(response, Map.class);
			// Only a response whose code equals the string 10000 can yield a URL; another code, or
			// a missing or blank url, gives an empty string, and a missing code throws into the
			// catch, which also ends in an empty string.
			if (!payCallBackDto.get("code").equals("10000")) {
				return "";
			}
			Object payUrl = payCallBackDto.get("url");
			if (payUrl == null || StringUtils.isBlank(payUrl.toString())) {
				return "";
			}
			return payUrl.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	@Override
	public String payCallBack(PayCallBackFast2 payCallBackDto) {
		// The returned string is the reply to the gateway: OK after crediting and for ignored
		// notifications, success when the channel or signature does not match, and fail only when
		// an exception is thrown.
		apiLog.info("FAST支付回调：{}:{}", payCallBackDto);
		try {
			// Only status 1 notifications are processed; any other status is acknowledged with OK
			// and changes nothing.
			if (!payCallBackDto.getStatus().equals("1")) {
				return "OK";
			}
			// Order numbers beginning with SAFAT belong to the separate recharge log and go
			// through safeRecharge, which applies the same checks.
			if (payCallBackDto.getOrderNo().startsWith("SAFAT")) {
				return safeRecharge(payCallBackDto);
			}
			BallLoggerRecharge payOrder = loggerRechargeService.findByOrderNo(payCallBackDto.getOrderNo());
			if (payOrder == null) {
				apiLog.info("FAST无法找到支付订单");
				return "OK";
			}
			// An existing balance change for this order means the credit was already applied; the
			// change type looked up is 1 for recharge type 1 and 11 for every other type.
			BallBalanceChange byOrderId = ballBalanceChangeService.findByPlayerOrderId(
					payOrder.getType().intValue() == 1 ? 1 : 11, payOrder.getOrderNo(), payOrder.getPlayerId());
			if (byOrderId != null) {
				return "OK";
			}
			// Short lock against concurrent notifications for one order: any TTL of -1 or above is
			// treated as a lock already held, and one with no expiry (-1) is given 3 seconds so it
			// cannot block forever. Otherwise incr claims the key with a 5-second expiry, and only
			// the caller that sees 1 goes on.
			String key = "player_pay_callback:" + payCallBackDto.getOrderNo();
			long expire = redisUtil.getExpire(key);
			if (expire >= -1) {
				if (expire == -1) {
					redisUtil.expire(key, 3);
				}
				return "OK";
			} else {
				long incr = redisUtil.incr(key, 1);
				redisUtil.expire(key, 5);
				if (incr > 1) {
					return "OK";
				}
			}
			// Only channels whose pay type is 18 or 28 are handled here; any other is logged and
			// answered with success.
			BallPaymentManagement paymentManagement = paymentManagementService.findById(payOrder.getPayId());
			if (paymentManagement.getPayType().intValue() != 18) {
				if (paymentManagement.getPayType().intValue() != 28) {
					apiLog.info("FAST订单支付与回调不匹配{}", payOrder);
					return "success";
				}
			}
			Map<String, Object> payMap = new HashMap<>();
			payMap.put("sysOrderNo", payCallBackDto.getSysOrderNo());
			payMap.put("sucOrderAmount", payCallBackDto.getSucOrderAmount());
			payMap.put("resultTime", payCallBackDto.getResultTime());
			payMap.put("orderNo", payCallBackDto.getOrderNo());
			payMap.put("orderAmount", payCallBackDto.getOrderAmount());
			payMap.put("orderTime", payCallBackDto.getOrderTime());
			payMap.put("message", payCallBackDto.getMessage());
			payMap.put("status", payCallBackDto.getStatus());
			payMap.put("merchantNo", payCallBackDto.getMerchantNo());
			// The signature is rebuilt from exactly these nine notification fields with the same
			// scheme as requestPayUrl and compared through signMatches.
			String s = SignUtil.sortData(payMap);
			String sign = PasswordUtil.genMd5(s + paymentManagement.getPaymentKey());
			if (!signMatches(sign, payCallBackDto.getSign())) {
				apiLog.info("FAST支付回调:签名失败", payCallBackDto);
				return "success";
			}
			// When the channel has a white IP list (not blank and not the literal text null), the
			// notification's extInfo must occur in it as a substring; otherwise the notification
			// is acknowledged and ignored.
			if (!StringUtils.isBlank(paymentManagement.getWhiteIp()) && !"null".equals(paymentManagement.getWhiteIp()) && !paymentManagement.getWhiteIp().contains(payCallBackDto.getExtInfo())) {
				return "OK";
			}
			// Orders already in status 2 or 3 are not credited again.
			if (payOrder.getStatus().intValue() == 2 || payOrder.getStatus().intValue() == 3 ) {
				return "OK";
			}
			// The credit comes from sucOrderAmount in the notification, not from the amount first
			// requested, multiplied by PLAYER_MONEY_UNIT into internal units; longValue then drops
			// any fraction.
			Double mul = BigDecimalUtil.mul(Double.parseDouble(payCallBackDto.getSucOrderAmount()), BigDecimalUtil.PLAYER_MONEY_UNIT.longValue());
			BallLoggerRecharge edit = BallLoggerRecharge.builder().id(payOrder.getId())
					.status(2).moneyReal(mul.longValue()).build();
			// The order is set to status 2 with the real amount first, and onIndSuccess receives
			// both the edit and its result to finish the credit.
			boolean editRes = loggerRechargeService.edit(edit);
			PlayerPayServiceImpl.onIndSuccess(payOrder, paymentManagement, mul, edit, editRes,
					systemConfigService, loggerRechargeService, webSocketManager, apiLog);
			return "OK";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "fail";
	}

	/**
	 * Mirrors payCallBack for the separate recharge log: the duplicate check uses
	 * safeChangeService with change type 1, and instead of crediting it stores the paid amount and
	 * passes the order to editRe.
	 */
	private String safeRecharge(PayCallBackFast2 payCallBackDto) throws Exception {
		BallLoggerSafeRecharge payOrder = loggerSafeRechargeService.findByOrderNo(payCallBackDto.getOrderNo());
		if (payOrder == null) {
			apiLog.info("FAST无法找到支付订单");
			return "OK";
		}
		BallSafeChange byOrderId = safeChangeService.findByPlayerOrderId(1, payOrder.getOrderNo(), payOrder.getPlayerId());
		if (byOrderId != null) {
			return "OK";
		}
		// Same lock as in payCallBack, with the same key format based on the merchant order
		// number.
		String key = "player_pay_callback:" + payCallBackDto.getOrderNo();
		long expire = redisUtil.getExpire(key);
		if (expire >= -1) {
			if (expire == -1) {
				redisUtil.expire(key, 3);
			}
			return "OK";
		} else {
			long incr = redisUtil.incr(key, 1);
			redisUtil.expire(key, 5);
			if (incr > 1) {
				return "OK";
			}
		}
		BallPaymentManagement paymentManagement = paymentManagementService.findById(payOrder.getPayId());
		if (paymentManagement.getPayType().intValue() != 18) {
			if (paymentManagement.getPayType().intValue() != 28) {
				apiLog.info("FAST订单支付与回调不匹配{}", payOrder);
				return "success";
			}
		}
		Map<String, Object> payMap = new HashMap<>();
		payMap.put("sysOrderNo", payCallBackDto.getSysOrderNo());
		payMap.put("sucOrderAmount", payCallBackDto.getSucOrderAmount());
		payMap.put("resultTime", payCallBackDto.getResultTime());
		payMap.put("orderNo", payCallBackDto.getOrderNo());
		payMap.put("orderAmount", payCallBackDto.getOrderAmount());
		payMap.put("orderTime", payCallBackDto.getOrderTime());
		payMap.put("message", payCallBackDto.getMessage());
		payMap.put("status", payCallBackDto.getStatus());
		payMap.put("merchantNo", payCallBackDto.getMerchantNo());
		String s = SignUtil.sortData(payMap);
		String sign = PasswordUtil.genMd5(s + paymentManagement.getPaymentKey());
		if (!signMatches(sign, payCallBackDto.getSign())) {
			apiLog.info("FAST支付回调:签名失败", payCallBackDto);
			return "success";
		}
		if (!StringUtils.isBlank(paymentManagement.getWhiteIp()) && !"null".equals(paymentManagement.getWhiteIp()) && !paymentManagement.getWhiteIp().contains(payCallBackDto.getExtInfo())) {
			return "OK";
		}
		if (payOrder.getStatus().intValue() == 2 || payOrder.getStatus().intValue() == 3 ) {
			return "OK";
		}
		// Unlike payCallBack, the paid amount is stored unconverted, as the raw sucOrderAmount
		// string, before editRe is called.
		payOrder.setMoneyParam(payCallBackDto.getSucOrderAmount());
		loggerSafeRechargeService.editRe(payOrder);
		return "OK";
	}

	/**
	 * MessageDigest.isEqual takes time that does not depend on where the bytes first differ; a
	 * null on either side never matches.
	 */
	private static boolean signMatches(String expected, String actual) {
		if (expected == null || actual == null) {
			return false;
		}
		return MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8),
				actual.getBytes(StandardCharsets.UTF_8));
	}

	@Override
	public BaseResponse behalfRequest(BallPayBehalf ballPayBehalf,
									  BallLoggerWithdrawal withdrawal,
									  BallBankCard bankCard, Map<String, Object> behalfMap, int country) {
		// behalfMap belongs to the caller and receives the raw response or exception message under
		// res, plus timeout set to 1 when the call timed out.
		String url = ballPayBehalf.getServerUrl();
		String failMessage = null;
		try {
			// Withdrawal money is kept in internal units, so usdtMoney is divided by
			// PLAYER_MONEY_UNIT and formatted before being sent as orderAmt.
			String div = BigDecimalUtil.format2(BigDecimalUtil.div(withdrawal.getUsdtMoney().longValue(), BigDecimalUtil.PLAYER_MONEY_UNIT.longValue()));
			Map<String, Object> payMap = new HashMap<>();
			payMap.put("merchantNo", ballPayBehalf.getMerchantNo());
			payMap.put("orderNo", withdrawal.getOrderNo());
			payMap.put("orderAmt", div);
			payMap.put("productCode", ballPayBehalf.getDocumentNo());
			payMap.put("notifyUrl", someConfig.getServerUrl() + ballPayBehalf.getLocalCallback());

			payMap.put("accName", bankCard.getCardName());
			payMap.put("accNo", bankCard.getCardNumber());
			// Area type -1 marks a wallet card: its city field names the wallet and is matched
			// case-insensitively to a fixed account code. An unknown name fails before any request
			// is sent, and a null city throws into the general catch below.
			if (bankCard.getAreaType() != null && bankCard.getAreaType().intValue() == -1) {
				switch (bankCard.getCity().toLowerCase()) {
					case "gcash":
						payMap.put("accCode", "PHP_WALLET_GCASH");
						break;
					case "grabpay":
						payMap.put("accCode", "PHP_WALLET_GRABPAY");
						break;
					case "omnipay":
						payMap.put("accCode", "PHP_WALLET_OMNIPAY");
						break;
					case "maya":
						payMap.put("accCode", "PHP_WALLET_PAYMAYA");
						break;
					case "coins":
						payMap.put("accCode", "PHP_WALLET_COINS");
						break;
					case "shopeepay":
						payMap.put("accCode", "PHP_WALLET_SHOPEE");
						break;
					default:
						return BaseResponse.failedWithMsg(bankCard.getCity() + " Wallet can't be behalf");
				}
			} else {
				// For bank cards, the first bank found by the card's bank name in the behalf
				// channel's area supplies accCode; with no match, accCode is left out of the
				// request.
				Long areaId = ballPayBehalf.getAreaId();
				List<BallBank> banks = ballBankService.findByName(areaId, bankCard.getBankName());
				if(banks!=null&&!banks.isEmpty()){
					BallBank bank = banks.get(0);
					payMap.put("accCode", bank.getBankCode());
				}
			}
			// Country 2 adds fixed phone and transfer-mode fields, sends the card's backEncoding
			// as ext1, and overrides any accCode chosen above.
			if (country == 2) {
				payMap.put("accPhone", "9000000000");
				payMap.put("transferMode", "Banktransfer");
				payMap.put("ext1", bankCard.getBackEncoding());
				payMap.put("accCode", "INR_CB");
			}
			String s = SignUtil.sortData(payMap);
			String sign = PasswordUtil.genMd5(s + ballPayBehalf.getPaymentKey());
			payMap.put("sign", sign);
			apiLog.info("FAST请求代付数据：{},签名:{}", payMap, sign);
			String response = HttpUtil.doPost(url, null, JsonUtil.toJson(payMap));
			apiLog.info("FAST请求代付:{}:{}", response, withdrawal.getOrderNo());
			behalfMap.put("res", response);
			Map payCallBackDto = JsonUtil.fromJson(response, Map.class);
			// On code 10000 the withdrawal moves to status 5 and records this behalf channel and
			// the request time; behalfCallBack later sets status 4 or 6.
			if (payCallBackDto.get("code").equals("10000")) {
				loggerWithdrawalService.edit(BallLoggerWithdrawal.builder().id(withdrawal.getId())
						.status(5).usdtMoney(withdrawal.getUsdtMoney())
						.usdtRate(withdrawal.getUsdtRate())
						.remarkFail("")
						.behalfId(ballPayBehalf.getId())
						.behalfTime(System.currentTimeMillis())
						.build());
				return BaseResponse.successWithData(MapUtil.newMap("sucmsg", "e64"));
			}
			// Any other code leaves the withdrawal status unchanged and records only the gateway's
			// message as remarkFail.
			loggerWithdrawalService.edit(BallLoggerWithdrawal.builder().id(withdrawal.getId())
					.remarkFail(String.valueOf(payCallBackDto.get("message"))).build());
			return BaseResponse.failedWithMsg(String.valueOf(payCallBackDto));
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
			// The stored failure message keeps at most 250 characters, so a 300-character message
			// is cut to its first 250.
			failMessage = failMessage != null && failMessage.length() > 250 ? failMessage.substring(0, 250) : failMessage;
			loggerWithdrawalService.edit(BallLoggerWithdrawal.builder().id(withdrawal.getId())
					.remarkFail(failMessage).build());
		}
		return BaseResponse.failedWithMsg("error[" + failMessage + "]");
	}

	@Override
	public void behalfCallBack(PayCallBackFast2 payNotice) {
		// Checks run in order: status 0 exits, the withdrawal must exist and not be in status 8,
		// no type 12 balance change may exist, the behalf channel must have pay type 18 or 28, and
		// the IP list and signature must match. Only then is the lock taken.
		apiLog.info("FAST代付回调:{}:{}", payNotice);
		// 代付不成功直接退出
		if (payNotice.getStatus().equals("0")) {
			return;
		}
		BallLoggerWithdrawal withdrawal = loggerWithdrawalService.findByOrderNo(payNotice.getOrderNo());
		if (withdrawal == null) {
			return;
		}
		if (withdrawal.getStatus().intValue() == 8) {
			return;
		}
		BallBalanceChange byOrderId = ballBalanceChangeService.findByPlayerOrderId(12, withdrawal.getOrderNo(), withdrawal.getPlayerId());
		if (byOrderId != null) {
			return;
		}
		BallPayBehalf ballPayBehalf = payBehalfService.findById(withdrawal.getBehalfId());
		if (ballPayBehalf.getPayType2().intValue() != 18) {
			if (ballPayBehalf.getPayType2().intValue() != 28) {
				apiLog.info("FAST代付订单支付与回调不匹配{}", withdrawal);
				return;
			}
		}
		if (ballPayBehalf != null && !StringUtils.isBlank(ballPayBehalf.getWhiteIp()) && !"null".equals(ballPayBehalf.getWhiteIp()) && !ballPayBehalf.getWhiteIp().contains(payNotice.getExtInfo())) {
			apiLog.info("FAST代付请求IP限制:{}", payNotice.getExtInfo());
			return;
		}
		Map<String, Object> payMap = new HashMap<>();
		payMap.put("sysOrderNo", payNotice.getSysOrderNo());
		payMap.put("sucOrderAmount", payNotice.getSucOrderAmount());
		payMap.put("resultTime", payNotice.getResultTime());
		payMap.put("orderNo", payNotice.getOrderNo());
		payMap.put("orderAmount", payNotice.getOrderAmount());
		payMap.put("orderTime", payNotice.getOrderTime());
		payMap.put("message", payNotice.getMessage());
		payMap.put("status", payNotice.getStatus());
		payMap.put("merchantNo", payNotice.getMerchantNo());
		String s = SignUtil.sortData(payMap);
		String sign = PasswordUtil.genMd5(s + ballPayBehalf.getPaymentKey());
		if (!signMatches(sign, payNotice.getSign())) {
			apiLog.info("FAST代付回调:签名失败", payNotice);
			return;
		}
		// Unlike the recharge callbacks, this lock is keyed on the gateway's sysOrderNo and is
		// taken only after the signature check passes.
		String key = "player_pay_callback:" + payNotice.getSysOrderNo();
		long expire = redisUtil.getExpire(key);
		if (expire >= -1) {
			if (expire == -1) {
				redisUtil.expire(key, 3);
			}
			return;
		} else {
			long incr = redisUtil.incr(key, 1);
			redisUtil.expire(key, 5);
			if (incr > 1) {
				return;
			}
		}
		// Status 4 is the value set below for a successful payout, so a withdrawal already in it
		// is not processed twice.
		if (withdrawal.getStatus().intValue() == 4) {
			apiLog.info("FAST代付回调:重复回调");
			return;
		}
		BallLoggerWithdrawal edit = BallLoggerWithdrawal.builder().id(withdrawal.getId()).build();
		edit.setOker("sys");
		edit.setUpdatedAt(System.currentTimeMillis());
		// Status 1 marks the payout successful as status 4; any other non-zero status becomes
		// status 6.
		if (payNotice.getStatus().equals("1")) {
			edit.setStatus(4);
		} else {
			edit.setStatus(6);
		}
		// behalfNo is taken from the notification's orderNo, not from sysOrderNo.
		edit.setBehalfNo(payNotice.getOrderNo());
		Boolean res = loggerWithdrawalService.edit(edit);
		// onWithdrawalSuccess runs only when the update succeeded and the new status is 4; a
		// status 6 result only updates the row.
		if (res) {
			if (edit.getStatus().intValue() == 4) {
				BallPlayer player = basePlayerService.findById(withdrawal.getPlayerId());
				BallPayBehalfServiceImpl.onWithdrawalSuccess(withdrawal, player, ballPlayerService,
						ballBalanceChangeService, bankCardService, basePlayerService, ballPlayerReportService);
			}
		}
	}

}
