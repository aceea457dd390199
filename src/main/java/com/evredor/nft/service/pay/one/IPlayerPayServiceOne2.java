package com.evredor.nft.service.pay.one;

import com.evredor.nft.bean.dao.BallBankCard;
import com.evredor.nft.bean.dao.BallLoggerWithdrawal;
import com.evredor.nft.bean.dao.BallPayBehalf;
import com.evredor.nft.bean.dao.BallPaymentManagement;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dto.api.PayParamDtoTnz;
import com.evredor.nft.bean.dto.api.one.PayCallBackDtoOne;
import com.evredor.nft.bean.dto.resp.BaseResponse;

import java.util.Map;

/**
 * 出入金回调
 **/

public interface IPlayerPayServiceOne2 {
    /**
     * 玩家进入页面时生成的充值连接
     *
     * @param player          玩家
     * @param amountFee       玩家充值金额
     * @param ip              玩家IP
     * @param paymentSettings 商户配置
     */
    BaseResponse getPayUrl(BallPlayer player, Double amountFee, String ip,
            BallPaymentManagement paymentSettings);

    /**
     * 玩家点击充值按钮连接
     *
     * @param paymentSettings
     * @param payParamDto
     */
    String requestPayUrl(BallPaymentManagement paymentSettings,
            PayParamDtoTnz payParamDto);

    /**
     * 充值成功后的回调
     *
     * @param dto
     * @param merchId 为简化枚举参数
     */
    String payCallBack(PayCallBackDtoOne dto, int merchId);

    /**
     * 请求代付链接
     *
     * @param behalf
     * @param boty
     * @param bank
     */
    BaseResponse behalfRequest(BallPayBehalf behalf, BallLoggerWithdrawal boty, BallBankCard bank
            , Map<String, Object> accessMap, int flag);

    /**
     * 代付回调
     *
     * @param dto
     * @param merchId 为简化枚举参数
     */
    void behalfCallBack(PayCallBackDtoOne dto, int merchId);


    /**
     * 玩家进入页面时生成的充值连接
     *
     * @param player          玩家
     * @param amountFee       玩家充值金额
     * @param ip              玩家IP
     * @param paymentSettings 商户配置
     */
    BaseResponse getPayUrlSafe(BallPlayer player, Double amountFee, String ip,
            BallPaymentManagement paymentSettings);
}
