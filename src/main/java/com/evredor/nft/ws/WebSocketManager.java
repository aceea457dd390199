/*
 * Tracks open WebSocket sessions in two concurrent maps keyed by session id. One holds each
 * session wrapped for concurrent sends; the other holds the username read from the connection URL.
 * Spring calls the two callbacks when a connection opens and closes. sendMessage turns a message
 * into JSON once and writes it to every matching open session, logging and skipping the ones that
 * fail.
 */
package com.evredor.nft.ws;

import com.evredor.nft.utils.JsonUtil;
import com.evredor.nft.ws.dto.MessageResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.web.socket.CloseStatus;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketSession;
import org.springframework.web.socket.handler.ConcurrentWebSocketSessionDecorator;
import org.springframework.web.socket.handler.TextWebSocketHandler;
import org.springframework.web.util.UriComponentsBuilder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The sessions of the WebSocket endpoint /ws, each under the user name its URL gives
 * (/ws?username=NAME), and the messages pushed to them.
 */
@Component
public class WebSocketManager extends TextWebSocketHandler {

    private static final Logger log = LoggerFactory.getLogger(WebSocketManager.class);

    /**
     * Decorator limits: a send blocked longer than 10 seconds, or more than 512 KB buffered for
     * one session, makes the decorator give up on that session.
     */
    private static final int SEND_TIME_LIMIT = 10000;

    private static final int BUFFER_SIZE_LIMIT = 512 * 1024;

    private final Map<String, WebSocketSession> sessions = new ConcurrentHashMap<>();

    /**
     * Only sessions that gave a username are here, so sessions without one receive only
     * broadcasts.
     */
    private final Map<String, String> usernames = new ConcurrentHashMap<>();

    @Override
    public void afterConnectionEstablished(WebSocketSession session) {
        String username = session.getUri() == null ? null
                : UriComponentsBuilder.fromUri(session.getUri()).build().getQueryParams().getFirst("username");
        // The wrapper serialises concurrent sends on one session, which a raw session does not
        // allow.
        sessions.put(session.getId(), new ConcurrentWebSocketSessionDecorator(session, SEND_TIME_LIMIT, BUFFER_SIZE_LIMIT));
        if (username != null) {
            usernames.put(session.getId(), username);
        }
    }

    @Override
    public void afterConnectionClosed(WebSocketSession session, CloseStatus status) {
        sessions.remove(session.getId());
        // Both maps are cleared, so a closed session is never targeted again.
        usernames.remove(session.getId());
    }

    /**
     * Sends the message as JSON to every session of the user, or to every session when username
     * is null.
     */
    public void sendMessage(String username, MessageResponse message) {
        String json;
        try {
            json = JsonUtil.toJson(message);
        } catch (Exception e) {
            log.error("websocket message not written", e);
            return;
        }
        // Iterating a ConcurrentHashMap is weakly consistent: sessions opened or closed during the
        // loop may or may not be reached.
        for (Map.Entry<String, WebSocketSession> entry : sessions.entrySet()) {
            // One user can hold several sessions, e.g. two tabs, and each of them gets the
            // message.
            if (username != null && !username.equals(usernames.get(entry.getKey()))) {
                continue;
            }
            WebSocketSession session = entry.getValue();
            try {
                if (session.isOpen()) {
                    session.sendMessage(new TextMessage(json));
                }
            } catch (Exception e) {
                // A failing session is logged and skipped; delivery to the rest goes on.
                log.info("websocket send failed {}: {}", entry.getKey(), e.getMessage());
            }
        }
    }
}
