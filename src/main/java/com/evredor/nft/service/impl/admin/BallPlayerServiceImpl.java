/*
 * Builds MyBatis-Plus queries over the player table for admin statistics and team views. A team is
 * every player whose super_tree starts with the prefix from treeOf, so getSubUsersStep3 and
 * statisGroup cover all descendants. searchFire and statisSubsRecharge look only at direct
 * subordinates through superior_id. queryByTime is a static helper that adds a time range on any
 * column to any wrapper.
 */
package com.evredor.nft.service.impl.admin;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dao.BallSystemConfig;
import com.evredor.nft.bean.dto.req.player.DataCenterRequest;
import com.evredor.nft.mapper.BallPlayerMapper;
import com.evredor.nft.service.admin.IBallPlayerService;
import com.evredor.nft.utils.RedisUtil;
import com.evredor.nft.utils.TimeUtil;

import java.text.ParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * Players as the admin side and the team statistics see them.
 */
@Service
public class BallPlayerServiceImpl extends ServiceImpl<BallPlayerMapper, BallPlayer> implements IBallPlayerService {

    @Resource
    private RedisUtil redisUtil;

    /**
     * Limits the column to the time choice: 1 today, 2 yesterday, 3 the last seven days; else to
     * begin and end ("yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss"; a day end takes the whole day) where given.
     */
    public static void queryByTime(QueryWrapper queryWrapper, Integer time, String begin, String end, String column, BallSystemConfig systemConfig) {
        // A time choice of 1 to 3 wins over begin and end: queryCaseTime fills the map's "begin"
        // and "end", and the method returns before the texts are read. Any other time, null
        // included, falls through to them.
        if (time != null && time >= 1 && time <= 3) {
            DataCenterRequest request = new DataCenterRequest();
            request.setTime(time);
            Map<String, Object> range = new HashMap<>();
            BallBalanceChangeServiceImpl.queryCaseTime(request, range);
            queryWrapper.ge(column, range.get("begin"));
            queryWrapper.le(column, range.get("end"));
            return;
        }
        try {
            if (!StringUtils.isBlank(begin)) {
                queryWrapper.ge(column, parseTime(begin, false));
            }
            if (!StringUtils.isBlank(end)) {
                // The limits are added one at a time, so when begin parses and end does not, the
                // begin limit already added stays.
                queryWrapper.le(column, parseTime(end, true));
            }
        } catch (ParseException e) {
            // a date that does not parse sets no limit
        }
    }

    /**
     * Text longer than ten characters is read as a full date and time. A bare day gives its first
     * millisecond, or with dayEnd 86,400,000 − 1 later, the last millisecond before the next day,
     * so an end day includes all of it.
     */
    private static long parseTime(String value, boolean dayEnd) throws ParseException {
        String text = value.trim();
        if (text.length() > 10) {
            return TimeUtil.stringToTimeStamp(text, "yyyy-MM-dd HH:mm:ss");
        }
        long day = TimeUtil.stringToTimeStamp(text, "yyyy-MM-dd");
        return dayEnd ? day + 86400000L - 1 : day;
    }

    @Override
    public boolean editOnly(BallPlayer edit) {
        return updateById(edit);
    }

    @Override
    public List<BallPlayer> findProxys() {
        QueryWrapper<BallPlayer> query = new QueryWrapper<>();
        query.eq("proxy_player", 1);
        return list(query);
    }

    /**
     * Keyed by level (1, 2, 3 below the player); each value's id holds how many players that level has.
     */
    @Override
    public Map<Integer, BallPlayer> getSubUsersStep3(BallPlayer player) {
        // The player's own depth: its vipRank, or when that is null the level counted from its
        // super tree.
        int rank = player.getVipRank() == null ? BallPlayer.getTreeCount(player.getSuperTree()) : player.getVipRank();
        QueryWrapper<BallPlayer> query = new QueryWrapper<>();
        // The count is aliased to id so it is mapped into BallPlayer.id, giving one row per
        // vip_rank.
        query.select("vip_rank, COUNT(id) AS id");
        query.likeRight("super_tree", treeOf(player));
        // Between is inclusive: a player of rank 2 counts ranks 3, 4 and 5, the three levels under
        // it.
        query.between("vip_rank", rank + 1, rank + 3);
        query.groupBy("vip_rank");
        Map<Integer, BallPlayer> result = new HashMap<>();
        // Every level starts at 0, so a level with no players still has an entry.
        for (int level = 1; level <= 3; level++) {
            BallPlayer count = new BallPlayer();
            count.setId(0L);
            result.put(level, count);
        }
        for (BallPlayer row : list(query)) {
            if (row != null && row.getVipRank() != null) {
                // The absolute rank becomes the level key: rank 4 under a rank-2 player lands at
                // key 2.
                result.get(row.getVipRank() - rank).setId(row.getId());
            }
        }
        return result;
    }

    /**
     * Counts direct subordinates created between begin and end inclusive whose first top-up lies
     * from min included to max excluded. Adjoining bands such as [min, max) and [max, next)
     * therefore never count a player twice.
     */
    @Override
    public int searchFire(long begin, long end, Long superiorId, long min, long max) {
        QueryWrapper<BallPlayer> query = new QueryWrapper<>();
        query.eq("superior_id", superiorId);
        query.ge("created_at", begin);
        query.le("created_at", end);
        query.ge("first_top_up", min);
        query.lt("first_top_up", max);
        return (int) count(query);
    }

    /**
     * Keeps under "player_edit_pay:{playerId}" which detail was edited last (CommonContant.EDIT_PAY_STRING index).
     */
    @Override
    public void setEditPay(BallPlayer player, int type) {
        redisUtil.set("player_edit_pay:" + player.getId(), type);
    }

    @Override
    public BallPlayer statisGroup(BallPlayer player) {
        QueryWrapper<BallPlayer> query = new QueryWrapper<>();
        // The sums cover descendants only: the player's own super_tree lacks its own id, so it
        // fails the prefix. IFNULL and the null checks below give 0 for an empty team.
        query.select("IFNULL(SUM(balance), 0) AS balance, IFNULL(SUM(frozen_bet), 0) AS frozen_bet");
        query.likeRight("super_tree", treeOf(player));
        BallPlayer sum = getOne(query);
        if (sum == null) {
            sum = new BallPlayer();
        }
        if (sum.getBalance() == null) {
            sum.setBalance(0L);
        }
        if (sum.getFrozenBet() == null) {
            sum.setFrozenBet(0L);
        }
        return sum;
    }

    /**
     * Direct subordinates who have invested (validType 1) or recharged (else).
     */
    @Override
    public int statisSubsRecharge(BallPlayer player, BallSystemConfig systemConfig) {
        QueryWrapper<BallPlayer> query = new QueryWrapper<>();
        query.eq("superior_id", player.getId());
        if (systemConfig != null && systemConfig.getValidType() != null && systemConfig.getValidType() == 1) {
            query.gt("last_invest_time", 0);
        } else {
            query.gt("cumulative_top_up", 0);
        }
        return (int) count(query);
    }

    /**
     * The LIKE prefix of the player's team: its super tree and id, the underscores escaped.
     */
    public static String treeOf(BallPlayer player) {
        // Example: super tree "_12_" and id 34 give "_12_34_", sent as "\_12\_34\_". Unescaped,
        // each underscore would match any one character in LIKE. A blank tree counts as the root
        // "_".
        String superTree = StringUtils.isBlank(player.getSuperTree()) ? "_" : player.getSuperTree();
        return (superTree + player.getId() + "_").replace("_", "\\_");
    }
}
