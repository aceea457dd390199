/*
 * Declares ESO's two notice handlers, both taking the same envelope type.
 */
package com.evredor.nft.service.pay.india.eso;

/**
 * ESO deposit and payout notices; both come in the EsoResponse envelope.
 */
public interface IPlayerPayServiceEso {

    String payCallBack(EsoResponse payNotice);

    void behalfCallBack(EsoResponse payNotice);
}
