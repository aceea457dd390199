/*
 * Declares the investment-order service on top of the MyBatis-Plus IService, so implementations
 * also expose generic CRUD. Player-facing calls take the current BallPlayer and a request and
 * answer with a BaseResponse. Other calls take no arguments or a long curr value. The statistics
 * calls serve proxies and reports, and many of them return void, so their results reach the caller
 * only through the maps and DTOs passed in.
 */
package com.evredor.nft.service.nft;

import com.baomidou.mybatisplus.extension.service.IService;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dao.BallProxyLogger;
import com.evredor.nft.bean.dao.BallSystemConfig;
import com.evredor.nft.bean.dao.NftPlanPlayer;
import com.evredor.nft.bean.dto.nft.InvestDetailRequest;
import com.evredor.nft.bean.dto.nft.InvestMyRequest;
import com.evredor.nft.bean.dto.nft.NftPlanRateConfig;
import com.evredor.nft.bean.dto.req.admin.QueryActivePlayerRequest;
import com.evredor.nft.bean.dto.req.player.ActivationDayRequest;
import com.evredor.nft.bean.dto.req.player.MyFriendsSelf;
import com.evredor.nft.bean.dto.req.player.SimCurrencyDelRequest;
import com.evredor.nft.bean.dto.req.player.nft.InvestDepositRequest;
import com.evredor.nft.bean.dto.req.player.nft.InvestItemRequest;
import com.evredor.nft.bean.dto.req.player.nft.InvestRequest;
import com.evredor.nft.bean.dto.req.player.nft.InvestStopRequest;
import com.evredor.nft.bean.dto.req.player.nft.InvestYebRequest;
import com.evredor.nft.bean.dto.req.report.ReportDataRequest;
import com.evredor.nft.bean.dto.resp.BaseResponse;
import com.evredor.nft.bean.dto.resp.SearchResponse;
import com.evredor.nft.bean.dto.resp.admin.ProxyStatis2Dto;
import com.evredor.nft.bean.dto.resp.admin.ProxyStatis3Dto;
import com.evredor.nft.bean.dto.resp.admin.ProxyStatisDto;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * (NftPlanPlayer)投资订单服务接口
 */
public interface INftPlanPlayerService extends IService<NftPlanPlayer> {

    /**
     * Returns one page of orders, with page arguments boxed as Integer like the other services'
     * search methods.
     */
    SearchResponse<NftPlanPlayer> search(NftPlanPlayer queryParam, Integer pageNo, Integer pageSize);

    /**
     * 发起投资
     */
    BaseResponse insert(BallPlayer currentUser, InvestRequest investRequest, boolean auto, Long investNext) throws SQLException;

    /**
     * 统计玩家在计划档位上的投资份数
     */
    int statisPlayerInvestting(BallPlayer currentUser, NftPlanRateConfig planRateConfig, Map<Integer, Integer> investedMap, AtomicLong sumMoney, Map<Integer, NftPlanRateConfig> plansMap);

    /**
     * 余额宝投资
     */
    BaseResponse insertYeb(BallPlayer currentPlayer, InvestYebRequest investRequest, boolean auto, long investNext) throws SQLException;

    /**
     * Takes only the player, with no request body, and answers with a BaseResponse.
     */
    BaseResponse insertYebAgree(BallPlayer currentPlayer);

    /**
     * Takes a bare Long id rather than a BallPlayer, unlike the statisPlayerSelf methods.
     */
    NftPlanPlayer statisPlayerInvesttingYeb(Long id);

    /**
     * Declares IOException, so callers must catch it or pass it on.
     */
    void fixedId() throws IOException;

    /**
     * 托管投资
     */
    BaseResponse insertDeposit(BallPlayer currentUser, InvestDepositRequest investRequest) throws SQLException;

    /**
     * This overload starts from an existing NftPlanPlayer instead of a player and an
     * InvestDepositRequest. Both overloads declare SQLException.
     */
    BaseResponse insertDeposit(NftPlanPlayer nftPlanPlayer) throws SQLException;

    /**
     * Returns a Boolean, as status and delete do.
     */
    Boolean edit(NftPlanPlayer nftPlanPlayer);

    SearchResponse<NftPlanPlayer> searchPlayer(BallPlayer currentUser, InvestMyRequest investRequest);

    BaseResponse searchPlayerById(BallPlayer currentPlayer, InvestDetailRequest investRequest);

    /**
     * Shares the InvestStopRequest type with stopInvestYeb.
     */
    BaseResponse stopInvest(BallPlayer currentPlayer, InvestStopRequest investRequest);

    /**
     * Takes only an order id and returns nothing, so a failure can surface only as an exception.
     */
    void stopInvestAdmin(Long id);

    /**
     * 每日结算
     */
    void everyDaysIncome();

    /**
     * The stop flag travels alongside the order, and nothing is returned.
     */
    void settleDay(NftPlanPlayer planPlayer, boolean stop);

    /**
     * planTimeout, planPeriodicalTimeout and everyMinsIncome all receive curr from the caller as a
     * long.
     */
    void planTimeout(long curr);

    void planPeriodicalTimeout(long curr);

    Boolean status(NftPlanPlayer ballPlayer);

    /**
     * Answers with a primitive boolean for the given key.
     */
    boolean syncLock(String key);

    Boolean delete(Long id);

    /**
     * Filters by an Integer type and returns a plain List rather than a paged response.
     */
    List<NftPlanPlayer> findAllDeposit(Integer type);

    BaseResponse myStatis(BallPlayer currentPlayer);

