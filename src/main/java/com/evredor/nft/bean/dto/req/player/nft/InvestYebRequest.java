/*
 * money, autoInvest and payPwd are required and invitationCode is optional; money stays text, and
 * nothing here limits autoInvest to particular values.
 */
package com.evredor.nft.bean.dto.req.player.nft;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;
import lombok.Data;

@Data
public class InvestYebRequest {
    @NotBlank(message = "moneyIsNull")
    private String money;
    @NotNull(message = "autoInvestIsNull")
    private Integer autoInvest;
    @NotBlank(message = "payPwdIsNull")
    private String payPwd;
    private String invitationCode;
}
