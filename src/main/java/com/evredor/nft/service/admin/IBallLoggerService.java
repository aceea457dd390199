/*
 * Declares the service for BallLoggerLogin records. It offers paged and unpaged searches by
 * example entity, a search by login name and agent key, an insert, and two per-player lookups
 * named for the last and second-to-last login.
 */
package com.evredor.nft.service.admin;

import com.baomidou.mybatisplus.extension.service.IService;
import com.evredor.nft.bean.dao.BallLoggerLogin;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dto.resp.SearchResponse;

import java.util.List;

public interface IBallLoggerService extends IService<BallLoggerLogin> {

    SearchResponse<BallLoggerLogin> search(BallLoggerLogin loggerLogin, Integer pageNum, Integer pageSize);

    /**
     * Takes the same filter as the paged search but returns the matches as a List instead of a
     * SearchResponse page.
     */
    List<BallLoggerLogin> search(BallLoggerLogin loggerLogin);

    BallLoggerLogin insert(BallLoggerLogin loggerLogin);

    BallLoggerLogin findPlayerLastLogin(BallPlayer byId);

    BallLoggerLogin findPlayerLast2Login(BallPlayer byId);

    BallLoggerLogin search(String loginName,String agentKey);

    //判断是否为新设备
    public void isNewDevices(BallPlayer player);
}