    /**
     * playerSelf and playerFriends take the same arguments and page by pageNo and pageSize.
     */
    BaseResponse playerSelf(MyFriendsSelf myFriendsSelf, BallPlayer currentPlayer, Integer pageNo, Integer pageSize);

    BaseResponse playerFriends(MyFriendsSelf myFriendsSelf, BallPlayer currentPlayer, Integer pageNo, Integer pageSize);

    /**
     * Builds an order-number string from an int type.
     */
    String createOrderno(int type);

    void everyMinsIncome(long curr);

    /**
     * cancelOrder and cancelOrder2 share one signature and take only an order id.
     */
    BaseResponse cancelOrder(Long id);

    BaseResponse cancelOrder2(Long id);

    BaseResponse stopInvestYeb(BallPlayer currentPlayer, InvestStopRequest investRequest);

    /**
     * Takes no arguments, like everyDaysIncome.
     */
    void autoCancelOrder();

    NftPlanPlayer statisProxy();

    /**
     * Returns void. Results go into dataMap and total, which the caller creates and reads
     * afterwards, and searchProxy3, searchProxy4 and searchProxyDays follow the same shape.
     */
    void searchProxy2(BallProxyLogger queryParam, Map<String, ProxyStatis2Dto> dataMap, BallPlayer playerProxy, ProxyStatis2Dto total, BallSystemConfig systemConfig);

    void searchProxy3(BallProxyLogger queryParam, Map<String, ProxyStatis2Dto> dataMap, BallPlayer playerProxy, ProxyStatis2Dto total, BallSystemConfig systemConfig);

    /**
     * statis, statis2, statis3 and statisDays all return void and write into the total and data
     * DTOs passed in.
     */
    void statis(BallProxyLogger queryParam, ProxyStatis3Dto total, ProxyStatis3Dto data, BallSystemConfig systemConfig);

    void statis2(BallProxyLogger queryParam, ProxyStatis3Dto total, ProxyStatis3Dto data, BallSystemConfig systemConfig);

    NftPlanPlayer statisInvestting();

    /**
     * Returns a plain Object, so a caller must know its runtime type before using it.
     */
    Object statisTotal(ReportDataRequest reportDataRequest, BallSystemConfig systemConfig);

    List<NftPlanPlayer> statisByType(ReportDataRequest reportDataRequest, BallSystemConfig systemConfig);

    /**
     * Returns one order for an id and an Integer day count.
     */
    NftPlanPlayer findByPlanAndDays(Long id, Integer days);

    /**
     * This void overload of search writes into list1 and list2Map, the latter keyed by Long.
     */
    void search(BallProxyLogger queryParam, List<Long> ids, ProxyStatisDto list1, Map<Long, ProxyStatisDto> list2Map, BallPlayer proxyUser, BallSystemConfig systemConfig);

    void version67();

    BaseResponse statisPlayerSelfItem(BallPlayer currentPlayer);

    /**
     * statisPlayerSelfAll, statisPlayerSelfToday and statisPlayerSelfing return an NftPlanPlayer
     * rather than a BaseResponse.
     */
    NftPlanPlayer statisPlayerSelfAll(BallPlayer currentPlayer);

    NftPlanPlayer statisPlayerSelfToday(BallPlayer currentPlayer);

    NftPlanPlayer statisPlayerSelfing(BallPlayer currentUser);

    /**
     * Takes tree as a String, an int step and a long time, and returns one NftPlanPlayer.
     */
    NftPlanPlayer statisTree(String tree, int step, long time);

    void statis3(BallProxyLogger queryParam, ProxyStatis3Dto total, ProxyStatis3Dto data, BallSystemConfig systemConfig);

    /**
     * activationNeedDay and activationDay both answer the player with a BaseResponse.
     */
    BaseResponse activationNeedDay(BallPlayer currentPlayer);

    BaseResponse activationDay(BallPlayer currentPlayer, ActivationDayRequest activationDayRequest);

    /**
     * Looks up a single order by its order-number string.
     */
    NftPlanPlayer findByOrderNo(String orderNo);

    void searchProxy4(BallProxyLogger queryParam, Map<String, ProxyStatis2Dto> dataMap, BallPlayer playerProxy, ProxyStatis2Dto total, BallSystemConfig systemConfig);

    BaseResponse statisPlayerSelfInvest(BallPlayer currentPlayer);

    BaseResponse statisPlayerSelfInvest2(BallPlayer currentPlayer);

    /**
     * Takes orderId and ymd, both as strings.
     */
    BaseResponse repairedOrder(String orderId, String ymd);

    /**
     * Returns void. Results go into dataMap, keyed by Long.
     */
    void searchActive(QueryActivePlayerRequest queryParam, BallPlayer player, Map<Long, BallPlayer> dataMap);

    void statisDays(BallProxyLogger queryParam, ProxyStatis3Dto total, ProxyStatis3Dto data, BallSystemConfig systemConfig);

    void searchProxyDays(BallProxyLogger queryParam, Map<String, ProxyStatis2Dto> dataMap, BallPlayer playerProxy, ProxyStatis2Dto total, BallSystemConfig systemConfig);

    /**
     * itemHasQuantity and betPre share the InvestItemRequest argument.
     */
    BaseResponse itemHasQuantity(BallPlayer currentPlayer, InvestItemRequest investRequest);

    BaseResponse betPre(BallPlayer currentPlayer, InvestItemRequest investRequest);

    /**
     * Takes a SimCurrencyDelRequest rather than the InvestItemRequest that itemHasQuantity takes.
     */
    BaseResponse itemsHasQuantity(BallPlayer currentPlayer, SimCurrencyDelRequest investRequest);
}
