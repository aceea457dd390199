/*
 * Filled by form binding, not Jackson, so it has no unknown-key setting; sign and ext sit beside
 * the notice's data fields, all as strings.
 */
package com.evredor.nft.service.pay.india.we;

import lombok.Data;

/**
 * Payout notice posted as form fields; ext holds the sender's IP, set by the controller.
 */
@Data
public class PayBehalfNoticeDtoCHA {

    private String tradeResult;
    private String merTransferId;
    private String merNo;
    private String tradeNo;
    private String transferAmount;
    private String applyDate;
    private String respCode;
    private String sign;
    private String ext;
}
