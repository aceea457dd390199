/*
 * Starts the whole application on a random port and checks what start-up leaves behind. It expects
 * the stored version, a running loop for each of the three queues, and the third queue being
 * drained. The test runs against the configured Redis and database, so their data must match the
 * expected version.
 */
package com.evredor.nft;

import static org.assertj.core.api.Assertions.assertThat;

import com.evredor.nft.bean.dto.queue.MessageQueueDTO;
import com.evredor.nft.service.IMessageQueue3Service;
import com.evredor.nft.service.admin.IBallVersionConfigService;
import com.evredor.nft.service.impl.MessageQueue2ServiceImpl;
import com.evredor.nft.service.impl.MessageQueue3ServiceImpl;
import com.evredor.nft.service.impl.MessageQueueServiceImpl;
import com.evredor.nft.utils.RedisUtil;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * The program's own start (OnServerStarted) ran whole on the main server the settings give.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class StartupTest {

    @Autowired
    IBallVersionConfigService versionConfigService;

    @Autowired
    IMessageQueue3Service messageQueue3Service;

    @Autowired
    RedisUtil redisUtil;

    @Test
    void startRaisesVersionAndRunsTheQueues() throws InterruptedException {
        // The fixed version value that start-up is expected to leave stored.
        assertThat(versionConfigService.getVersionConfig().getVersion()).isEqualTo(334L);
        // Scans the stack of every live thread for a frame named startQueue and collects the
        // declaring classes. Each queue service must therefore have a thread inside its loop at
        // this moment.
        Set<String> loops = Thread.getAllStackTraces().values().stream()
                .flatMap(Arrays::stream)
                .filter(frame -> frame.getMethodName().equals("startQueue"))
                .map(StackTraceElement::getClassName)
                .collect(Collectors.toSet());
        assertThat(loops).contains(MessageQueueServiceImpl.class.getName(),
                MessageQueue2ServiceImpl.class.getName(), MessageQueue3ServiceImpl.class.getName());

        // A type 0 message goes onto the third queue's Redis list, which that queue's loop must
        // consume.
        messageQueue3Service.putMessage(MessageQueueDTO.builder().type(0).build());
        // Polls every 200 ms for up to 15 seconds until the list is empty, then asserts it, so a
        // stuck loop fails at the deadline instead of hanging.
        long end = System.currentTimeMillis() + 15000L;
        while (!redisUtil.lGet("ball_ball_logger_queue_3", 0, -1).isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(200L);
        }
        assertThat(redisUtil.lGet("ball_ball_logger_queue_3", 0, -1)).isEmpty();
    }
}
