/*
 * Declares a MyBatis-Plus service for BallLoggerBingoYmd rows with a paged search and two
 * statisDay overloads. One takes nothing and returns nothing; the other takes a day string and
 * returns a BaseResponse.
 */
package com.evredor.nft.service.admin;

import com.baomidou.mybatisplus.extension.service.IService;
import com.evredor.nft.bean.dao.BallLoggerBingoYmd;
import com.evredor.nft.bean.dto.resp.BaseResponse;
import com.evredor.nft.bean.dto.resp.SearchResponse;

public interface IBallLoggerBingoYmdService extends IService<BallLoggerBingoYmd> {

    SearchResponse<BallLoggerBingoYmd> search(BallLoggerBingoYmd bingoYmd, Integer pageNum, Integer pageSize);

    void statisDay();

    BaseResponse statisDay(String day);
}
