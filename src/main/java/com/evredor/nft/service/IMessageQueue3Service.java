package com.evredor.nft.service;

import com.evredor.nft.bean.dto.queue.MessageQueueDTO;

/**
 * The third message queue, on its own Redis list; handled while the system config's queueOn is 1.
 */
public interface IMessageQueue3Service {

    /**
     * Puts the message at the end of the queue.
     */
    void putMessage(MessageQueueDTO message);

    /**
     * Takes the messages off the queue, one by one, for as long as the program runs.
     */
    void startQueue();
}
