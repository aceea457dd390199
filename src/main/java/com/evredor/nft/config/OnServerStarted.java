/*
 * Runs start-up work after the Spring context refreshes. It first uses Redis and the machine's
 * public IP to decide whether this instance may start, and exits the process if not. It then sets
 * process-wide static settings for HTTP calls, time zone and money precision, and raises the
 * stored version record. Only an instance configured as main server goes on to clear cached Redis
 * entries, load system, API and mail configuration, and start three message-queue consumers on the
 * shared thread pool. That instance also runs data updates chosen by the version read at start.
 */
package com.evredor.nft.config;

import com.evredor.nft.bean.dao.BallTimezone;
import com.evredor.nft.bean.dao.BallVersionConfig;
import com.evredor.nft.service.IMessageQueue2Service;
import com.evredor.nft.service.IMessageQueue3Service;
import com.evredor.nft.service.IMessageQueueService;
import com.evredor.nft.service.admin.BallAdminService;
import com.evredor.nft.service.admin.IApiService;
import com.evredor.nft.service.admin.IBallApiConfigService;
import com.evredor.nft.service.admin.IBallBingoRankService;
import com.evredor.nft.service.admin.IBallPlayerReportService;
import com.evredor.nft.service.admin.IBallRechargeStatisService;
import com.evredor.nft.service.admin.IBallSystemConfigService;
import com.evredor.nft.service.admin.IBallTimezoneService;
import com.evredor.nft.service.admin.IBallVersionConfigService;
import com.evredor.nft.service.impl.NftVersionUpdate;
import com.evredor.nft.service.mail.IBallMailConfigService;
import com.evredor.nft.service.nft.INftDealService;
import com.evredor.nft.service.nft.INftPlanPlayerService;
import com.evredor.nft.utils.BigDecimalUtil;
import com.evredor.nft.utils.HttpUtil;
import com.evredor.nft.utils.RedisUtil;
import com.evredor.nft.utils.ThreadPoolUtil;
import com.evredor.nft.utils.TimeUtil;
import com.evredor.nft.utils.UUIDUtil;

import java.util.TimeZone;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.stereotype.Component;

@Component
public class OnServerStarted implements ApplicationListener<ContextRefreshedEvent> {

    private static final Logger log = LoggerFactory.getLogger(OnServerStarted.class);
    /**
     * Named logger that records start-failure messages, separate from the class logger.
     */
    private Logger apiLog = LoggerFactory.getLogger("API_LOG");


    @Resource
    SomeConfig someConfig;

    @Resource
    IBallSystemConfigService systemConfigService;

    @Resource
    IMessageQueueService messageQueueService;

    @Resource
    IMessageQueue2Service messageQueue2Service;

    @Resource
    IMessageQueue3Service messageQueue3Service;

    @Autowired
    IApiService apiService;

    @Autowired
    BallAdminService ballAdminService;


    @Autowired
    RedisUtil redisUtil;
    @Autowired
    IBallApiConfigService apiConfigService;
    @Autowired
    IBallMailConfigService mailConfigService;
    @Autowired
    IBallTimezoneService timezoneService;


    /**
     * The port is only written to the start log line.
     */
    @Value("${server.port}")
    private int serverPort;


    @Autowired
    private IBallVersionConfigService versionConfigService;

    @Autowired
    IBallRechargeStatisService ballRechargeStatisService;
    @Autowired
    IBallBingoRankService ballBingoRankService;
    @Autowired
    IBallPlayerReportService ballPlayerReportService;

    @Resource
    INftDealService nftDealService;

    @Resource
    INftPlanPlayerService nftPlanPlayerService;

    @Resource
    NftVersionUpdate nftVersionUpdate;

