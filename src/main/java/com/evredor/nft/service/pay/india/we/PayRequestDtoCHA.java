/*
 * Plain order carrier built with the builder or either constructor; Lombok adds accessors, equals
 * and hashCode.
 */
package com.evredor.nft.service.pay.india.we;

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
public class PayRequestDtoCHA {

    private String orderNo;
    private String orderAmount;
}
