/*
 * Carries a single optional cid as the request body, with no validation.
 */
package com.evredor.nft.bean.dto.req.player;

import lombok.Data;

@Data
public class MyFriendsSelf {
    private Long cid;
}
