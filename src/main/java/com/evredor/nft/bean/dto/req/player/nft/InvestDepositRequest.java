/*
 * Validation only makes planId present and money and payPwd non-blank, so a money text such as abc
 * still passes here and must be parsed later.
 */
package com.evredor.nft.bean.dto.req.player.nft;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;
import lombok.Data;

/**
 * Adds money to a held order; planId is the order's id.
 */
@Data
public class InvestDepositRequest {
    @NotNull(message = "planIdIsNull")
    private Long planId;
    @NotBlank(message = "moneyIsNull")
    private String money;
    @NotBlank(message = "payPwdIsNull")
    private String payPwd;
}
