/*
 * Asks for a password-change mail; only a non-blank username is required.
 */
package com.evredor.nft.bean.dto.req.player;

import javax.validation.constraints.NotBlank;
import lombok.Data;

@Data
public class PlayerChangePwdMailRequest {
    @NotBlank(message = "usernameIsNull")
    private String username;
}
