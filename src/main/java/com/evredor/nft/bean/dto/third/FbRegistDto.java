/*
 * token, phone and areaCode must be non-blank, failing with tokenIsNull, phoneIsNull or
 * areaCodeIsNull; invitationCode is optional, and nothing checks that phone begins with areaCode.
 */
package com.evredor.nft.bean.dto.third;

import javax.validation.constraints.NotBlank;
import lombok.Data;

/**
 * Facebook registration form: the SDK token of the checked login, and the phone (area code plus
 * number), its area code and the invitation code.
 */
@Data
public class FbRegistDto {
    @NotBlank(message = "tokenIsNull")
    private String token;
    @NotBlank(message = "phoneIsNull")
    private String phone;
    @NotBlank(message = "areaCodeIsNull")
    private String areaCode;
    private String invitationCode;
}
