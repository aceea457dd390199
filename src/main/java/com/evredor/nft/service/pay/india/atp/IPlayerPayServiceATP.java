/*
 * Declares ATP's two notice handlers, each given the servlet request so that its headers can be
 * read for the signature.
 */
package com.evredor.nft.service.pay.india.atp;

import javax.servlet.http.HttpServletRequest;

/**
 * ATP deposit and payout notices; a notice's signature comes in its request headers.
 */
public interface IPlayerPayServiceATP {

    String payCallBack(AtpPayCallBackDto payNotice, HttpServletRequest request);

    void behalfCallBack(AtpBehalfCallBackDto payNotice, HttpServletRequest request);
}
