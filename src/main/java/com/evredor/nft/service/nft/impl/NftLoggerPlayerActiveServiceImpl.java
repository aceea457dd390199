/*
 * Records, queries and removes player activation spans, and turns them into sets of covered
 * calendar days. Point lookups match a span that contains now. Range lookups match any span
 * overlapping [from, to) through active_time < to and active_time_finish > from. Day counting
 * clips each span to the window, and then coveredDays lists the yyyy-MM-dd labels it touches. Sets
 * and map keys remove duplicates where spans overlap.
 */
package com.evredor.nft.service.nft.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dao.BallProxyLogger;
import com.evredor.nft.bean.dao.NftLoggerPlayerActive;
import com.evredor.nft.bean.dto.resp.SearchResponse;
import com.evredor.nft.mapper.NftLoggerPlayerActiveMapper;
import com.evredor.nft.service.nft.INftLoggerPlayerActiveService;
import com.evredor.nft.utils.TimeUtil;

import java.text.ParseException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * The players' activations: each row covers [activeTime, activeTimeFinish).
 */
@Service
public class NftLoggerPlayerActiveServiceImpl extends ServiceImpl<NftLoggerPlayerActiveMapper, NftLoggerPlayerActive> implements INftLoggerPlayerActiveService {

    /**
     * One day in milliseconds. Every span length and day step here is a multiple of it.
     */
    private static final long DAY = 86400000L;

    @Override
    public boolean insert(NftLoggerPlayerActive active) {
        return save(active);
    }

    @Override
    public NftLoggerPlayerActive findToday(Long playerId) {
        long now = System.currentTimeMillis();
        QueryWrapper<NftLoggerPlayerActive> query = new QueryWrapper<>();
        query.eq("player_id", playerId);
        query.le("active_time", now);
        query.gt("active_time_finish", now);
        query.orderByDesc("id");
        // LIMIT 1 stops getOne, which throws on several rows, from failing when spans overlap. It
        // returns the newest covering span instead.
        query.last("LIMIT 1");
        return getOne(query);
    }

    /**
     * The activation that covers part of the day before the settlement time investNext, looked for
     * among those begun within the activation length (days) before it.
     */
    @Override
    public NftLoggerPlayerActive findLastActive(Long playerId, int days, Long investNext) {
        QueryWrapper<NftLoggerPlayerActive> query = new QueryWrapper<>();
        query.eq("player_id", playerId);
        // (days + 1) is an int but DAY is a long, so the product is a long and does not overflow.
        // With days set to 1, the start must fall within the two days before investNext.
        query.gt("active_time", investNext - (days + 1) * DAY);
        query.lt("active_time", investNext);
        // The span must end later than one day before investNext. A one-day span begun 30 hours
        // earlier, ending 6 hours before, matches; one that ended 25 hours before does not.
        query.gt("active_time_finish", investNext - DAY);
        query.orderByDesc("id");
        query.last("LIMIT 1");
        return getOne(query);
    }

    /**
     * Activates the player for activationDay days (1 when null) unless an activation covers now.
     */
    @Override
    public boolean activedToday(BallPlayer player, Integer activationDay) {
        // A span that covers now blocks a new one, so repeated calls inside a span insert nothing
        // and return false.
        if (findToday(player.getId()) != null) {
            return false;
        }
        long now = System.currentTimeMillis();
        // With activationDay 3 the span ends 259200000 ms after now. superTree is copied onto the
        // row so that the team prefix queries can match on it.
        return insert(NftLoggerPlayerActive.builder()
                .playerId(player.getId())
                .playerName(player.getUsername())
                .activeTime(now)
                .activeTimeFinish(now + DAY * (activationDay == null ? 1 : activationDay))
                .superTree(player.getSuperTree())
                .step(player.getVipRank())
                .build());
    }

    /**
     * Days (yyyy-MM-dd) from since up to now that an activation covers.
     */
    @Override
    public int totalActived(BallPlayer player, Long since) {
        // A null since counts from epoch 0, which means every span ever recorded.
        long begin = since == null ? 0 : since;
        QueryWrapper<NftLoggerPlayerActive> query = new QueryWrapper<>();
        query.eq("player_id", player.getId());
        query.gt("active_time_finish", begin);
        Set<String> days = new HashSet<>();
        long now = System.currentTimeMillis();
        for (NftLoggerPlayerActive item : list(query)) {
            long from = Math.max(item.getActiveTime(), begin);
            // Clipping to now keeps the future days of a running span out of the count. A span
            // that starts after now gives to <= from and adds nothing.
            long to = Math.min(item.getActiveTimeFinish(), now);
            for (String ymd : coveredDays(from, to)) {
                days.add(ymd);
            }
        }
        // A day counts once even when two spans cover it. For example, one-day spans begun at noon
        // on two consecutive days give three labels, not four.
        return days.size();
    }

    /**
     * Drops the activations that cover now.
     */
    @Override
    public void clearDayActive(BallPlayer player) {
        long now = System.currentTimeMillis();
        QueryWrapper<NftLoggerPlayerActive> query = new QueryWrapper<>();
        query.eq("player_id", player.getId());
        query.le("active_time", now);
        query.gt("active_time_finish", now);
        // Only the spans covering now are removed; past and future spans stay. A later
        // activedToday call then finds nothing covering now and inserts a new span.
        remove(query);
    }

