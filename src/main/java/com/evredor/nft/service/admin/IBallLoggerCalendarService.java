/*
 * Declares the BallLoggerCalendar service, whose operations all take a player or player id. They
 * create a record through initToMonth, look records up by player or by player and time, list them
 * by player id, and update view counts.
 */
package com.evredor.nft.service.admin;

import com.baomidou.mybatisplus.extension.service.IService;
import com.evredor.nft.bean.dao.BallLoggerCalendar;
import com.evredor.nft.bean.dao.BallPlayer;

import java.util.List;

public interface IBallLoggerCalendarService extends IService<BallLoggerCalendar> {
    BallLoggerCalendar initToMonth(BallPlayer player);

    int updateDayView(long playerId,BallPlayer player,String cyc,int view);

    BallLoggerCalendar findByPlayer(BallPlayer player);

    BallLoggerCalendar findByTime(BallPlayer player, long time);

    List<BallLoggerCalendar> queryList(Long playerId);

    /**
     * Overload of updateDayView that takes a boxed start time and returns nothing, unlike the
     * int-returning form.
     */
    void updateDayView(Long startTime, BallPlayer player, String cycle, int view, long playerId);

    int getTodayView(BallPlayer player);
}
