/*
 * A blank token fails validation with the key tokenIsNull.
 */
package com.evredor.nft.bean.dto.third;

import javax.validation.constraints.NotBlank;
import lombok.Data;

/**
 * The token the Facebook SDK gave the client on login.
 */
@Data
public class FbValidTokenDto {
    @NotBlank(message = "tokenIsNull")
    private String token;
}