    @Override
    public SearchResponse<NftLoggerPlayerActive> search(NftLoggerPlayerActive queryParam, Integer pageNo, Integer pageSize) {
        QueryWrapper<NftLoggerPlayerActive> query = new QueryWrapper<>();
        if (queryParam.getPlayerId() != null) {
            query.eq("player_id", queryParam.getPlayerId());
        }
        if (!StringUtils.isBlank(queryParam.getPlayerName())) {
            query.eq("player_name", queryParam.getPlayerName());
        }
        if (!StringUtils.isBlank(queryParam.getSuperTree())) {
            query.likeRight("super_tree", queryParam.getSuperTree());
        }
        if (!StringUtils.isBlank(queryParam.getBegin())) {
            try {
                // The day runs from the parsed midnight to midnight plus DAY. The two limits keep
                // every span that overlaps it, even one begun days earlier.
                long day = TimeUtil.stringToTimeStamp(queryParam.getBegin(), "yyyy-MM-dd");
                query.lt("active_time", day + DAY);
                query.gt("active_time_finish", day);
            } catch (ParseException e) {
                // an unreadable day sets no limit
            }
        }
        query.orderByDesc("id");
        IPage<NftLoggerPlayerActive> pages = page(new Page<>(pageNo, pageSize), query);
        SearchResponse<NftLoggerPlayerActive> response = new SearchResponse<>();
        response.setPageNo(pages.getCurrent());
        response.setPageSize(pages.getSize());
        response.setTotalCount(pages.getTotal());
        response.setTotalPage(pages.getPages());
        response.setResults(pages.getRecords());
        return response;
    }

    /**
     * Keys playerId + day (yyyy-MM-dd) for each day from begin to end (or now) that an activation
     * of the team (playerName holding the super tree, playerId the team's head) covers.
     */
    @Override
    public Map<String, Boolean> search(BallProxyLogger queryParam) {
        long from = 0;
        long to = System.currentTimeMillis();
        try {
            if (!StringUtils.isBlank(queryParam.getBegin())) {
                // If begin fails to parse, the exception also skips the end parse, so both
                // defaults remain. If only end fails, the parsed begin stays.
                from = TimeUtil.stringToTimeStamp(queryParam.getBegin(), "yyyy-MM-dd");
            }
            if (!StringUtils.isBlank(queryParam.getEnd())) {
                // Adding DAY makes the end day inclusive: the window stops at the start of the
                // following day.
                to = TimeUtil.stringToTimeStamp(queryParam.getEnd(), "yyyy-MM-dd") + DAY;
            }
        } catch (ParseException e) {
            // an unreadable day keeps the default
        }
        return activeDays(queryParam, from, to);
    }

    /**
     * The team's players that an activation covered yesterday.
     */
    @Override
    public Map<Long, Boolean> search2(BallProxyLogger queryParam) {
        long from = TimeUtil.getBeginDayOfYesterday().getTime();
        Map<Long, Boolean> result = new HashMap<>();
        for (NftLoggerPlayerActive item : teamList(queryParam, from, from + DAY)) {
            result.put(item.getPlayerId(), true);
        }
        return result;
    }

    /**
     * Keys playerId + day for the one day starting at the time given.
     */
    @Override
    public Map<String, Boolean> search3(BallProxyLogger queryParam, long day) {
        return activeDays(queryParam, day, day + DAY);
    }

    private Map<String, Boolean> activeDays(BallProxyLogger queryParam, long from, long to) {
        Map<String, Boolean> result = new HashMap<>();
        for (NftLoggerPlayerActive item : teamList(queryParam, from, to)) {
            long begin = Math.max(item.getActiveTime(), from);
            long end = Math.min(item.getActiveTimeFinish(), to);
            for (String ymd : coveredDays(begin, end)) {
                // Keys join the player id and the day label as strings; for example, player 7
                // gives "7" followed by the label. A player's spans over the same day collapse
                // into one key.
                result.put(item.getPlayerId() + ymd, true);
            }
        }
        return result;
    }

    private List<NftLoggerPlayerActive> teamList(BallProxyLogger queryParam, long from, long to) {
        QueryWrapper<NftLoggerPlayerActive> query = new QueryWrapper<>();
        // Only the player id and the two time columns are read, which is all the callers use.
        query.select("player_id, active_time, active_time_finish");
        // The prefix is playerName, then playerId, then an underscore. The backslash makes LIKE
        // read the underscore literally rather than as a one-character wildcard.
        query.likeRight("super_tree", queryParam.getPlayerName() + queryParam.getPlayerId() + "\\_");
        query.lt("active_time", to);
        query.gt("active_time_finish", from);
        return list(query);
    }

    /**
     * The days (yyyy-MM-dd) that the time span [from, to) touches.
     */
    private static Set<String> coveredDays(long from, long to) {
        Set<String> days = new HashSet<>();
        if (to <= from) {
            return days;
        }
        for (long time = from; time < to; time += DAY) {
            days.add(TimeUtil.longToStringYmd(time));
        }
        // Stepping from a mid-day start can jump past the last day. From 18:00 on day one to 06:00
        // on day three, the loop labels days one and two, and to - 1 adds day three.
        days.add(TimeUtil.longToStringYmd(to - 1));
        return days;
    }
}
