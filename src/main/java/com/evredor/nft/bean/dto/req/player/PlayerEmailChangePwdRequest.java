/*
 * Resets a password with a mailed code; all four fields must be non-blank, and nothing here checks
 * that newPwd equals twicePwd.
 */
package com.evredor.nft.bean.dto.req.player;

import javax.validation.constraints.NotBlank;
import lombok.Data;

@Data
public class PlayerEmailChangePwdRequest {
    @NotBlank(message = "usernameIsNull")
    private String username;
    @NotBlank(message = "newPwdIsNull")
    private String newPwd;
    @NotBlank(message = "twicePwdIsNull")
    private String twicePwd;
    @NotBlank(message = "codeIsNull")
    private String code;
}
