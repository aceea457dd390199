/*
 * Lombok data holder whose Jackson deserialization ignores unknown JSON properties instead of
 * failing; rate is held as text.
 */
package com.evredor.nft.bean.dto.resp.player;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

@JsonIgnoreProperties(ignoreUnknown = true)
@Data
public class GameFinishConfig {
    private Long min;
    private Long max;
    private String rate;
    private Long fixed;
}
