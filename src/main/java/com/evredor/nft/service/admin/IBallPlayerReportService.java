/*
 * Declares per-player reporting over BallPlayerReport, following the group report service but
 * without its recharge-only update, sub-record lookup and daily recharge statistics. Insert and
 * update return int, statis pairs a player with a report, and tables are set up with initTable and
 * createTable.
 */
package com.evredor.nft.service.admin;

import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dao.BallPlayerReport;
import com.evredor.nft.bean.dto.req.player.DataCenterRequest;

import java.text.ParseException;
import java.util.List;

public interface IBallPlayerReportService {
    int minsert(BallPlayerReport report);
    int mupdate(BallPlayerReport report);
    void mstatis(BallPlayer bet, BallPlayerReport report);

    BallPlayerReport findByPlayerId(BallPlayer player);

    /**
     * page may throw the checked ParseException, so callers must catch or declare it.
     */
    List<BallPlayerReport> page(BallPlayerReport ballPlayerReport) throws ParseException;

    void initTable();

    void createTable(Long start);

    List<BallPlayerReport> statisPlayerCenter(BallPlayer player, DataCenterRequest dataCenterRequest);
}
