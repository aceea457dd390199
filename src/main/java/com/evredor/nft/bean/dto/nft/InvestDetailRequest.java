/*
 * Asks for one investment's details; a null id fails validation with idIsNull.
 */
package com.evredor.nft.bean.dto.nft;

import javax.validation.constraints.NotNull;
import lombok.Data;

@Data
public class InvestDetailRequest {
    @NotNull(message = "idIsNull")
    private Long id;
}
