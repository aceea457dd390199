/*
 * Reads and writes player login records. The searches share createQuery's optional filters.
 * findLogin pages the player's logins by descending id one row at a time, so page 1 is the latest
 * login and page 2 the one before. isNewDevices compares those two and logs a change of IP or
 * agent key to the API_LOG logger.
 */
package com.evredor.nft.service.impl.admin;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.evredor.nft.bean.dao.BallLoggerLogin;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dto.resp.SearchResponse;
import com.evredor.nft.mapper.BallLoggerLoginMapper;
import com.evredor.nft.service.admin.IBallLoggerService;

import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * The players' login records.
 */
@Service
public class BallLoggerServiceImpl extends ServiceImpl<BallLoggerLoginMapper, BallLoggerLogin> implements IBallLoggerService {

    /**
     * Writes to the logger named API_LOG rather than one named after this class.
     */
    private Logger apiLog = LoggerFactory.getLogger("API_LOG");

    @Override
    public SearchResponse<BallLoggerLogin> search(BallLoggerLogin loggerLogin, Integer pageNum, Integer pageSize) {
        IPage<BallLoggerLogin> pages = page(new Page<>(pageNum, pageSize), createQuery(loggerLogin));
        SearchResponse<BallLoggerLogin> response = new SearchResponse<>();
        response.setPageNo(pages.getCurrent());
        response.setPageSize(pages.getSize());
        response.setTotalCount(pages.getTotal());
        response.setTotalPage(pages.getPages());
        response.setResults(pages.getRecords());
        return response;
    }

    @Override
    public List<BallLoggerLogin> search(BallLoggerLogin loggerLogin) {
        return list(createQuery(loggerLogin));
    }

    @Override
    public BallLoggerLogin insert(BallLoggerLogin loggerLogin) {
        // null tells the caller that the save reported failure.
        return save(loggerLogin) ? loggerLogin : null;
    }

    @Override
    public BallLoggerLogin findPlayerLastLogin(BallPlayer byId) {
        return findLogin(byId, 0);
    }

    @Override
    public BallLoggerLogin findPlayerLast2Login(BallPlayer byId) {
        return findLogin(byId, 1);
    }

    @Override
    public BallLoggerLogin search(String loginName, String agentKey) {
        QueryWrapper<BallLoggerLogin> query = new QueryWrapper<>();
        query.eq("login_name", loginName);
        query.eq("agent_key", agentKey);
        query.orderByDesc("id");
        // Only the latest login for this name and agent key is read, so getOne never sees more
        // than one row.
        query.last("LIMIT 1");
        return getOne(query);
    }

    /**
     * Logs when the player's last login came from another IP or device than the one before.
     */
    @Override
    public void isNewDevices(BallPlayer player) {
        BallLoggerLogin last = findPlayerLastLogin(player);
        BallLoggerLogin before = findPlayerLast2Login(player);
        // A player with fewer than two logins has nothing to compare.
        if (last == null || before == null) {
            return;
        }
        // Objects.equals treats two null values as equal, so records that both lack an IP don't
        // count as a change.
        if (!Objects.equals(last.getIp(), before.getIp()) || !Objects.equals(last.getAgentKey(), before.getAgentKey())) {
            apiLog.info("new device:{} ip:{} agent:{} before ip:{} agent:{}", player.getUsername(),
                    last.getIp(), last.getAgentKey(), before.getIp(), before.getAgentKey());
        }
    }

    private BallLoggerLogin findLogin(BallPlayer player, int skip) {
        QueryWrapper<BallLoggerLogin> query = new QueryWrapper<>();
        query.eq("player_id", player.getId());
        query.orderByDesc("id");
        // Page skip + 1 of size 1 holds row skip in descending id order: skip 0 gives the latest
        // login, skip 1 the second latest. The false turns off the count query.
        List<BallLoggerLogin> found = page(new Page<>(skip + 1, 1, false), query).getRecords();
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Every filter is optional; with none set, all login records match, newest id first.
     */
    private QueryWrapper<BallLoggerLogin> createQuery(BallLoggerLogin loggerLogin) {
        QueryWrapper<BallLoggerLogin> query = new QueryWrapper<>();
        if (loggerLogin.getPlayerId() != null) {
            query.eq("player_id", loggerLogin.getPlayerId());
        }
        if (!StringUtils.isBlank(loggerLogin.getLoginName())) {
            query.eq("login_name", loggerLogin.getLoginName());
        }
        if (!StringUtils.isBlank(loggerLogin.getIp())) {
            query.eq("ip", loggerLogin.getIp());
        }
        query.orderByDesc("id");
        return query;
    }
}
