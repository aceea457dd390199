/*
 * Carries one order's number, amount and player name into a pay-URL request, built with the Lombok
 * builder or the all-args constructor.
 */
package com.evredor.nft.bean.dto.api;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Order data for a pay-URL request; the amount stays a string as sent.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class PayParamDtoTnz {

    private String orderNo;
    private String amount;
    private String username;
}
