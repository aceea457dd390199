/*
 * Declares the two WAKA notice handlers; only payCallBack returns a string.
 */
package com.evredor.nft.service.pay.waka;

/**
 * WAKA deposit and payout notices.
 */
public interface IPlayerPayServiceWakai {

    String payCallBack(PayCallBackDtoWaka payCallBackDto);

    void behalfCallBack(BehalfCallBackDtoWaka behalfCallBackDto);
}
