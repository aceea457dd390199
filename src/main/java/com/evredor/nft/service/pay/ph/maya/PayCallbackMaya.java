package com.evredor.nft.service.pay.ph.maya;

import com.evredor.nft.service.pay.ph.mgm.PayCallbackMgm;

/**
 * MAYA pay and payout notice, as MGM sends it but posted as form fields; extInfo holds the
 * sender's IP.
 */
public class PayCallbackMaya extends PayCallbackMgm {
}
