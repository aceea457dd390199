package com.evredor.nft.service.pay.ph.nc;

import com.evredor.nft.service.pay.ph.ha.HaPayCallback;

/**
 * NC pay and payout notice, as HA sends it; ext holds the sender's IP.
 */
public class NcPayCallback extends HaPayCallback {
}
