/*
 * Built for the admin list of sent codes; sendTime is a boxed Long, so an unrecorded send stays
 * null.
 */
package com.evredor.nft.bean.dto.resp.admin;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A code sent to a player, kept for the admin's code list; phone holds the address it went to.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class PlayerSmsCodeDTO {
    private String username;
    private String phone;
    private String code;
    private Long sendTime;
}
