/*
 * Keeps one bingo totals row per player id and pages through the rows by winnings. insertOrUpdate
 * looks the row up by player id and saves the incoming row when there is none. Otherwise it writes
 * a partial row with the stored id and version, the incoming step, and the summed draw count and
 * winnings, retrying until updateById succeeds.
 */
package com.evredor.nft.service.impl.admin;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.evredor.nft.bean.dao.BallLoggerBingoPlayer;
import com.evredor.nft.bean.dto.resp.SearchResponse;
import com.evredor.nft.mapper.BallLoggerBingoPlayerMapper;
import com.evredor.nft.service.admin.IBallLoggerBingoPlayerService;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * Each real player's bingo totals: one row a player, draws and winnings added up.
 */
@Service
public class BallLoggerBingoPlayerServiceImpl extends ServiceImpl<BallLoggerBingoPlayerMapper, BallLoggerBingoPlayer> implements IBallLoggerBingoPlayerService {

    @Override
    public SearchResponse<BallLoggerBingoPlayer> search(BallLoggerBingoPlayer queryParam, Integer pageNo, Integer pageSize) {
        SearchResponse<BallLoggerBingoPlayer> response = new SearchResponse<>();
        Page<BallLoggerBingoPlayer> page = new Page<>(pageNo, pageSize);
        QueryWrapper<BallLoggerBingoPlayer> query = new QueryWrapper<>();
        // Blank names and a null player id add no condition; results come sorted by bingo_money1,
        // largest first.
        if (!StringUtils.isBlank(queryParam.getPlayerName())) {
            query.eq("player_name", queryParam.getPlayerName());
        }
        if (queryParam.getPlayerId() != null) {
            query.eq("player_id", queryParam.getPlayerId());
        }
        query.orderByDesc("bingo_money1");
        IPage<BallLoggerBingoPlayer> pages = page(page, query);
        response.setPageNo(pages.getCurrent());
        response.setPageSize(pages.getSize());
        response.setTotalCount(pages.getTotal());
        response.setTotalPage(pages.getPages());
        response.setResults(pages.getRecords());
        return response;
    }

    /**
     * Adds the row's draw count and winnings to the player's row, or makes the row.
     */
    @Override
    public void insertOrUpdate(BallLoggerBingoPlayer bingoPlayer) {
        while (true) {
            BallLoggerBingoPlayer db = findByPlayer(bingoPlayer.getPlayerId());
            if (db == null) {
                save(bingoPlayer);
                return;
            }
            // With 4 stored draws and 500 won, and an incoming 1 and 200, the row gets 5 and 700;
            // step takes the incoming value rather than adding to it.
            BallLoggerBingoPlayer edit = BallLoggerBingoPlayer.builder()
                    .id(db.getId())
                    .version(db.getVersion())
                    .step(bingoPlayer.getStep())
                    .bingoCount1(db.getBingoCount1() + bingoPlayer.getBingoCount1())
                    .bingoMoney1(db.getBingoMoney1() + bingoPlayer.getBingoMoney1())
                    .build();
            // A false result sends the loop back to reread the row, so the sums are rebuilt from
            // its latest values.
            if (updateById(edit)) {
                return;
            }
        }
    }

    @Override
    public BallLoggerBingoPlayer findByPlayer(Long playerId) {
        QueryWrapper<BallLoggerBingoPlayer> query = new QueryWrapper<>();
        query.eq("player_id", playerId);
        // Passing false makes getOne return the first row instead of failing when several match;
        // null means the player has no row yet.
        return getOne(query, false);
    }
}
