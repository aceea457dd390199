/*
 * Only username, both passwords and email are required; invitationCode, code, phone and areaCode
 * may be absent, and nothing here checks that the two passwords match.
 */
package com.evredor.nft.bean.dto.req.player;

import javax.validation.constraints.NotBlank;
import lombok.Data;

/**
 * Registration form; phone is area code plus number.
 */
@Data
public class PlayerRegistRequest {
    @NotBlank(message = "usernameIsNull")
    private String username;
    @NotBlank(message = "passwordIsNull")
    private String password;
    @NotBlank(message = "twoPasswordIsNull")
    private String twoPassword;
    private String invitationCode;
    private String code;
    @NotBlank(message = "emailIsNull")
    private String email;
    private String phone;
    private String areaCode;
}
