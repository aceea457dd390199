/*
 * Runs the third Redis-backed work queue: putMessage appends serialized messages to the right end
 * of the list "ball_ball_logger_queue_3", and startQueue pops from the left end, so entries are
 * handled in arrival order. startQueue never returns, so it needs a dedicated thread. On each pass
 * it reads the system config and idles while queueOn is 0, sleeps a second when the list is empty,
 * and otherwise parses the entry into a MessageQueueDTO, dispatches on its type and logs any
 * message that takes more than two seconds.
 */
package com.evredor.nft.service.impl;

import com.evredor.nft.bean.dao.BallSystemConfig;
import com.evredor.nft.bean.dto.queue.MessageQueueDTO;
import com.evredor.nft.service.IBasePlayerService;
import com.evredor.nft.service.IMessageQueue3Service;
import com.evredor.nft.service.admin.IBallBalanceChangeService;
import com.evredor.nft.service.admin.IBallBonusConfigService;
import com.evredor.nft.service.admin.IBallCommissionRechargeService;
import com.evredor.nft.service.admin.IBallLoggerBackService;
import com.evredor.nft.service.admin.IBallLoggerRebateService;
import com.evredor.nft.service.admin.IBallLoggerRechargeService;
import com.evredor.nft.service.admin.IBallPaymentManagementService;
import com.evredor.nft.service.admin.IBallPlayerActiveService;
import com.evredor.nft.service.admin.IBallPlayerService;
import com.evredor.nft.service.admin.IBallSystemConfigService;
import com.evredor.nft.service.admin.IBallTodoService;
import com.evredor.nft.service.admin.IBallVipService;
import com.evredor.nft.service.incentive.IBallLoggerTeamService;
import com.evredor.nft.service.incentive.IBallTeamIncentiveService;
import com.evredor.nft.utils.JsonUtil;
import com.evredor.nft.utils.RedisUtil;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MessageQueue3ServiceImpl implements IMessageQueue3Service {
    private Logger logger = LoggerFactory.getLogger("TASK_LOG");
    @Autowired
    IBallPlayerService ballPlayerService;

    @Autowired
    IBallLoggerBackService loggerBackService;

    @Autowired
    IBallBalanceChangeService ballBalanceChangeService;

    @Autowired
    RedisUtil redisUtil;

    @Autowired
    IBallLoggerRechargeService loggerRechargeService;

    @Autowired
    IBallSystemConfigService systemConfigService;

    @Autowired
    IBallVipService vipService;

    @Autowired
    IBallBonusConfigService bonusConfigService;

    @Autowired
    IBallTodoService todoService;

    @Autowired
    IBallCommissionRechargeService commissionRechargeService;

    @Autowired
    IBallLoggerRebateService loggerRebateService;

    @Autowired
    IBallPaymentManagementService paymentManagementService;
    @Autowired
    IBallPlayerActiveService playerActiveService;

    @Autowired
    IBallPlayerService iBallPlayerService;

    @Autowired
    IBasePlayerService basePlayerService;

    @Autowired
    IBallTeamIncentiveService teamIncentiveService;



    @Autowired
    IBallLoggerTeamService loggerTeamService;


    @Override
    public void putMessage(MessageQueueDTO message) {
        // The consumer parses each entry with JsonUtil into MessageQueueDTO, so toString must
        // produce JSON that reads back into that class; an entry that fails to parse is dropped.
        redisUtil.rightSet("ball_ball_logger_queue_3", message.toString());
    }

    @Override
    public void startQueue() {
        // The config is read again on every pass, so switching queueOn takes effect within about
        // one second without a restart.
        while (true) {
            BallSystemConfig systemConfig = systemConfigService.getSystemConfig();
            if (systemConfig.getQueueOn() == 0) {
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                }
            } else {
                // lpop removes the entry before it is processed, so an entry whose parsing or
                // handling fails is not put back on the list.
                Object o = redisUtil.lpop("ball_ball_logger_queue_3");
                if (o == null) {
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                    }
                } else {
                    MessageQueueDTO message = null;
                    try {
                        // Both catch branches skip straight to the next entry without sleeping, so
                        // a run of unreadable entries is drained at full speed.
                        message = JsonUtil.fromJson(o.toString(), MessageQueueDTO.class);
                    } catch (IOException e) {
                        logger.info("任务3处理失败tojson{}", message);
                        continue;
                    } catch (Exception e) {
                        continue;
                    }
                    // Timing starts after parsing, so the measured time covers only the dispatch
                    // step.
                    long curr = System.currentTimeMillis();
                    try {
                        // no message type is handled at the moment
                        switch (message.getType()) {
                            default:
                                break;
                        }
                    } catch (Exception ex) {
                        // Handling errors are caught per message, so one failure is logged with
                        // its raw entry and the loop goes on to the next.
                        ex.printStackTrace();
                        logger.error("任务3处理失败:{}", o);
                    }

                    long time = System.currentTimeMillis() - curr;
                    // Only messages slower than 2000 ms are logged, with their type and elapsed
                    // milliseconds.
                    if (time > 2000) {
                        logger.info("队列3任务：{},用时：{}ms", message.getType(), time);
                    }
                }
            }
        }
    }


}
