package com.evredor.nft.bean.dto.req.player.nft;

import javax.validation.constraints.Min;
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
}
