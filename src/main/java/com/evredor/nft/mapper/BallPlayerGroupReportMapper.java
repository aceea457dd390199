package com.evredor.nft.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.evredor.nft.bean.dao.BallPlayerGroupReport;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

/**
 * (BallPlayerGroupReport)表数据库访问层. Each top agent keeps its rows in its own table, named by
 * the caller (ball_player_group_report_{agentId}) and made like ball_player_group_report, one row
 * for each player and day; values go as parameters.
 */
@Mapper
public interface BallPlayerGroupReportMapper extends BaseMapper<BallPlayerGroupReport> {

    /**
     * Makes the agent's table when missing.
     */
    @Update("CREATE TABLE IF NOT EXISTS ${tableName} LIKE ball_player_group_report")
    void createTable(@Param("tableName") String tableName);

    /**
     * Inserts the day row into report.tableName, missing amounts as 0; 0 when the player already
     * has a row that day. Throws when the table does not exist.
     */
    @Insert("INSERT IGNORE INTO ${tableName} (version, player_id, ymd_stamp, recharge, withdrawal, bet, bingo,"
            + " bet_count, bet_player) VALUES (COALESCE(#{version}, 1), #{playerId}, #{ymdStamp},"
            + " COALESCE(#{recharge}, 0), COALESCE(#{withdrawal}, 0), COALESCE(#{bet}, 0), COALESCE(#{bingo}, 0),"
            + " COALESCE(#{betCount}, 0), #{betPlayer})")
    int minsert(BallPlayerGroupReport report);

    /**
     * Writes the given amounts of row report.id when its version is still report.version, and
     * steps the version; 0 when another writer came first.
     */
    @Update({"<script>",
            "UPDATE ${tableName} SET version = version + 1",
            "<if test='recharge != null'>, recharge = #{recharge}</if>",
            "<if test='withdrawal != null'>, withdrawal = #{withdrawal}</if>",
            "<if test='bet != null'>, bet = #{bet}</if>",
            "<if test='bingo != null'>, bingo = #{bingo}</if>",
            "<if test='betCount != null'>, bet_count = #{betCount}</if>",
            "<if test='betPlayer != null'>, bet_player = #{betPlayer}</if>",
            "WHERE id = #{id} AND version = #{version}",
            "</script>"})
    int mupdate(BallPlayerGroupReport report);

    /**
     * Sets the recharge of row report.id.
     */
    @Update("UPDATE ${tableName} SET recharge = #{recharge} WHERE id = #{id}")
    int mupdateOnlyRecharge(BallPlayerGroupReport report);

    /**
     * The player's row of the day starting at ymdStamp.
     */
    @Select("SELECT * FROM ${tableName} WHERE player_id = #{playerId} AND ymd_stamp = #{ymdStamp} LIMIT 1")
    BallPlayerGroupReport findByPlayerId(@Param("tableName") String tableName, @Param("playerId") Long playerId,
                                         @Param("ymdStamp") Long ymdStamp);

    /**
     * The day rows of query.playerId in table query.tableName from the day query.begin on, newest
     * first.
     */
    @Select("SELECT * FROM ${tableName} WHERE player_id = #{playerId} AND ymd_stamp >= #{begin} ORDER BY ymd_stamp DESC")
    List<BallPlayerGroupReport> page(Map<String, Object> query);

    /**
     * The day rows of player query.pid, newest first, from query.begin to query.end (millis) when
     * given.
     */
    @Select({"<script>",
            "SELECT * FROM ${tableName} WHERE player_id = #{query.pid}",
            "<if test='query.begin != null'> AND ymd_stamp &gt;= #{query.begin}</if>",
            "<if test='query.end != null'> AND ymd_stamp &lt;= #{query.end}</if>",
            "ORDER BY ymd_stamp DESC",
            "</script>"})
    List<BallPlayerGroupReport> statisByPlayer(@Param("tableName") String tableName, @Param("query") Map<String, Object> query);

    /**
     * Every row of the day starting at time.
     */
    @Select("SELECT * FROM ${tableName} WHERE ymd_stamp = #{time}")
    List<BallPlayerGroupReport> findAllSub(@Param("tableName") String tableName, @Param("time") long time);
}
