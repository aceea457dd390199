/*
 * Maintains daily team report rows in tables that are split by the top agent of a player's super
 * tree and named BALL_TABLE_NAME plus that agent's id. mstatis pushes one delta of bets and money
 * up the chain of superiors. For each superior it tries an insert, and when the insert returns 0
 * it adds the delta to the stored row in a version-checked update loop. minsert creates a missing
 * table and retries, while initTable and createTable create tables in advance. page and
 * statisPlayerCenter read from the table chosen by the same super-tree rule, and
 * rechargeStatisOnDay overwrites one day's recharge.
 */
package com.evredor.nft.service.impl.admin;

import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dao.BallPlayerGroupReport;
import com.evredor.nft.bean.dto.req.player.DataCenterRequest;
import com.evredor.nft.config.SomeConfig;
import com.evredor.nft.contant.CommonContant;
import com.evredor.nft.mapper.BallPlayerGroupReportMapper;
import com.evredor.nft.service.admin.IBallPlayerGroupReportService;
import com.evredor.nft.service.admin.IBallPlayerService;
import com.evredor.nft.service.nft.INftPlanPlayerService;
import com.evredor.nft.utils.RedisUtil;
import com.evredor.nft.utils.TimeUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BallPlayerGroupReportServiceImpl implements IBallPlayerGroupReportService {
    private Logger apiLog = LoggerFactory.getLogger("TASK_LOG");

    @Autowired
    IBallPlayerService ballPlayerService;
    @Resource
    BallPlayerGroupReportMapper mapper;
    @Autowired
    RedisUtil redisUtil;
    @Autowired
    SomeConfig someConfig;
    @Resource
    INftPlanPlayerService nftPlanPlayerService;

    public static final String BALL_TABLE_NAME = "ball_player_group_report_";

    @Override
    public int minsert(BallPlayerGroupReport betStatis) {
        try {
            int insert = mapper.minsert(betStatis);
            return insert;
        } catch (Exception e) {
            String message = e.getMessage();
            // Only a missing-table error is recovered, by creating the table and retrying. Any
            // other failure returns 0, which mstatis and rechargeStatisOnDay take to mean the row
            // already exists, so they switch to updating it.
            if (message.contains("doesn't exist")) {         //表不存，创建表
                mapper.createTable(betStatis.getTableName());
                return minsert(betStatis);  //先创建表，然后再执行本条语句
            }
            return 0;
        }
    }

    @Override
    public int mupdate(BallPlayerGroupReport betStatis) {
        try {
            int update = mapper.mupdate(betStatis);
            return update;
        } catch (Exception e) {
            // mstatis skips this wrapper and calls mapper.mupdate directly, where a return of 0
            // keeps its loop retrying; through this wrapper an error would also come back as 0.
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public int mupdateOnlyRecharge(BallPlayerGroupReport betStatis) {
        try {
            int update = mapper.mupdateOnlyRecharge(betStatis);
            return update;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public void mstatis(BallPlayer player, BallPlayerGroupReport betStatis) {        //游戏页面注单更新

        //从直属上级开始沿上级链向上，逐级累加到各上级的团队报表，最多 PLAYER_QUERY_STEP 级
        String[] split = player.getSuperTree().split("_");

        // split is read from its end. For a super tree of _5_9_, split is ["", "5", "9"], so i=1
        // visits 9, i=2 visits 5, and i=3 reaches the blank first element and stops. Because i
        // stays below PLAYER_QUERY_STEP, at most PLAYER_QUERY_STEP - 1 superiors are updated. A
        // tree of _ splits to an empty array, so the loop does not run.
        for (int i = 1; i < CommonContant.PLAYER_QUERY_STEP && split.length >= i; i++) {
            String s = split[split.length - i];
            // A tree of 0 splits to a single "0", which would parse as id 0, so the loop stops
            // here.
            if (StringUtils.isBlank(s) || "0".equals(player.getSuperTree()))  // 没有上级
                break;
            Long pid = Long.parseLong(s);
            // Every superior's row goes into the table named after split[1], the top agent. The
            // same betStatis object is reused with only its playerId changed, so each level
            // receives the same delta.
            betStatis.setTableName(BALL_TABLE_NAME + split[1]);
            betStatis.setPlayerId(pid);

            int minsert = minsert(betStatis);
            if (minsert > 0)
                continue;

            // 乐观锁更新，失败则重新读取后重试
            while (true) {

                // The row is read again on each pass so that the sums and the version start from
                // the latest stored values.
                BallPlayerGroupReport db = findByPlayerId(betStatis);

                BallPlayerGroupReport edit = BallPlayerGroupReport.builder().build();
                edit.setId(db.getId());
                edit.setVersion(db.getVersion());
                edit.setBet(db.getBet() + betStatis.getBet());
                edit.setBingo(db.getBingo() + betStatis.getBingo());

                // betPlayer holds comma-separated distinct entries, and betCount becomes the size
                // of that set. For example, stored 3,7 plus 7 stays two entries, while stored 3,7
                // plus 8 gives three; HashSet does not keep the stored order.
                if (!StringUtils.isBlank(betStatis.getBetPlayer())) {
                    Set<String> betSet = new HashSet<>();
                    if (!StringUtils.isBlank(db.getBetPlayer()))
                        betSet.addAll(Arrays.asList(db.getBetPlayer().split(",")));
                    betSet.add(betStatis.getBetPlayer());
                    edit.setBetCount(betSet.size());
                    edit.setBetPlayer(StringUtils.join(betSet, ","));
                }

                edit.setRecharge(db.getRecharge() + betStatis.getRecharge());
                edit.setWithdrawal(db.getWithdrawal() + betStatis.getWithdrawal());

                edit.setTableName(betStatis.getTableName());
                // A version mismatch returns 0, which re-reads and retries; an error ends the loop.
                int mupdate = mapper.mupdate(edit);
                if (mupdate == 1)
                    break;
            }
        }

    }

    @Override
    public BallPlayerGroupReport findByPlayerId(BallPlayerGroupReport betStatis) {
        try {
            // The row key is table, player id and ymdStamp; any exception, including a missing
            // table, returns null.
            BallPlayerGroupReport byPlayerId = mapper.findByPlayerId(betStatis.getTableName(), betStatis.getPlayerId(), betStatis.getYmdStamp());
            return byPlayerId;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public List<BallPlayerGroupReport> page(BallPlayerGroupReport betStatis) throws ParseException {
        Map<String, Object> query = new HashMap<>();
        int days = 0;
        // Time codes 3, 4 and 5 go back 7, 10 and 30 days; any other code leaves days at 0, so the
        // range starts today.
        if (betStatis.getTime().intValue() == 3) {  //选择日期近7天
            days = 7;
        } else if (betStatis.getTime().intValue() == 4) {
            days = 10;
        } else if (betStatis.getTime().intValue() == 5) {
            days = 30;
        }

        String tableSuffix = null;
        // Otherwise split[1] is the top agent; for example, _5_9_ gives suffix 5.
        if ("_".equals(betStatis.getSuperTree()) || "0".equals(betStatis.getSuperTree())) {  //自己为总代
            //自己为总代时，数据在以自己id后缀命名的表里
            tableSuffix = betStatis.getPlayerId().toString();
        } else {
            String[] split = betStatis.getSuperTree().split("_");
            tableSuffix = split[1];
        }

        query.put("tableName", BALL_TABLE_NAME + tableSuffix);
        query.put("playerId", betStatis.getPlayerId());
        // days*86400000L uses long arithmetic because 30 days is 2,592,000,000 ms, above the int
        // maximum of 2,147,483,647. Formatting to yyyy-MM-dd and parsing back moves the instant to
        // the start of that day.
        query.put("begin", TimeUtil.stringToTimeStamp(TimeUtil.longToStringYmd(System.currentTimeMillis() - days * 86400000L), "yyyy-MM-dd"));

        try {
            List<BallPlayerGroupReport> pages = mapper.page(query);
            return pages;
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    @Override
    public void initTable() {
        // Failures are swallowed for each id, so the remaining tables are still attempted.
        List<BallPlayer> proxys = ballPlayerService.findProxys();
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
    public List<BallPlayerGroupReport> statisPlayerCenter(BallPlayer currPlayer, DataCenterRequest dataCenterRequest) {
        Map<String, Object> query = new HashMap<>();
        // queryCaseTime fills the time-range keys of query from the request. Unlike page, errors
        // from statisByPlayer are not caught here.
        BallBalanceChangeServiceImpl.queryCaseTime(dataCenterRequest, query);
        query.put("pid", currPlayer.getId());

        String tableSuffix = null;
        if ("_".equals(currPlayer.getSuperTree()) || "0".equals(currPlayer.getSuperTree())) {  //自己为总代，注单是登录者自己
            //自己为总代时，数据在以自己id后缀命名的表里
            tableSuffix = currPlayer.getId().toString();
        } else {
            String[] split = currPlayer.getSuperTree().split("_");
            tableSuffix = split[1];
        }

        List<BallPlayerGroupReport> ballBetStatis = mapper.statisByPlayer(BALL_TABLE_NAME + tableSuffix, query);
        return ballBetStatis;
    }

    @Override
    public List<BallPlayerGroupReport> findAllSub(String tableName, long time) {
        return mapper.findAllSub(tableName, time);
    }

    @Override
    public void rechargeStatisOnDay(long timestamp, BallPlayer player, long recharge) throws ParseException {        //充值

        String tableSuffix = "";
        if ("_".equals(player.getSuperTree()) || "0".equals(player.getSuperTree())) {  //自己为总代
            tableSuffix = player.getId().toString();
        } else {
            String[] split = player.getSuperTree().split("_");
            tableSuffix = split[1];
        }

        // A fresh row starts at version 1.
        BallPlayerGroupReport rechargeStatis = BallPlayerGroupReport.builder()
                .playerId(player.getId())
                .version(1)
                .ymdStamp(timestamp)
                .recharge(recharge)
                .tableName(BALL_TABLE_NAME + tableSuffix)
                .build();

        int minsert = minsert(rechargeStatis);
        // An insert result of 0 is taken to mean today's row already exists. Unlike mstatis, the
        // amount replaces the stored recharge instead of being added to it.
        if (minsert == 0) {
            //写报表时，如果当天报表已存在，直接重新设置当前金额
            BallPlayerGroupReport db = findByPlayerId(rechargeStatis);
            // Copying the stored id makes rechargeStatis, which already holds the new amount,
            // point at the existing row for mupdateOnlyRecharge.
            rechargeStatis.setId(db.getId());

            db.setRecharge(recharge);
            mupdateOnlyRecharge(rechargeStatis);
        }
    }
}
