package com.evredor.nft.service;

/**
 * The second message queue, on its own Redis list.
 */
public interface IMessageQueue2Service {

    /**
     * Takes the messages off the queue, one by one, for as long as the program runs.
     */
    void startQueue();
}
