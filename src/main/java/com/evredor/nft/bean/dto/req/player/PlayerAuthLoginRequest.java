/*
 * Login form; a blank username or password fails bean validation with the key usernameIsNull or
 * passwordIsNull.
 */
package com.evredor.nft.bean.dto.req.player;

import javax.validation.constraints.NotBlank;
import lombok.Data;

@Data
public class PlayerAuthLoginRequest {
    @NotBlank(message = "usernameIsNull")
    private String username;
    @NotBlank(message = "passwordIsNull")
    private String password;
}
