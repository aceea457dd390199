/*
 * Build this only through its builder, since Lombok gives it no public constructor. accountOrders
 * is a Float, while the other fields are text.
 */
package com.evredor.nft.bean.dto.api;

import lombok.Builder;
import lombok.Data;

/**
 * Order data for a USDT pay-link request.
 */
@Data
@Builder
public class PayParamDto {

    public static final String PAY_TYPE_USDT = "USDT";

    private Float accountOrders;
    private String backUrl;
    private String platformOrder;
    private String username;
    private String rechargeType;
}
