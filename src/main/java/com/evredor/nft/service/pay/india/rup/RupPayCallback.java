package com.evredor.nft.service.pay.india.rup;

import com.evredor.nft.service.pay.india.ht.HtPayCallback;

/**
 * RUP pay and payout notice, as HT sends it; ext holds the sender's IP.
 */
public class RupPayCallback extends HtPayCallback {
}
