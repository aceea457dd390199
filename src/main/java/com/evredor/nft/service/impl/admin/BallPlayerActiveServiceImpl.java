/*
 * Finds players by activity and broadcasts messages over WebSocket. queryActivePlayer filters all
 * players by a last_actived date range. The two inactive queries share unActiveQuery, which limits
 * results to the given player's tree and to players whose last_actived is missing or older than
 * the activation window. They also share the private page helper, which adds the id ordering and
 * fills the response.
 */
package com.evredor.nft.service.impl.admin;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dao.BallSystemConfig;
import com.evredor.nft.bean.dto.req.admin.QueryActivePlayerRequest;
import com.evredor.nft.bean.dto.resp.SearchResponse;
import com.evredor.nft.service.admin.IBallPlayerActiveService;
import com.evredor.nft.service.admin.IBallPlayerService;
import com.evredor.nft.service.admin.IBallSystemConfigService;
import com.evredor.nft.utils.TimeUtil;
import com.evredor.nft.ws.WebSocketManager;
import com.evredor.nft.ws.dto.MessageResponse;

import java.text.ParseException;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * Players by activity. A player is active while its last activation (last_actived, set when it
 * invests) is less than activationDay days (default 1) old.
 */
@Service
public class BallPlayerActiveServiceImpl implements IBallPlayerActiveService {

    @Resource
    private IBallPlayerService ballPlayerService;
    @Resource
    private IBallSystemConfigService systemConfigService;
    @Resource
    private WebSocketManager webSocketManager;

    /**
     * The players activated within the request's dates ("yyyy-MM-dd", the end day included; the b
     * pair before the r pair), or ever when it gives none.
     */
    @Override
    public List<BallPlayer> queryActivePlayer(QueryActivePlayerRequest activePlayerRequest) {
        QueryWrapper<BallPlayer> query = new QueryWrapper<>();
        // Players that were never activated are left out even when no dates are given.
        query.isNotNull("last_actived");
        // Begin and end each fall back on their own: a blank bbegin takes rbegin while a set bend
        // is still used.
        String begin = StringUtils.isEmpty(activePlayerRequest.getBbegin()) ? activePlayerRequest.getRbegin() : activePlayerRequest.getBbegin();
        String end = StringUtils.isEmpty(activePlayerRequest.getBend()) ? activePlayerRequest.getRend() : activePlayerRequest.getBend();
        try {
            if (!StringUtils.isEmpty(begin)) {
                query.ge("last_actived", TimeUtil.stringToTimeStamp(begin, "yyyy-MM-dd"));
            }
            if (!StringUtils.isEmpty(end)) {
                // Adding 86400000 ms to the end day's parsed time moves the bound to the next
                // day's start, so the whole end day is included.
                query.lt("last_actived", TimeUtil.stringToTimeStamp(end, "yyyy-MM-dd") + 86400000L);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return ballPlayerService.list(query);
    }

    /**
     * Sends the text to every connected player.
     */
    @Override
    public void sendMessageToPlayer(String msg) {
        webSocketManager.sendMessage(null, MessageResponse.builder().type(MessageResponse.DEEP_TYPE_T_2).data(msg).build());
    }

    /**
     * One page of the player's team that is not active now, newest first.
     */
    @Override
    public SearchResponse<BallPlayer> queryUnActivePlayer(BallPlayer player, Integer pageNum, Integer pageSize) {
        return page(unActiveQuery(player), pageNum, pageSize);
    }

    /**
     * As queryUnActivePlayer, only the players that never invested.
     */
    @Override
    public SearchResponse<BallPlayer> queryUnActivePlayer2(BallPlayer player, Integer pageNum, Integer pageSize) {
        QueryWrapper<BallPlayer> query = unActiveQuery(player);
        query.isNull("last_invest_create");
        return page(query, pageNum, pageSize);
    }

    private QueryWrapper<BallPlayer> unActiveQuery(BallPlayer player) {
        BallSystemConfig systemConfig = systemConfigService.getSystemConfig();
        // With activationDay 2 the window starts 172800000 ms before now; a null setting counts as
        // one day.
        long activeFrom = System.currentTimeMillis() - 86400000L * (systemConfig.getActivationDay() == null ? 1 : systemConfig.getActivationDay());
        QueryWrapper<BallPlayer> query = new QueryWrapper<>();
        query.likeRight("super_tree", BallPlayerServiceImpl.treeOf(player));
        // and() puts the OR in parentheses, so it cannot bypass the super_tree condition.
        query.and(wrapper -> wrapper.isNull("last_actived").or().lt("last_actived", activeFrom));
        return query;
    }

    private SearchResponse<BallPlayer> page(QueryWrapper<BallPlayer> query, Integer pageNum, Integer pageSize) {
        // The ordering is added here, so callers pass queries without one.
        query.orderByDesc("id");
        // The page is run through the player service, as this class has no mapper of its own.
        IPage<BallPlayer> pages = ballPlayerService.page(new Page<>(pageNum, pageSize), query);
        SearchResponse<BallPlayer> response = new SearchResponse<>();
        response.setPageNo(pages.getCurrent());
        response.setPageSize(pages.getSize());
        response.setTotalCount(pages.getTotal());
        response.setTotalPage(pages.getPages());
        response.setResults(pages.getRecords());
        return response;
    }
}
