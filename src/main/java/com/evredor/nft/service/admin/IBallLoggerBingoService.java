/*
 * Declares the BallLoggerBingo service, which adds to the inherited MyBatis-Plus CRUD a paged
 * search and an insert. It also has per-player draw calls answering with a BaseResponse, ranking
 * calls, and day statistics keyed by a long start time or a day string.
 */
package com.evredor.nft.service.admin;

import com.baomidou.mybatisplus.extension.service.IService;
import com.evredor.nft.bean.dao.BallBingoConfig;
import com.evredor.nft.bean.dao.BallLoggerBingo;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dto.resp.BaseResponse;
import com.evredor.nft.bean.dto.resp.SearchResponse;

import java.text.ParseException;

public interface IBallLoggerBingoService extends IService<BallLoggerBingo> {

    SearchResponse<BallLoggerBingo> search(BallLoggerBingo loggerBingo, Integer pageNum, Integer pageSize);

    BallLoggerBingo insert(BallLoggerBingo loggerBingo);

    int dayCount(long beginTime);

    BaseResponse lotteryDraw(BallPlayer player);

    BaseResponse lotteryDrawPre(BallPlayer player);

    BaseResponse lotteryRank();

    boolean isInvalid(Integer index,Integer b,BallBingoConfig ballLoggerLotteryConfig);

    BallLoggerBingo statisYestoday();

    /**
     * Parsing the day string can fail with the checked ParseException, so callers must catch or
     * declare it; statisYestoday takes no argument.
     */
    BallLoggerBingo statisDay(String day) throws ParseException;

    BaseResponse addBingoRank(String name,Long playerId) ;

    void addBingoRankAuto(String name,Long playerId) ;

    BaseResponse lotteryList(BallPlayer player, Integer pageNum, Integer pageSize);
}