    @Override
    public void onApplicationEvent(ContextRefreshedEvent contextRefreshedEvent) {
        // The logged version is the same constant the stored version record is raised to below.
        log.info("on server start~version:{}:{}", 334L, serverPort);
        // This runs before anything else, so a refused instance exits with status 0 without
        // touching the time zone, precision or version record.
        if (hasMain()) {
            apiLog.info("启动失败[主服已启动]删除application中的[main-server: 1]配置");
            System.exit(0);
            return;
        }

        // The IP lookup in hasMain has already run before HttpUtil receives this configuration.
        HttpUtil.setSomeConfig(someConfig);
        // A null result means no time zone record is switched on, so the JVM default applies.
        // Otherwise the record's time id selects the zone, and TimeZone.getTimeZone yields GMT for
        // an id it does not recognise.
        BallTimezone timezone = timezoneService.findByStatusOn();
        if (timezone == null) {
            TimeUtil.TIME_ZONE = TimeZone.getDefault();
        } else {
            TimeUtil.TIME_ZONE = TimeZone.getTimeZone(timezone.getTimeId());
        }
        // Accuracy serves both as the scale and as an index into MONEY_UNIT, so it must lie within
        // that array's bounds or start-up fails with an index exception. When accuracy is null,
        // BigDecimalUtil keeps its own values.
        if (someConfig.getAccuracy() != null) {
            BigDecimalUtil.PLAYER_MONEY_UNIT_SCALE = someConfig.getAccuracy();
            BigDecimalUtil.PLAYER_MONEY_UNIT = BigDecimalUtil.MONEY_UNIT[someConfig.getAccuracy()];
        }
        // The record is read once and kept. The edit below writes a new object, so later version
        // checks still see the value stored before this start. For example, a stored 200 still
        // triggers the 220 and 276 steps even though the record now holds 334.
        BallVersionConfig ballVersionConfig = versionConfigService.getVersionConfig();
        // This only ever raises the version, and it runs on every instance that passes hasMain,
        // main server or not.
        if (ballVersionConfig.getVersion() < 334L) {
            versionConfigService.edit(BallVersionConfig.builder().id(ballVersionConfig.getId()).version(334L).build());
        }

        // only the main server continues with the initialisation below
        if (someConfig.getMainServer() == null || someConfig.getMainServer() == 0) {
            return;
        }

        // No key from these families survives into the init calls below.
        clearInitData();

        // A blank server URL aborts start-up with an unchecked exception. By then the caches are
        // already cleared, but no configuration has loaded and no queue has started.
        if (StringUtils.isBlank(someConfig.getServerUrl())) {
            throw new RuntimeException();
        }

        //加载系统配置
        systemConfigService.init();


        // Each startQueue call is handed to a pool thread, so this method does not wait for the
        // consumers.
        ThreadPoolUtil.execQueue(() -> {
            messageQueueService.startQueue();
        });

        ThreadPoolUtil.execQueue(() -> {
            messageQueue2Service.startQueue();
        });


        ThreadPoolUtil.execQueue(() -> {
            messageQueue3Service.startQueue();
        });

        apiConfigService.init();
        mailConfigService.init();


        nftDealService.init();

        //更新数据
        if (ballVersionConfig.getVersion() < 220) {
            nftVersionUpdate.version220();
        }
        //更新数据
        if (ballVersionConfig.getVersion() < 143) {
            nftVersionUpdate.updateOn143();
        }

        if (ballVersionConfig.getVersion() < 276) {
            // clear the cached player pay min/max entries
            redisUtil.delKeys("player_pay_minmax_1:*");
        }
    }


    /**
     * Each delKeys pattern ends in a star, so it also matches longer key names that share the
     * prefix. Only player_chat_message is deleted as a single exact key.
     */
    private void clearInitData() {
        redisUtil.delKeys("ball_ip_white_list*");
        redisUtil.delKeys("ball_role*");
        redisUtil.delKeys("ball_menu*");
        redisUtil.delKeys("ball_sys_config*");
        redisUtil.delKeys("ball_vip_level*");
        redisUtil.delKeys("ball_bank_list*");
        redisUtil.delKeys("ball_auth_user_rec*");
        redisUtil.delKeys("ball_api_config*");
        redisUtil.delKeys("pcbt:*");
        redisUtil.delKeys("pcbw:*");
        redisUtil.delKeys("player_c_s_2*");
        redisUtil.delKeys("blbys*");


        redisUtil.delKeys("ball_bingo_config*");
        redisUtil.del("player_chat_message");
    }


    /**
     * Decides whether this instance must stop. The first main server to start stores its public IP
     * under "main_start" in Redis. A later start from the same IP passes, and one from any other
     * IP is refused. A failed IP lookup also counts as refused. A null or 0 main-server setting or
     * any non-null apiSwitch skips the check entirely.
     */
    private boolean hasMain() {
        if (someConfig.getMainServer() == null || someConfig.getMainServer() == 0) {
            return false;
        }
        if (someConfig.getApiSwitch() != null) {
            return false;
        }
        String key = "main_start";
        Object obj = redisUtil.get(key);
        String ip = HttpUtil.doGet("https://api.ipify.org", null);
        if (!UUIDUtil.isIp(ip)) {
            apiLog.info("启动失败[IP获取失败:{}]", ip);
            return true;
        }
        if (obj != null) {
            // The stored value is compared as an Object with the looked-up String, so a match
            // needs Redis to return an equal String.
            if (obj.equals(ip)) {
                return false;
            }
            return true;
        } else {
            redisUtil.set(key, ip);
        }
        return false;
    }

}
