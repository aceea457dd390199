/*
 * Registers WebSocketManager at /ws with every origin pattern allowed, so pages from any host can
 * open the socket; the username comes from the query string, not from this configuration.
 */
package com.evredor.nft.config;

import com.evredor.nft.ws.WebSocketManager;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.socket.config.annotation.EnableWebSocket;
import org.springframework.web.socket.config.annotation.WebSocketConfigurer;
import org.springframework.web.socket.config.annotation.WebSocketHandlerRegistry;

import javax.annotation.Resource;

/**
 * The players' WebSocket endpoint /ws?username=NAME, served by WebSocketManager.
 */
@Configuration
@EnableWebSocket
public class WebSocketConfig implements WebSocketConfigurer {

    @Resource
    private WebSocketManager webSocketManager;

    @Override
    public void registerWebSocketHandlers(WebSocketHandlerRegistry registry) {
        registry.addHandler(webSocketManager, "/ws").setAllowedOriginPatterns("*");
    }
}
