/*
 * Runs queue 1's consumer and holds takeAll, the polling loop that queue 2 reuses. The loop pops
 * one entry at a time from the head of the list and sleeps a second whenever the list is empty. It
 * parses each entry into a MessageQueueDTO and only logs its type.
 */
package com.evredor.nft.service.impl;

import com.evredor.nft.bean.dto.queue.MessageQueueDTO;
import com.evredor.nft.service.IMessageQueueService;
import com.evredor.nft.utils.JsonUtil;
import com.evredor.nft.utils.RedisUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Queue 1: takes MessageQueueDTO JSON off the Redis list "ball_ball_logger_queue". No code puts a message
 * on it, so no message type has a handler: each one taken is logged.
 */
@Service
public class MessageQueueServiceImpl implements IMessageQueueService {
    private Logger logger = LoggerFactory.getLogger("TASK_LOG");

    @Autowired
    RedisUtil redisUtil;

    @Override
    public void startQueue() {
        // Blocks the calling thread for good.
        takeAll(redisUtil, logger, "ball_ball_logger_queue", 1);
    }

    /**
     * Takes the messages of queue number off the list for as long as the program runs, logging each.
     */
    static void takeAll(RedisUtil redisUtil, Logger logger, String list, int number) {
        while (true) {
            Object o = redisUtil.lpop(list);
            if (o == null) {
                try {
                    // Polls once a second while the list is empty; an interrupt only cuts the wait
                    // short and the loop goes on.
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                }
                continue;
            }
            MessageQueueDTO message;
            try {
                message = JsonUtil.fromJson(o.toString(), MessageQueueDTO.class);
            } catch (Exception e) {
                // An entry that is not valid MessageQueueDTO JSON is logged and skipped; it has
                // already been popped, so it is never retried.
                logger.info("任务" + number + "处理失败tojson{}", o);
                continue;
            }
            logger.info("队列" + number + "任务无处理：{}", message.getType());
        }
    }
}
