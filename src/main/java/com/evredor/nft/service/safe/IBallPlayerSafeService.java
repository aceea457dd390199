/*
 * Declares the service contract for BallPlayerSafe records on top of MyBatis-Plus IService. It
 * covers search, per-player init and lookup, and balance edits that can throw
 * ToBalanceNotEnoughException. It also covers admin operations that receive the BallAdmin and the
 * HttpServletRequest.
 */
package com.evredor.nft.service.safe;

import com.baomidou.mybatisplus.extension.service.IService;
import com.evredor.nft.auth.ToBalanceNotEnoughException;
import com.evredor.nft.bean.dao.BallAdmin;
import com.evredor.nft.bean.dao.BallLoggerSafeRecharge;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dao.BallPlayerSafe;
import com.evredor.nft.bean.dao.BallProxyLogger;
import com.evredor.nft.bean.dto.resp.BaseResponse;
import com.evredor.nft.bean.dto.resp.SearchResponse;

import java.io.IOException;
import java.text.ParseException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public interface IBallPlayerSafeService extends IService<BallPlayerSafe> {

    SearchResponse<BallPlayerSafe> search(BallPlayerSafe queryParam, Integer pageNo, Integer pageSize);

    BallPlayerSafe init(BallPlayer player);

    BallPlayerSafe findByPlayerId(Long playerId);

    /**
     * Declares the checked ToBalanceNotEnoughException, so callers must handle it.
     */
    BallPlayerSafe edit(BallPlayerSafe balance) throws ToBalanceNotEnoughException;

    void dayStatisClear();

    Long totalBalance();

    BaseResponse rechargePre(BallPlayer player, Double amount, Long operator);

    /**
     * Takes the admin and the raw servlet request alongside the requested safe values.
     */
    BaseResponse changeMoney(BallPlayerSafe requestPlayerSafe, BallAdmin admin, HttpServletRequest request);

    List<BallPlayerSafe> searchProxy(BallProxyLogger queryParam, BallPlayer proxy);

    /**
     * Declares ParseException, IOException and ToBalanceNotEnoughException for callers to handle.
     */
    BaseResponse repairPay(BallLoggerSafeRecharge recharge, BallAdmin admin, HttpServletRequest request) throws ParseException, IOException, ToBalanceNotEnoughException;
}
