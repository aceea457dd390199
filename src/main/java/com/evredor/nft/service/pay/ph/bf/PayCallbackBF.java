/*
 * Bound from form fields rather than parsed as JSON, so every value, amounts and status included,
 * is a string, and a missing field stays null.
 */
package com.evredor.nft.service.pay.ph.bf;

import lombok.Data;

/**
 * BF pay and payout notice posted as form fields; orderno names a pay order, transno a payout.
 * ext holds the sender's IP.
 */
@Data
public class PayCallbackBF {

    private String mchid;
    private String orderno;
    private String transno;
    private String platno;
    private String amount;
    private String realamount;
    private String product;
    private String time;
    private String status;
    private String extra;
    private String msg;
    private String sign;
    private String ext;
}
