/*
 * Declares a paged search over BallLoggerHandsup rows, filtered by a query object, on top of the
 * generic CRUD.
 */
package com.evredor.nft.service.admin;

import com.baomidou.mybatisplus.extension.service.IService;
import com.evredor.nft.bean.dao.BallLoggerHandsup;
import com.evredor.nft.bean.dto.resp.SearchResponse;

public interface IBallLoggerHandsupService extends IService<BallLoggerHandsup> {

    SearchResponse<BallLoggerHandsup> search(BallLoggerHandsup query, Integer pageNo, Integer pageSize);
}
