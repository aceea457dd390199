package com.evredor.nft.service.admin;

/**
 * Calls to outside APIs.
 */
public interface IApiService {

    /**
     * Sends the message to the Telegram chat through the bot with the token.
     *
     * @param msg   the text
     * @param token the bot's token
     * @param chat  the chat's id
     */
    void tgNotice(String msg, String token, String chat);
}
