/*
 * Carries a numeric type and a payload that the sender fills according to the type; the
 * DEEP_TYPE_T_ constants are the values for type. Lombok supplies the accessors, a builder and
 * both constructors.
 */
package com.evredor.nft.ws.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A message pushed to players' WebSocket sessions, sent as JSON.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class MessageResponse {

    /**
     * A commission (fire back) record was added: the client reloads it.
     */
    public static final int DEEP_TYPE_T_7 = 7;

    /**
     * A deposit was credited: data holds the order number; the client reloads the balance.
     */
    public static final int DEEP_TYPE_T_1 = 1;

    /**
     * A message from the admin side to the players: data holds its text.
     */
    public static final int DEEP_TYPE_T_2 = 2;

    private Integer type;

    private Object data;
}
