/*
 * Spring binds nft.* properties onto these fields through their Lombok setters at startup, with
 * relaxed names, so nft.server-url or nft.serverUrl fills serverUrl. An absent key leaves its
 * field null, and the switches are Integer, so a null must be compared rather than unboxed.
 */
package com.evredor.nft.config;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * The program's own settings, under "nft" in application.yml.
 */
@Data
@Component
@ConfigurationProperties(prefix = "nft")
public class SomeConfig {

    /**
     * 1 on the main server, which loads the settings and runs the queues; 0 or unset elsewhere.
     */
    private Integer mainServer;

    /**
     * Set on a test server: skips the main-server IP check and takes the test paths of payments.
     */
    private Integer apiSwitch;

    /**
     * This server's public address, the base of the payment callbacks.
     */
    private String serverUrl;

    /**
     * Index into BigDecimalUtil.MONEY_UNIT: the scale of players' money.
     */
    private Integer accuracy;

    private String gameApiToken;

    private String dealToken;
}
