/*
 * Keeps one daily report row per player with bet, bingo, rebate, recharge and withdrawal totals.
 * The rows sit in tables named after the first id of the player's super tree, or after the
 * player's own id when the player has no superior. mstatis inserts the delta as a new row and,
 * when the insert returns 0, adds it to the stored row through a version-checked update loop.
 * findByPlayerId uses the player's createdAt field as the day key, so mstatis sets that field
 * before reading. page and statisPlayerCenter query the same table, and initTable and createTable
 * create tables in advance.
 */
package com.evredor.nft.service.impl.admin;

import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dao.BallPlayerReport;
import com.evredor.nft.bean.dto.req.player.DataCenterRequest;
import com.evredor.nft.config.SomeConfig;
import com.evredor.nft.mapper.BallPlayerReportMapper;
import com.evredor.nft.service.IBasePlayerService;
import com.evredor.nft.service.admin.IBallPlayerReportService;
import com.evredor.nft.service.admin.IBallPlayerService;
import com.evredor.nft.utils.RedisUtil;
import com.evredor.nft.utils.TimeUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BallPlayerReportServiceImpl implements IBallPlayerReportService {
    private Logger apiLog = LoggerFactory.getLogger("TASK_LOG");

    @Autowired
    IBallPlayerService ballPlayerService;
    @Resource
    BallPlayerReportMapper mapper;
    @Autowired
    RedisUtil redisUtil;
    @Autowired
    SomeConfig someConfig;
    @Autowired
    private IBasePlayerService basePlayerService;

    private static final String BALL_TABLE_NAME = "ball_player_report_";

    @Override
    public int minsert(BallPlayerReport betStatis) {
        try {
            int insert = mapper.minsert(betStatis);
            return insert;
        } catch (Exception e) {
            String message = e.getMessage();
            // Only a missing table is recovered, by creating it and retrying; other errors return
            // 0, which mstatis takes to mean the row already exists.
            if (message.contains("doesn't exist")) {         //表不存，创建表
                mapper.createTable(betStatis.getTableName());
                return minsert(betStatis);  //先创建表，然后再执行本条语句
            }
            return 0;
        }
    }

    @Override
    public int mupdate(BallPlayerReport betStatis) {
        try {
            int update = mapper.mupdate(betStatis);
            return update;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public void mstatis(BallPlayer player, BallPlayerReport betStatis) {     //更新游戏报表
        //报表存在以上级链中第一个id命名的表中，没有上级时用自己的id
        String[] split = player.getSuperTree().split("_");
        String tableName = "";
        // _5_9_ splits to ["", "5", "9"], giving suffix 5. _ splits to an empty array and 0 to one
        // element, so both fall back to the player's own id.
        if (split.length > 1) {
            tableName = BALL_TABLE_NAME + split[1];
        } else {
            tableName = BALL_TABLE_NAME + player.getId();
        }

        betStatis.setTableName(tableName);

        int minsert = minsert(betStatis);
        if (minsert > 0)
            return;

        // findByPlayerId reads createdAt as the day key, so the report day must be set here before
        // the loop; this also changes the caller's player object.
        player.setCreatedAt(betStatis.getYmdStamp());

        // 乐观锁更新，失败则重新读取后重试
        while (true) {
            // The row is read again on each pass so that the sums and the version start from the
            // latest stored values.
            BallPlayerReport db = findByPlayerId(player);
            BallPlayerReport edit = BallPlayerReport.builder().build();
            edit.setId(db.getId());
            edit.setVersion(db.getVersion());
            // Each total is the stored value plus this delta; for example, a stored bet of 100
            // plus a delta of 25 writes 125.
            edit.setBet(db.getBet() + betStatis.getBet());
            edit.setBingo(db.getBingo() + betStatis.getBingo());
            edit.setRebate(db.getRebate()+betStatis.getRebate());

            edit.setRecharge(db.getRecharge() + betStatis.getRecharge());
            edit.setWithdrawal(db.getWithdrawal() + betStatis.getWithdrawal());

            edit.setTableName(betStatis.getTableName());
            // A return of 0 means a version mismatch, and the loop re-reads the row and retries;
            // an error ends the loop.
            int mupdate = mapper.mupdate(edit);
            if (mupdate == 1)
                break;
        }

    }

    @Override
    public BallPlayerReport findByPlayerId(BallPlayer player) {
        String pid = null;
        // Same table rule as page and statisPlayerCenter: the player's own id for _ or 0,
        // otherwise split[1].
        if ("_".equals(player.getSuperTree()) || "0".equals(player.getSuperTree())) {  //总代
            pid = player.getId().toString();
        } else {
            String[] split = player.getSuperTree().split("_");
            pid = split[1];
        }

        try {
            // Errors, including a missing table, are printed and null is returned.
            BallPlayerReport byPlayerId = mapper.findByPlayerId(BALL_TABLE_NAME + pid, player.getId(), player.getCreatedAt());
            return byPlayerId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public List<BallPlayerReport> page(BallPlayerReport betStatis) throws ParseException {
        Map<String, Object> query = new HashMap<>();
        int days = 0;
        // Codes 3, 4 and 5 go back 7, 10 and 30 days; any other code keeps 0, so the range starts
        // today.
        if (betStatis.getTime().intValue() == 3) {  //选择日期近7天
            days = 7;
        } else if (betStatis.getTime().intValue() == 4) {
            days = 10;
        } else if (betStatis.getTime().intValue() == 5) {
            days = 30;
        }

        // The table comes from the stored player's super tree, found by betStatis's player id.
        BallPlayer player = basePlayerService.findById(betStatis.getPlayerId());
        String tableSuffix = null;
        if ("_".equals(player.getSuperTree()) || "0".equals(player.getSuperTree())) {  //总代
            tableSuffix = player.getId().toString();
        } else {
            tableSuffix = player.getSuperTree().split("_")[1];
        }

        query.put("tableName", BALL_TABLE_NAME + tableSuffix);
        query.put("playerId", betStatis.getPlayerId());
        // days*86400000L uses long arithmetic because 30 days, 2,592,000,000 ms, would overflow
        // int. The format-and-parse round trip moves the time to the start of that day.
        query.put("begin", TimeUtil.stringToTimeStamp(TimeUtil.longToStringYmd(System.currentTimeMillis() - days * 86400000L), "yyyy-MM-dd"));

        // No try block here, so query errors reach the caller.
        List<BallPlayerReport> pages = mapper.page(query);
        return pages;
    }

    @Override
    public void initTable() {
        List<BallPlayer> proxys = ballPlayerService.findProxys();
        // An error for one proxy is ignored, and the loop continues with the rest.
        for (BallPlayer item : proxys) {
            try {
                mapper.createTable(BALL_TABLE_NAME + item.getId());
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void createTable(Long id) {
        try {
            mapper.createTable(BALL_TABLE_NAME + id);
        } catch (Exception e) {
        }
    }

    @Override
    public List<BallPlayerReport> statisPlayerCenter(BallPlayer currPlayer, DataCenterRequest dataCenterRequest) {
        Map<String, Object> query = new HashMap<>();
        BallBalanceChangeServiceImpl.queryCaseTime(dataCenterRequest, query);
        query.put("pid", currPlayer.getId());

        String tableSuffix = null;
        if ("_".equals(currPlayer.getSuperTree()) || "0".equals(currPlayer.getSuperTree())) {  //自己为总代
            tableSuffix = currPlayer.getId().toString();
        } else {
            String[] split = currPlayer.getSuperTree().split("_");
            tableSuffix = split[1];
        }

        // Any query error returns an empty list.
        try {
            List<BallPlayerReport> ballBetStatis = mapper.statisByPlayer(BALL_TABLE_NAME + tableSuffix, query);
            return ballBetStatis;
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }
}
