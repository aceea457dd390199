/*
 * Names an investment by id and carries the pay password; a null id or blank payPwd fails
 * validation.
 */
package com.evredor.nft.bean.dto.req.player.nft;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;
import lombok.Data;

@Data
public class InvestStopRequest {
    @NotNull(message = "idIsNull")
    private Long id;
    @NotBlank(message = "payPwdIsNull")
    private String payPwd;
}
