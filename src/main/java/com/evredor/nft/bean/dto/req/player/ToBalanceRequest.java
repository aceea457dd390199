package com.evredor.nft.bean.dto.req.player;

import lombok.Data;

/**
 * Request of a transfer to the balance; no member of it is read by the code that takes it.
 */
@Data
public class ToBalanceRequest {
}
