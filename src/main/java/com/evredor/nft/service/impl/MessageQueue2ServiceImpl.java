/*
 * Drains queue 2 by handing its own Redis list to the polling loop in MessageQueueServiceImpl, so
 * both queues share the same sleep, parse and log behaviour.
 */
package com.evredor.nft.service.impl;

import com.evredor.nft.service.IMessageQueue2Service;
import com.evredor.nft.utils.RedisUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Queue 2: takes MessageQueueDTO JSON off the Redis list "ball_ball_logger_queue_2". No code puts a message
 * on it, so no message type has a handler: each one taken is logged.
 */
@Service
public class MessageQueue2ServiceImpl implements IMessageQueue2Service {
    private Logger logger = LoggerFactory.getLogger("TASK_LOG");

    @Autowired
    RedisUtil redisUtil;

    @Override
    public void startQueue() {
        // This call never returns normally because the loop has no exit, so the caller must run it
        // on a thread of its own.
        MessageQueueServiceImpl.takeAll(redisUtil, logger, "ball_ball_logger_queue_2", 2);
    }
}
