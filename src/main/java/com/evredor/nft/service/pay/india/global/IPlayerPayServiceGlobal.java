package com.evredor.nft.service.pay.india.global;

/**
 * Deposit and payout flows for this gateway. Both callbacks take the same GlobalPayCallback type,
 * so changing it affects both; the deposit callback returns a String, while the payout callback
 * returns nothing.
 */
public interface IPlayerPayServiceGlobal {

    //支付回调
    String payCallBack(GlobalPayCallback globalPayCallback);

    //代付回调
    void behalfCallBack(GlobalPayCallback param);
}
