package com.evredor.nft.bean.dto.api;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * USDT pay-URL request for the safe-box recharge.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class PayParamDto {

    /** rechargeType for a USDT recharge. */
    public static final String PAY_TYPE_USDT = "USDT";

    private Float accountOrders;
    private String backUrl;
    private String platformOrder;
    private String username;
    private String rechargeType;
}
