/*
 * Declares a MyBatis-Plus service for BallLoggerOper rows, adding a paged search filtered by an
 * example entity and an insert that returns a BallLoggerOper.
 */
package com.evredor.nft.service.admin;

import com.baomidou.mybatisplus.extension.service.IService;
import com.evredor.nft.bean.dao.BallLoggerOper;
import com.evredor.nft.bean.dto.resp.SearchResponse;

public interface IBallLoggerOperService extends IService<BallLoggerOper> {

    SearchResponse<BallLoggerOper> search(BallLoggerOper loggerOper, Integer pageNum, Integer pageSize);

    BallLoggerOper insert(BallLoggerOper loggerOper);
}
