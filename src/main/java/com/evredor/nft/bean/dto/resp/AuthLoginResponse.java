/*
 * Filled through the Lombok builder; all three fields go to the client in the JSON, the token
 * included.
 */
package com.evredor.nft.bean.dto.resp;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * What a successful login returns: the player and the token for later calls.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class AuthLoginResponse {
    private Long id;
    private String userName;
    private String token;
}
