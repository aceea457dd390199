/*
 * Keeps one calendar row per player per month, keyed by player id and the timestamp of the month's
 * first day, with a dayView string that UUIDUtil builds and rewrites. findByPlayer reads the
 * current month's row and creates it through initToMonth when it is absent. The updateDayView
 * overloads find a row by the current month, by a given month timestamp, or by a date string. Each
 * passes the row's dayView through UUIDUtil.setMonthView and writes back only the id and the new
 * dayView. Lookups by an explicit time or date create no rows and do nothing when none matches.
 */
package com.evredor.nft.service.impl.admin;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.evredor.nft.bean.dao.BallLoggerCalendar;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.mapper.BallLoggerCalendarMapper;
import com.evredor.nft.service.admin.IBallLoggerCalendarService;
import com.evredor.nft.service.admin.IBallPlayerService;
import com.evredor.nft.service.admin.IBallSystemConfigService;
import com.evredor.nft.utils.RedisUtil;
import com.evredor.nft.utils.TimeUtil;
import com.evredor.nft.utils.UUIDUtil;

import java.text.ParseException;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class BallLoggerCalendarServiceImpl extends ServiceImpl<BallLoggerCalendarMapper, BallLoggerCalendar> implements IBallLoggerCalendarService {

    @Resource
    IBallSystemConfigService systemConfigService;
    @Resource
    IBallPlayerService ballPlayerService;
    @Resource
    private RedisUtil redisUtil;


    @Override
    public BallLoggerCalendar initToMonth(BallPlayer player) {
        // The month key is the first-day timestamp of the current month, the same value
        // findByPlayer filters on, so a later findByPlayer finds this row.
        BallLoggerCalendar calendar = BallLoggerCalendar.builder()
                .playerId(player.getId())
                .ymdStamp(TimeUtil.getBeginDayOfMonth().getTime())
                .build();

        String toMonthView = UUIDUtil.getToMonthView();
        calendar.setDayView(toMonthView);

        // If the save throws, the method reads this month's row through findByPlayer instead,
        // which calls initToMonth again when no row is found.
        try {
            save(calendar);
        } catch (Exception e) {
            calendar = findByPlayer(player);
        }

        return calendar;
    }

    @Override
    public int updateDayView(long time, BallPlayer player, String type, int index) {
        // This always uses the current month's row and creates it if needed; time is only passed
        // on to setMonthView with type and index.
        BallLoggerCalendar view = findByPlayer(player);
        if (view == null)
            return 1;

        String s = UUIDUtil.setMonthView(time, view.getDayView(), type, index);
        // Only id and dayView are set, so under MyBatis-Plus's default skip-null update the other
        // stored columns keep their values.
        BallLoggerCalendar edit = BallLoggerCalendar.builder()
                .id(view.getId())
                .dayView(s)
                .build();
        updateById(edit);
        // Returns 1 whether or not an update happened.
        return 1;
    }

    @Override
    public BallLoggerCalendar findByPlayer(BallPlayer player) {
        QueryWrapper queryWrapper = new QueryWrapper();
        queryWrapper.eq("player_id", player.getId());
        queryWrapper.eq("ymd_stamp", TimeUtil.getBeginDayOfMonth().getTime());
        BallLoggerCalendar one = getOne(queryWrapper);
        if (one == null) {
            one = initToMonth(player);
        }
        return one;
    }

    @Override
    public BallLoggerCalendar findByTime(BallPlayer player, long time) {
        QueryWrapper queryWrapper = new QueryWrapper();
        queryWrapper.eq("player_id", player.getId());
        queryWrapper.eq("ymd_stamp", time);
        BallLoggerCalendar one = getOne(queryWrapper);
        return one;
    }

    @Override
    public List<BallLoggerCalendar> queryList(Long playerId) {
        QueryWrapper queryWrapper = new QueryWrapper();
        queryWrapper.eq("player_id",playerId);
        // Highest id first, so the most recently created month rows come first.
        queryWrapper.orderByDesc("id");
        return list(queryWrapper);
    }

    @Override
    public void updateDayView(Long createdAt, BallPlayer byUsername, String type, int index,long time) {
        // time chooses the month row, while createdAt is the value setMonthView receives.
        BallLoggerCalendar view = findByTime(byUsername,time);
        if (view == null)
            return;

        String s = UUIDUtil.setMonthView(createdAt, view.getDayView(), type, index);
        BallLoggerCalendar edit = BallLoggerCalendar.builder()
                .id(view.getId())
                .dayView(s)
                .build();
        updateById(edit);
    }

    @Override
    public int getTodayView(BallPlayer player) {
        // Called for its side effect of creating the current month's row when it is missing; the
        // method returns 0 in every case.
        findByPlayer(player);

        TimeUtil.getDayOfMonth(System.currentTimeMillis());
        return 0;
    }

    BallLoggerCalendar getByYmd(BallPlayer player,String ymd) throws ParseException {
        // A yyyy-MM-dd string is cut to its year and month and given day 01, so every day of a
        // month maps to one key; a string shorter than 7 characters throws
        // StringIndexOutOfBoundsException.
        ymd = ymd.substring(0, 7) + "-01";
        long ymdTime = TimeUtil.stringToTimeStamp(ymd, "yyyy-MM-dd");
        QueryWrapper queryWrapper = new QueryWrapper();
        queryWrapper.eq("player_id", player.getId());
        queryWrapper.eq("ymd_stamp", ymdTime);
        BallLoggerCalendar one = getOne(queryWrapper);
        return one;
    }

    public void updateDayView(BallPlayer player,String type,int index,String ymd) throws ParseException {
        BallLoggerCalendar one = getByYmd(player,ymd);
        if (one == null) return;

        // The row is found from the truncated date, but setMonthView receives the timestamp of the
        // full date.
        String s = UUIDUtil.setMonthView(TimeUtil.stringToTimeStamp(ymd,"yyyy-MM-dd"), one.getDayView(), type, index);
        BallLoggerCalendar edit = BallLoggerCalendar.builder()
                .id(one.getId())
                .dayView(s)
                .build();
        updateById(edit);
    }

    /**
     * 获取上月数据
     * @param calendar
     * @return
     */
    private BallLoggerCalendar getNextMonthView(BallLoggerCalendar calendar) {
        QueryWrapper queryWrapper = new QueryWrapper();
        // Picks this player's row with the largest id below the given one, which is the month
        // stored just before it when rows are created in month order.
        queryWrapper.lt("id",calendar.getId());
        queryWrapper.eq("player_id",calendar.getPlayerId());
        queryWrapper.orderByDesc("id");
        queryWrapper.last("limit 1");
        return getOne(queryWrapper);
    }
}
