package com.evredor.nft.bean.dto.req.player;

import lombok.Data;

/**
 * Request of the player data center statistics; no member of it is read by the code that takes it.
 */
@Data
public class DataCenterRequest {
}
