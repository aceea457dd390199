package com.evredor.nft.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.evredor.nft.bean.dao.NftPlayerReport;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

/**
 * (NftPlayerReport)表数据库访问层. Each tree keeps its rows in its own table, named by the caller
 * (nft_player_report_{rootId}) and made like nft_player_report; values go as parameters.
 */
@Mapper
public interface NftPlayerReportMapper extends BaseMapper<NftPlayerReport> {

    /**
     * Makes the tree's table when missing.
     */
    @Update("CREATE TABLE IF NOT EXISTS ${tableName} LIKE nft_player_report")
    void createTable(@Param("tableName") String tableName);

    /**
     * Throws when the table does not exist.
     */
    @Select("SELECT 1 FROM ${tableName} LIMIT 1")
    Integer tableExists(@Param("tableName") String tableName);

    /**
     * Inserts the day row into report.tableName; 0 when the player already has a row that day.
     */
    @Insert("INSERT IGNORE INTO ${tableName} (version, player_id, player_name, super_tree, step, ymd_stamp,"
            + " recharge, withdrawal, invest, income, bingo, rebate) VALUES (#{version}, #{playerId}, #{playerName},"
            + " #{superTree}, #{step}, #{ymdStamp}, #{recharge}, #{withdrawal}, #{invest}, #{income}, #{bingo}, #{rebate})")
    int minsert(NftPlayerReport report);

    /**
     * Writes the sums of row report.id when its version is still report.version, and steps the
     * version; 0 when another writer came first.
     */
    @Update("UPDATE ${tableName} SET recharge = #{recharge}, withdrawal = #{withdrawal}, invest = #{invest},"
            + " income = #{income}, bingo = #{bingo}, rebate = #{rebate}, version = version + 1"
            + " WHERE id = #{id} AND version = #{version}")
    int mupdate(NftPlayerReport report);

    /**
     * The player's row of the day starting at ymdStamp.
     */
    @Select("SELECT * FROM ${tableName} WHERE player_id = #{playerId} AND ymd_stamp = #{ymdStamp} LIMIT 1")
    NftPlayerReport findByPlayerId(@Param("tableName") String tableName, @Param("playerId") Long playerId,
                                   @Param("ymdStamp") Long ymdStamp);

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
    List<NftPlayerReport> statisByPlayer(@Param("tableName") String tableName, @Param("query") Map<String, Object> query);

    /**
     * With playerId: that player's day rows; else the day sums of the rows whose super_tree is
     * LIKE superTree. Newest day first.
     */
    @Select({"<script>",
            "<if test='playerId != null'>",
            "SELECT * FROM ${tableName} WHERE player_id = #{playerId} ORDER BY ymd_stamp DESC",
            "</if>",
            "<if test='playerId == null'>",
            "SELECT ymd_stamp, SUM(recharge) recharge, SUM(withdrawal) withdrawal, SUM(invest) invest,",
            " SUM(income) income, SUM(bingo) bingo, SUM(rebate) rebate FROM ${tableName}",
            "<where><if test='superTree != null'>super_tree LIKE #{superTree}</if></where>",
            "GROUP BY ymd_stamp ORDER BY ymd_stamp DESC",
            "</if>",
            "</script>"})
    IPage<NftPlayerReport> pages(Page<NftPlayerReport> page, @Param("tableName") String tableName,
                                 @Param("playerId") Long playerId, @Param("superTree") String superTree);

    /**
     * Income of the players below superTree (a super_tree prefix), other than playerId, highest
     * first.
     */
    @Select("SELECT player_id, player_name, SUM(income) income FROM ${tableName}"
            + " WHERE super_tree LIKE CONCAT(#{superTree}, '%') AND player_id <> #{playerId}"
            + " GROUP BY player_id, player_name ORDER BY income DESC LIMIT 10")
    List<NftPlayerReport> statisByRank(@Param("tableName") String tableName, @Param("superTree") String superTree,
                                       @Param("playerId") Long playerId);

    /**
     * Sums over the rows of playerId and/or those whose super_tree is LIKE superTree, from the
     * day ymdStamp on when given. Null when no row matches.
     */
    @Select({"<script>",
            "SELECT SUM(recharge) recharge, SUM(withdrawal) withdrawal, SUM(invest) invest, SUM(income) income,",
            " SUM(bingo) bingo, SUM(rebate) rebate FROM ${tableName}",
            "<where>",
            "<if test='playerId != null'>AND player_id = #{playerId}</if>",
            "<if test='ymdStamp != null'>AND ymd_stamp &gt;= #{ymdStamp}</if>",
            "<if test='superTree != null'>AND super_tree LIKE #{superTree}</if>",
            "</where>",
            "</script>"})
    NftPlayerReport statisSumByPlayer(@Param("tableName") String tableName, @Param("playerId") Long playerId,
                                      @Param("ymdStamp") Long ymdStamp, @Param("superTree") String superTree);

    /**
     * Sums over the rows at level step whose super_tree is LIKE superTree, from the day ymdStamp
     * on when given. Null when no row matches.
     */
    @Select({"<script>",
            "SELECT SUM(recharge) recharge, SUM(withdrawal) withdrawal, SUM(invest) invest, SUM(income) income,",
            " SUM(bingo) bingo, SUM(rebate) rebate FROM ${tableName}",
            "WHERE super_tree LIKE #{superTree} AND step = #{step}",
            "<if test='ymdStamp != null'>AND ymd_stamp &gt;= #{ymdStamp}</if>",
            "</script>"})
    NftPlayerReport statisByStep(@Param("tableName") String tableName, @Param("superTree") String superTree,
                                 @Param("step") Integer step, @Param("ymdStamp") Long ymdStamp);
}
