/*
 * Declares agent-tier reporting over BallPlayerGroupReport with no MyBatis-Plus base. It has
 * int-returning insert and update calls, a statis step pairing a player with a report, a
 * per-player lookup, paging, table setup through initTable and createTable, and data-center
 * statistics. It also covers a sub-record lookup and per-day recharge statistics.
 */
package com.evredor.nft.service.admin;

import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dao.BallPlayerGroupReport;
import com.evredor.nft.bean.dto.req.player.DataCenterRequest;

import java.text.ParseException;
import java.util.List;

/**
 * 代理层级统计
 */
public interface IBallPlayerGroupReportService {
    int minsert(BallPlayerGroupReport report);
    int mupdate(BallPlayerGroupReport report);
    int mupdateOnlyRecharge(BallPlayerGroupReport report);
    void mstatis(BallPlayer bet, BallPlayerGroupReport report);

    /**
     * The lookup key is passed as a BallPlayerGroupReport, whereas the IBallPlayerReportService
     * counterpart takes a BallPlayer.
     */
    BallPlayerGroupReport findByPlayerId(BallPlayerGroupReport playerReport);

    List<BallPlayerGroupReport> page(BallPlayerGroupReport ballPlayerGroupReport) throws ParseException;

    void initTable();

    void createTable(Long start);

    List<BallPlayerGroupReport> statisPlayerCenter(BallPlayer player, DataCenterRequest dataCenterRequest);

    List<BallPlayerGroupReport> findAllSub(String su, long defaultId);

    /**
     * Takes a long start and a long playerId alongside the player; ParseException is checked, so
     * callers must catch or declare it.
     */
    void rechargeStatisOnDay(long start,BallPlayer player,long playerId) throws ParseException;
}
