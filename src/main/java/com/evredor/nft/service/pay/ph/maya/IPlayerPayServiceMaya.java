package com.evredor.nft.service.pay.ph.maya;

/**
 * Operations for one payment channel: handling its pay callbacks and behalf callbacks.
 */
public interface IPlayerPayServiceMaya {
    /**
     * Unlike behalfCallBack, this returns a String to the caller.
     */
    String payCallBack(PayCallbackMaya payParam);

    void behalfCallBack(PayCallbackMaya payParam);

}
