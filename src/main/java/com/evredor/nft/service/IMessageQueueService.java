package com.evredor.nft.service;

/**
 * The first message queue, on its own Redis list.
 */
public interface IMessageQueueService {

    /**
     * Takes the messages off the queue, one by one, for as long as the program runs.
     */
    void startQueue();
}
