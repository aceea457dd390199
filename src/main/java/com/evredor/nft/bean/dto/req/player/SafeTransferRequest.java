package com.evredor.nft.bean.dto.req.player;

import lombok.Data;

/**
 * Request of a safe transfer; no member of it is read by the code that takes it.
 */
@Data
public class SafeTransferRequest {
}
