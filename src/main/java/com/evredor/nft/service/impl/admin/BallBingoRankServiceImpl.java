/*
 * Keeps one bingo rank row per player name and lists the rows by score. Both write methods share
 * upsert. It looks the row up by name and saves the given row when there is none. Otherwise it
 * builds a partial row with only the changed fields plus the stored id and version, and retries
 * until updateById reports success. The adding and overwriting variants differ only in the
 * function that builds the change from the stored row.
 */
package com.evredor.nft.service.impl.admin;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.evredor.nft.bean.dao.BallBingoRank;
import com.evredor.nft.bean.dto.resp.SearchResponse;
import com.evredor.nft.mapper.BallBingoRankMapper;
import com.evredor.nft.service.admin.IBallBingoRankService;

import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * The bingo rank table: one row a player name, highest score first.
 */
@Service
public class BallBingoRankServiceImpl extends ServiceImpl<BallBingoRankMapper, BallBingoRank> implements IBallBingoRankService {

    @Override
    public SearchResponse<BallBingoRank> search(BallBingoRank queryParam, Integer pageNo, Integer pageSize) {
        SearchResponse<BallBingoRank> response = new SearchResponse<>();
        Page<BallBingoRank> page = new Page<>(pageNo, pageSize);
        QueryWrapper<BallBingoRank> query = new QueryWrapper<>();
        // A null or blank name adds no condition, nor does a null utype, so an empty parameter
        // object lists every row.
        if (!StringUtils.isBlank(queryParam.getPlayerName())) {
            query.eq("player_name", queryParam.getPlayerName());
        }
        if (queryParam.getUtype() != null) {
            query.eq("utype", queryParam.getUtype());
        }
        query.orderByDesc("score");
        IPage<BallBingoRank> pages = page(page, query);
        response.setPageNo(pages.getCurrent());
        response.setPageSize(pages.getSize());
        response.setTotalCount(pages.getTotal());
        response.setTotalPage(pages.getPages());
        response.setResults(pages.getRecords());
        return response;
    }

    /**
     * Adds the score to the player's row, or makes the row.
     */
    @Override
    public void insertOrUpdate(BallBingoRank bingoRank) {
        // With a stored score of 120 and an incoming 30, the row is written with 150. The total is
        // computed from the row just read, so each retry adds to the latest score.
        upsert(bingoRank, db -> BallBingoRank.builder().score(db.getScore() + bingoRank.getScore()));
    }

    /**
     * Sets the player's score (and utype) to the given one, or makes the row.
     */
    @Override
    public void insertOrUpdateTest(BallBingoRank bingoRank) {
        upsert(bingoRank, db -> BallBingoRank.builder().score(bingoRank.getScore()).utype(bingoRank.getUtype()));
    }

    /**
     * Saves the row when the player has none, else writes the change to the player's row under its
     * version, again until it holds.
     */
    private void upsert(BallBingoRank bingoRank, Function<BallBingoRank, BallBingoRank.BallBingoRankBuilder> change) {
        while (true) {
            BallBingoRank db = findByName(bingoRank.getPlayerName());
            if (db == null) {
                save(bingoRank);
                return;
            }
            // A false result means no row was changed, so the loop rereads the row and the next
            // attempt uses its current score and version.
            if (updateById(change.apply(db).id(db.getId()).version(db.getVersion()).build())) {
                return;
            }
        }
    }

    private BallBingoRank findByName(String playerName) {
        QueryWrapper<BallBingoRank> query = new QueryWrapper<>();
        query.eq("player_name", playerName);
        // Passing false stops getOne from failing when several rows share the name; with limit 1
        // the first match is used, and null comes back when there is none.
        query.last("limit 1");
        return getOne(query, false);
    }
}
