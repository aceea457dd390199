/*
 * Carries the input for an invest call; Bean Validation rejects a missing plan id, money, days or
 * autoInvest and a blank pay password, and Lombok @Data generates the accessors.
 */
package com.evredor.nft.bean.dto.req.player.nft;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;
import lombok.Data;

@Data
public class InvestRequest {
    @NotNull(message = "planIdIsNull")
    private Long planId;
    @NotNull(message = "moneyIsNull")
    @Min(value = 1,message = "moneyMustThanZero")
    private String money;
    @NotNull(message = "daysIsNull")
    private Integer days;
    /** id of the chosen tier in the plan's rateConfig */
    private Integer id;
    @NotNull(message = "autoInvestIsNull")
    private Integer autoInvest;
    @NotBlank(message = "payPwdIsNull")
    private String payPwd;
    /**
     * Has no constraint, so it may be null.
     */
    private String invitationCode;
    /** shares bought; the form may leave it out */
    private Integer quantity = 1;
    /** periods bought; the form may leave it out */
    private Integer phase = 1;
    /**
     * Stays 0 when the request leaves it out, as quantity and phase stay 1.
     */
    private Integer msuper = 0;
}
