package com.evredor.nft.service.pay.india.mi;

/**
 * Deposits and payouts share the ImPayCallback type for their callbacks, but only payCallBack
 * returns a String to its caller, and behalfCallBack returns nothing.
 */
public interface IPlayerPayServiceIM {

    String payCallBack(ImPayCallback callback);

    void behalfCallBack(ImPayCallback callback);

}
