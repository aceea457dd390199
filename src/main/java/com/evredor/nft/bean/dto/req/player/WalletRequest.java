/*
 * None of the fields carries a validation check, so any of them may arrive null or blank.
 */
package com.evredor.nft.bean.dto.req.player;

import lombok.Data;

/**
 * Adds or edits a wallet address; id names the wallet on edit, code is the sms or mail code.
 */
@Data
public class WalletRequest {
    private Long id;
    private String type;
    private String account;
    private String address;
    private String payPwd;
    private String code;
}
