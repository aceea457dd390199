/*
 * Declares a MyBatis-Plus service over BallLoggerBindCard records. It adds a paged search, an
 * insert that reports success as a boolean, and a lookup by card string plus a Long id.
 */
package com.evredor.nft.service.admin;

import com.baomidou.mybatisplus.extension.service.IService;
import com.evredor.nft.bean.dao.BallBankCard;
import com.evredor.nft.bean.dao.BallLoggerBindCard;
import com.evredor.nft.bean.dto.resp.SearchResponse;

public interface IBallLoggerBindCardService extends IService<BallLoggerBindCard> {

    SearchResponse<BallLoggerBindCard> search(BallBankCard ballLoggerBindCard, Integer i, Integer camount);

    boolean insert(BallLoggerBindCard bindCard);

    BallLoggerBindCard findByCardNumber(String card,Long bid);

}
