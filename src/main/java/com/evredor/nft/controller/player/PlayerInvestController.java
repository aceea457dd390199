/*
 * Serves the player-facing investment HTTP API under /player/invest. It lists products, takes
 * purchases of regular products and the balance-fund product, records purchase applications,
 * checks eligibility and daily activation, and reads back the caller's orders, income logs and
 * personal and team statistics. Most handlers first turn the HttpServletRequest into a BallPlayer
 * through playerService.getCurrentUser, and an exception from that call leaves the handler before
 * any service runs. testing, betsPrepare and ranking never resolve a caller. Each handler then
 * delegates to one injected service and either returns that service's BaseResponse unchanged or
 * wraps a returned list or page with BaseResponse.successWithData. The controller keeps no state
 * of its own besides the injected service references.
 */
package com.evredor.nft.controller.player;

import com.evredor.nft.auth.PlayerDisabledException;
import com.evredor.nft.auth.TokenInvalidedException;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dao.NftLoggerPlanIncome;
import com.evredor.nft.bean.dao.NftPlan;
import com.evredor.nft.bean.dao.NftPlanPlayer;
import com.evredor.nft.bean.dto.nft.InvestDetailRequest;
import com.evredor.nft.bean.dto.nft.InvestMyRequest;
import com.evredor.nft.bean.dto.nft.NftPlanRateConfig;
import com.evredor.nft.bean.dto.nft.SubPlayerActiveRequest;
import com.evredor.nft.bean.dto.req.player.ActivationDayRequest;
import com.evredor.nft.bean.dto.req.player.nft.InvestItemRequest;
import com.evredor.nft.bean.dto.req.player.nft.InvestRequest;
import com.evredor.nft.bean.dto.req.player.nft.InvestStopRequest;
import com.evredor.nft.bean.dto.req.player.nft.InvestYebRequest;
import com.evredor.nft.bean.dto.resp.BaseResponse;
import com.evredor.nft.bean.dto.resp.SearchResponse;
import com.evredor.nft.bean.dto.resp.player.PlanPlayerRank;
import com.evredor.nft.service.admin.IBallLoggerBackService;
import com.evredor.nft.service.nft.INftLoggerPlanIncomeService;
import com.evredor.nft.service.nft.INftPlanPlayerService;
import com.evredor.nft.service.nft.INftPlanService;
import com.evredor.nft.service.nft.INftPlayerReportService;
import com.evredor.nft.service.nft.uni.NftPlanApplyService;
import com.evredor.nft.service.player.IPlayerService;
import com.evredor.nft.utils.JsonUtil;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/player/invest")
@Api(tags = "会员 - 投资")
public class PlayerInvestController {
    /**
     * Service for the caller's investment orders: purchases, the balance-fund agreement,
     * eligibility and quantity checks, order listing and detail, stopping, per-player totals and
     * daily activation.
     */
    @Resource
    INftPlanPlayerService nftPlanPlayerService;
    /**
     * Reads product definitions: the per-player list, single products, the balance-fund product,
     * the list used to label orders in planList, and the income ranking.
     */
    @Resource
    INftPlanService nftPlanService;
    /**
     * Resolves the calling player from the request for most handlers and also builds the paged
     * downline activity list.
     */
    @Autowired
    private IPlayerService playerService;
    /**
     * Report-based figures: the personal and team chart series and the personal income totals in
     * their several variants.
     */
    @Resource
    private INftPlayerReportService nftPlayerReportService;
    /**
     * Source of the paged daily income log entries that planDetailList returns.
     */
    @Resource
    INftLoggerPlanIncomeService loggerPlanIncomeService;
    /**
     * Builds the three-level team figures for the friends/three and friends/three2 endpoints.
     */
    @Resource
    private IBallLoggerBackService loggerBackService;
    /**
     * Records applications for products that need approval before they can be bought; used only by
     * betsPreApply.
     */
    @Resource
    private NftPlanApplyService nftPlanApplyService;

    /**
     * Returns the product list for the calling player. findAll receives the whole resolved
     * BallPlayer rather than an id or filter, and its list is wrapped unchanged in a success
     * response.
     */
    @ApiOperation(value = "活期列表", notes = "活期列表，{\n" +
            "      \"id\": 3,\n" +
            "      \"name\": 项目名称,\n" +
            "      \"imgUrl\": 图标,\n" +
            "      \"incomeType\": 结算方式 0.每日结算 1.到期结算,\n" +
            "      \"type\": 是否定期 0定期 1活期,\n" +
            "      \"description\": 描述,\n" +
            "      \"moneyCurrent\": 可投资金额,\n" +
            "      \"moneyIncome\": 平均收益金额,\n" +
            "      \"inviteRequire\": 邀请码必需 0否1是,\n" +
            "      \"curr\": 当前投资进度100%就无法发起投资,\n" +
            "       \"rateConfig\": \"[{\"days\": 投资天数,\n" +
            "\"rate\": 日利率,\n" +
            "\"fixed\": 日固定收益,\n" +
            "\"min\": 最小投资金额,\n" +
            "\"max\": 最大投资金额,\n" +
            "\"initInvest\": 收益,\n" +
            "\"header\": \"头像\",\n" +
            "\"name\": \"昵称\",\n" +
            "\"validTime\": 生效时间(H),\n" +
            "\"show\": 是否显示 0否 1是,\n" +
            "\"showAuto\": 是否复利 0否 1是,\n" +
            "\"subPlayer\": 下级人数(条件),\n" +
            "\"inDays\": 已投资天数(条件),\n" +
            "\"investMax\": 个人投资上限,\n" +
            "\"activationNeed\": 是否需要激活码 0否 1是,\n" +
            "\"id\": 投资下标,\n" +
            "\"sold\": 售完 0否 1是,\n" +
            "\"maxInvest\": 可投次数,\n" +
            "\"current\": 当前已购买份数,\n" +
            "\"apply\": 需要申请 0否 1是,\n" +
            "\"buy\": 可购买 0否 1是,\n" +
            "\"fee\": 余额宝服务费用,\n" +
            "\"begin\": 限时产品开始时间,\n" +
            "\"end\": 限时产品结束时间,\n" +
            "\"total\": 限时产品剩余份数,\n" +
            "\"endCount\": 距离结束时间(S),\n" +
            "\"beginCount\": 距离开始时间(S) }]", httpMethod = "POST")
    @PostMapping("plans")
    public Object betsPrepares(HttpServletRequest request) throws TokenInvalidedException, PlayerDisabledException {
        // Any exception from resolving the caller ends the request here, so findAll is never
        // reached for an unresolved or disabled player.
        BallPlayer currentPlayer = playerService.getCurrentUser(request);
        List<NftPlan> baseResponse = nftPlanService.findAll(currentPlayer);
        return BaseResponse.successWithData(baseResponse);
    }
    /**
     * Returns the rate-config entries of a single product that carry the testing flag, sorted by
     * their sort value with the highest first. The request is accepted but never read, so the
     * answer does not depend on who asks.
     */
    @ApiOperation(value = "模拟投资列表", notes = "模拟投资列表，{\n" +
            "      \"id\": 3,\n" +
            "      \"name\": 项目名称,\n" +
            "      \"imgUrl\": 图标,\n" +
            "      \"incomeType\": 结算方式 0.每日结算 1.到期结算,\n" +
            "      \"type\": 是否定期 0定期 1活期,\n" +
            "      \"description\": 描述,\n" +
            "      \"moneyCurrent\": 可投资金额,\n" +
            "      \"moneyIncome\": 平均收益金额,\n" +
            "      \"inviteRequire\": 邀请码必需 0否1是,\n" +
            "      \"curr\": 当前投资进度100%就无法发起投资,\n" +
            "       \"rateConfig\": \"[{\"days\": 投资天数,\n" +
            "\"rate\": 日利率,\n" +
            "\"fixed\": 日固定收益,\n" +
            "\"min\": 最小投资金额,\n" +
            "\"max\": 最大投资金额,\n" +
            "\"initInvest\": 收益,\n" +
            "\"header\": \"头像\",\n" +
            "\"name\": \"昵称\",\n" +
            "\"validTime\": 生效时间(H),\n" +
            "\"show\": 是否显示 0否 1是,\n" +
            "\"showAuto\": 是否复利 0否 1是,\n" +
            "\"subPlayer\": 下级人数(条件),\n" +
            "\"inDays\": 已投资天数(条件),\n" +
            "\"investMax\": 个人投资上限,\n" +
            "\"activationNeed\": 是否需要激活码 0否 1是,\n" +
            "\"id\": 投资下标,\n" +
            "\"sold\": 售完 0否 1是,\n" +
            "\"maxInvest\": 可投次数,\n" +
            "\"current\": 当前已购买份数,\n" +
            "\"apply\": 需要申请 0否 1是,\n" +
            "\"buy\": 可购买 0否 1是,\n" +
            "\"fee\": 余额宝服务费用,\n" +
            "\"begin\": 限时产品开始时间,\n" +
            "\"end\": 限时产品结束时间,\n" +
            "\"total\": 限时产品剩余份数,\n" +
            "\"endCount\": 距离结束时间(S),\n" +
            "\"beginCount\": 距离开始时间(S) }]", httpMethod = "POST")
    @PostMapping("plans/testing")
    public Object testing(HttpServletRequest request) throws TokenInvalidedException, PlayerDisabledException {
        // findOne is called with the fixed argument 1. baseResponse is a product here, not a
        // response object.
        NftPlan baseResponse = nftPlanService.findOne(1);
        List<NftPlanRateConfig> toH5 = new ArrayList<>();
        try {
            // rateConfig holds a JSON array string that is parsed into one NftPlanRateConfig per
            // element. If parsing throws IOException, nothing has been added to toH5 yet, so the
            // handler still answers with success and an empty list.
            List<NftPlanRateConfig> nftPlanRateConfigs = JsonUtil.fromJsonToList(baseResponse.getRateConfig(), NftPlanRateConfig.class);
            for (NftPlanRateConfig item : nftPlanRateConfigs) {
                // A null testing value counts as not flagged. Only the exact value 1 keeps an
                // entry.
                if (item.getTesting() != null && item.getTesting().intValue() == 1) {
                    toH5.add(item);
                }
            }
            // Example: kept entries with sort 2, 5 and 3 come out in the order 5, 3, 2.
            // comparingInt unboxes getSort, so every kept entry needs a sort value.
            toH5.sort(Comparator.comparingInt(NftPlanRateConfig::getSort).reversed());
        } catch (IOException e) {

        }
        return BaseResponse.successWithData(toH5);
    }
    /**
     * Returns the product chosen by the no-argument findOne, wrapped as-is. The request is not
     * read, so the result is the same whoever calls.
     */
    @ApiOperation(value = "定投计划", notes = "定投计划，{\n" +
            "      \"id\": 3,\n" +
            "      \"name\": 项目名称,\n" +
            "      \"imgUrl\": 图标,\n" +
            "      \"incomeType\": 结算方式 0.每日结算 1.到期结算,\n" +
            "      \"description\": 描述,\n" +
            "      \"rateConfig\": \"[{\\\"days\\\":投资天数,\\\"rate\\\":日利率,\\\"min\\\":起投,\\\"max\\\":止投}]\",\n" +
            "    }", httpMethod = "POST")
    @PostMapping("plan")
    public Object betsPrepare(HttpServletRequest request) throws TokenInvalidedException, PlayerDisabledException {
        NftPlan baseResponse = nftPlanService.findOne();
        return BaseResponse.successWithData(baseResponse);
    }

    /**
     * Returns the balance-fund product for the caller. The resolved player is passed to findOneYu,
     * and the single product it returns is wrapped in a success response.
     */
    @ApiOperation(value = "余额宝", notes = "余额宝，{\n" +
            "      \"id\": 3,\n" +
            "      \"name\": 项目名称,\n" +
            "      \"imgUrl\": 图标,\n" +
            "      \"description\": 描述,\n" +
            "      \"agree\": 已同意协议 0否 1是,\n" +
            "      \"profitTimeStart\": 起息时间,\n" +
            "      \"profitTime\": 派息时间,\n" +
            "      \"moneyLeft\": 剩余可投,\n" +
            "      \"rateConfig\": \"[{\"rate\":日利率,fixed:固定收益,\"min\\\":起投,\"max\":止投,validTime:起息时间,fee:服务费}]\",\n" +
            "    }", httpMethod = "POST")
    @PostMapping("plan/yeb")
    public Object betsPrepareYue(HttpServletRequest request) throws TokenInvalidedException, PlayerDisabledException {
        BallPlayer currentPlayer = playerService.getCurrentUser(request);
        NftPlan baseResponse = nftPlanService.findOneYu(currentPlayer);
        return BaseResponse.successWithData(baseResponse);
    }

    /**
     * Buys into the balance-fund product with the bound and validated InvestYebRequest. A
     * validation failure stops the request before the body runs, and whatever BaseResponse
     * insertYeb builds, success or rejection, is returned unchanged.
     */
    @ApiOperation(value = "余额宝-投资", notes = "余额宝-投资\n" +
            "betMoneyTooMuch: 投资金额过大(无投资额度)\n" +
            "investInvalid: 禁止投资\n" +
            "", httpMethod = "POST")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "money", value = "投资金额", required = true),
            @ApiImplicitParam(name = "autoInvest", value = "复利模式 0否 1是", required = true),
            @ApiImplicitParam(name = "payPwd", value = "资金密码", required = true),
            @ApiImplicitParam(name = "invitationCode", value = "邀请码")
    })
    @PostMapping("plan/yeb/buy")
    public Object betsYeb(@Validated InvestYebRequest investRequest, HttpServletRequest request) throws TokenInvalidedException, PlayerDisabledException {
        BallPlayer currentPlayer = playerService.getCurrentUser(request);
        BaseResponse baseResponse;
        try {
            // The two trailing arguments are fixed at false and 0L for every purchase coming
            // through this endpoint.
            baseResponse = this.nftPlanPlayerService.insertYeb(currentPlayer, investRequest, false, 0L);
        } catch (SQLException e) {
            // Only SQLException is turned into a plain fail response here. Any other exception
            // from insertYeb is not caught in this method and propagates out of the handler.
            return BaseResponse.failedWithMsg("fail");
        }
        return baseResponse;
    }

    /**
     * Records the caller's acceptance of the balance-fund terms through insertYebAgree. The
     * handler takes no parameters besides the resolved caller and returns the service's response
     * unchanged.
     */
    @ApiOperation(value = "余额宝-同意协议", notes = "余额宝-同意协议\n" +
            "betMoneyTooMuch: 投资金额过大(无投资额度)\n" +
            "", httpMethod = "POST")
    @PostMapping("plan/yeb/agree")
    public Object betsYebAgree(HttpServletRequest request) throws TokenInvalidedException, PlayerDisabledException {
        BallPlayer currentPlayer = playerService.getCurrentUser(request);
        BaseResponse baseResponse = nftPlanPlayerService.insertYebAgree(currentPlayer);
        return baseResponse;
    }

    /**
     * Places an investment in a regular product from the bound and validated InvestRequest. The
     * request reaches insert only after validation succeeds, and any business rejection is
     * whatever insert puts into its BaseResponse, which is returned unchanged.
     */
    @ApiOperation(value = "发起投资", notes = "\n" +
            "originNotSet: 未设置安全密码,\n" +
            "balanceNotEnough: 账号余额不足,\n" +
            "planDisabled: 产品已关闭,\n" +
            "betMoneyTooLittle: 投资金额过小,\n" +
            "betMoneyTooMuch: 投资金额过大,\n" +
            "invitationCodeError: 邀请码无效,\n" +
            "planExpired: 投资已满,\n" +
            "maxInvestCount: 投资份数不够,\n" +
            "totalOverflow: 已超过总投资金额,\n" +
            "planJustOne: 限定投资一次只能投资1份,\n" +
            "planApply: 产品需要申请,\n" +
            "planApplying: 产品申请中,\n" +
            "investInvalid: 禁止投资,\n" +
            "投资未满足条件:{\n" +
            "  \"code\": 108,\n" +
            "  \"data\": {\n" +
            "    \"inDays\": 0, 0未达成 1已达成, 已投资天数未达成\n" +
            "    \"groups\": 0, 0未达成 1已达成, 下级人数未达成\n" +
            "  }\n" +
            "}", httpMethod = "POST")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "planId", value = "产品ID", required = true),
            @ApiImplicitParam(name = "id", value = "投资下标索引（新）"),
            @ApiImplicitParam(name = "money", value = "投资金额", required = true),
            @ApiImplicitParam(name = "autoInvest", value = "自动投资(复利模式) 0否 1是", required = true),
            @ApiImplicitParam(name = "payPwd", value = "资金密码", required = true),
            @ApiImplicitParam(name = "invitationCode", value = "邀请码"),
            @ApiImplicitParam(name = "quantity", value = "购买份数"),
            @ApiImplicitParam(name = "phase", value = "购买期数")
    })
    @PostMapping
    public Object bets(@Validated InvestRequest investRequest, HttpServletRequest request) throws TokenInvalidedException, PlayerDisabledException {
        BallPlayer currentPlayer = playerService.getCurrentUser(request);
        BaseResponse baseResponse;
        try {
            // Same fixed trailing arguments as the balance-fund purchase: false and 0L.
            baseResponse = this.nftPlanPlayerService.insert(currentPlayer, investRequest, false, 0L);
        } catch (SQLException e) {
            // A SQLException from insert becomes a fail response without being logged.
            return BaseResponse.failedWithMsg("fail");
        } catch (Exception e) {
            // Any other exception is printed to standard error and answered with the same fail
            // message, so a client sees one failure shape either way. The narrower SQLException
            // clause has to stay above this one, or the code will not compile.
            e.printStackTrace();
            return BaseResponse.failedWithMsg("fail");
        }
        return baseResponse;
    }

    /**
     * Reports how many units of one product item the caller may still buy, using the validated
     * planId and item id. itemHasQuantity builds the whole response.
     */
    @ApiOperation(value = "发起投资-当前产品可购买份数", notes = "\"data\": {\n" +
            "    \"total\": 2，限购份数,\n" +
            "    \"current\": 0，可投资份数\n" +
            "  }", httpMethod = "GET")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "planId", value = "产品ID", required = true),
            @ApiImplicitParam(name = "id", value = "投资下标索引"),

    })
    @GetMapping("item")
    public Object betsQuantity(@Validated InvestItemRequest investRequest, HttpServletRequest request) throws TokenInvalidedException, PlayerDisabledException {
        BallPlayer currentPlayer = playerService.getCurrentUser(request);
        BaseResponse baseResponse = nftPlanPlayerService.itemHasQuantity(currentPlayer, investRequest);
        return baseResponse;
    }

    /**
     * Checks before a purchase whether the caller meets an item's purchase conditions. It uses the
     * same InvestItemRequest selector as the quantity check, and betPre builds the whole response.
     */
    @ApiOperation(value = "发起投资-是否达到购买条件", notes = "\"data\": {\n" +
            "    \"inDays\": 0, 0未达成 1已达成, 已投资天数未达成\n" +
            "    \"groups\": 0, 0未达成 1已达成, 下级人数未达成\n" +
            "  }", httpMethod = "GET")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "planId", value = "产品ID", required = true),
            @ApiImplicitParam(name = "id", value = "投资下标索引"),

    })
    @GetMapping("pre")
    public Object betsPre(@Validated InvestItemRequest investRequest, HttpServletRequest request) throws TokenInvalidedException, PlayerDisabledException {
        BallPlayer currentPlayer = playerService.getCurrentUser(request);
        BaseResponse baseResponse = nftPlanPlayerService.betPre(currentPlayer, investRequest);
        return baseResponse;
    }

    /**
     * Submits a purchase application for the selected item by passing the caller and the validated
     * selector to the apply service's insert. That service's response is returned unchanged.
     */
    @ApiOperation(value = "发起投资-申请购买", notes = "planApplyFail:申请失败\n" +
            "planApplyed:申请通过\n" +
            "planApplying:申请中", httpMethod = "GET")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "planId", value = "产品ID", required = true),
            @ApiImplicitParam(name = "id", value = "投资下标索引"),

    })
    @GetMapping("apply")
    public Object betsPreApply(@Validated InvestItemRequest investRequest, HttpServletRequest request) throws TokenInvalidedException, PlayerDisabledException {
        BallPlayer currentPlayer = playerService.getCurrentUser(request);
        BaseResponse baseResponse = nftPlanApplyService.insert(currentPlayer, investRequest);
        return baseResponse;
    }

    /**
     * Pages the caller's orders through searchPlayer, then attaches to each order a reduced
     * product record holding only its id, name and image URL. The listing therefore carries
     * product labels without the full product configuration.
     */
    @ApiOperation(value = "我的投资-列表", notes = "我的投资-列表\n" +
            "{\n" +
            "      \"id\": 14,\n" +
            "      \"createdAt\": 1692699367143,\n" +
            "      \"playerId\": 2,\n" +
            "      \"playerName\": \"user1\",\n" +
            "      \"planId\": 3,\n" +
            "      \"rate\": 日利率,\n" +
            "      \"status\": 0,状态 0未结束 1已结束 2已取消\n" +
            "      \"money\": 投资金额,\n" +
            "      \"moneyIncome\": 当前收益金额,\n" +
            "      \"finishTime\": 到期时间,\n" +
            "      \"periodical\": 收益方式 0每日  1定期,\n" +
            "      \"type\": 投资项目类型 0.定期 1.活期 2.余额宝,\n" +
            "      \"profitTime\": 派息时间,\n" +
            "      \"profitTimeStart\": 起息时间,\n" +
            "    }", httpMethod = "POST")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "status", value = "状态，不传查全部 0进行中 1已结束 2已取消"),
            @ApiImplicitParam(name = "type", value = "类型 0.定期 1.活期 2.余额宝"),
            @ApiImplicitParam(name = "time", value = "日期，不传查全部 0.今日 1.全部 2.七日 3.30天 4.昨日"),
            @ApiImplicitParam(name = "pageNo", value = "页码"),
            @ApiImplicitParam(name = "pageSize", value = "数量"),
    })
    @PostMapping("my")
    public Object planList(@Validated InvestMyRequest investRequest, HttpServletRequest request) throws TokenInvalidedException, PlayerDisabledException {
        BallPlayer currentPlayer = playerService.getCurrentUser(request);
        SearchResponse<NftPlanPlayer> baseResponse = nftPlanPlayerService.searchPlayer(currentPlayer, investRequest);
        // The product list is read once per request and indexed by id, so labelling a page of any
        // size costs one product query plus map lookups.
        List<NftPlan> allReal = nftPlanService.findAllReal();
        Map<Long, NftPlan> map = new HashMap<>();
        for (NftPlan item : allReal) {
            // A null imgUrl is replaced with an empty string, so the client always gets a string
            // for the icon. The id is set separately on the built copy.
            NftPlan itemc = NftPlan.builder().name(item.getName()).imgUrl(item.getImgUrl() == null ? "" : item.getImgUrl()).build();
            itemc.setId(item.getId());
            // Example: a product with id 3, name Gold and a null imgUrl becomes map entry 3
            // holding id 3, name Gold and imgUrl "". Two products with the same id would leave
            // only the later one in the map.
            map.put(item.getId(), itemc);
        }
        for (NftPlanPlayer item : baseResponse.getResults()) {
            // An order whose planId is not among the products returned above gets a null plan,
            // because map.get returns null for a missing key.
            item.setPlan(map.get(item.getPlanId()));
        }
        return BaseResponse.successWithData(baseResponse);
    }

    /**
     * Fetches one of the caller's orders by the validated id. Both the resolved caller and the
     * request go to searchPlayerById, which builds the whole response.
     */
    @ApiOperation(value = "我的投资-详情", notes = "我的投资-详情\n", httpMethod = "POST")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "id", value = "id", required = true)
    })
    @PostMapping("my/detail")
    public Object planDetail(@Validated InvestDetailRequest investRequest, HttpServletRequest request) throws TokenInvalidedException, PlayerDisabledException {
        BallPlayer currentPlayer = playerService.getCurrentUser(request);
        BaseResponse baseResponse = nftPlanPlayerService.searchPlayerById(currentPlayer, investRequest);
        return baseResponse;
    }

    /**
     * Pages the daily income log entries, either for one order or for all of the caller's orders.
     * pageNo and pageSize default to 1 and 10 when they are not sent.
     */
    @ApiOperation(value = "我的投资-每日收益列表", notes = "我的投资-每日收益列表\n" +
            "{\n" +
            "        \"id\": 12,\n" +
            "        \"planId\": 订单ID,\n" +
            "        \"createdAt\": 收益时间,\n" +
            "        \"orderNo\": \"订单号\",\n" +
            "        \"playerName\": \"user11\",\n" +
            "        \"money\": 收益金额,\n" +
            "        \"orderMoney\": 本金,\n" +
            "        \"remark\": \"\",\n" +
            "        \"rate\": \"日利率\"\n" +
            "      }", httpMethod = "POST")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "id", value = "订单ID,查指定投资每日收益,不传查全部"),
            @ApiImplicitParam(name = "pageNo", value = "页码"),
            @ApiImplicitParam(name = "pageSize", value = "数量"),
    })
    @PostMapping("my/detail/log")
    public Object planDetailList(InvestDetailRequest investRequest,
                                 @RequestParam(defaultValue = "10") Integer pageSize,
                                 @RequestParam(defaultValue = "1") Integer pageNo, HttpServletRequest request) throws TokenInvalidedException, PlayerDisabledException {
        BallPlayer currentPlayer = playerService.getCurrentUser(request);
        // The request object is bound without @Validated, so id may be absent, and it is copied
        // into orderId as-is. playerId always comes from the resolved caller and never from
        // request input.
        SearchResponse<NftLoggerPlanIncome> baseResponse = loggerPlanIncomeService.search(NftLoggerPlanIncome.builder().orderId(investRequest.getId()).playerId(currentPlayer.getId()).build(), pageNo, pageSize);
        return BaseResponse.successWithData(baseResponse);
    }

    /**
     * Stops one of the caller's orders. The validated request carries the order id and the fund
     * password, and stopInvest decides the outcome and builds the response.
     */
    @ApiOperation(value = "我的投资-停止投资", notes = "我的投资-停止投资\n", httpMethod = "POST")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "id", value = "id", required = true),
            @ApiImplicitParam(name = "payPwd", value = "资金密码", required = true),

    })
    @PostMapping("my/stop")
    public Object planStop(@Validated InvestStopRequest investRequest, HttpServletRequest request) throws TokenInvalidedException, PlayerDisabledException {
        BallPlayer currentPlayer = playerService.getCurrentUser(request);
        BaseResponse baseResponse = nftPlanPlayerService.stopInvest(currentPlayer, investRequest);
        return baseResponse;
    }

    /**
     * Returns the caller's personal chart series of times and values, as built by the report
     * service's searchByPage for the resolved player.
     */
    @ApiOperation(value = "我的投资-个人统计图", notes = "我的投资-个人统计图\n" +
            "{\n" +
            "    \"times\": [\n" +
            "      1692032400000,\n" +
            "      1692118800000,\n" +
            "      1692205200000,\n" +
            "      1692291600000,\n" +
            "      1692378000000,\n" +
            "      1692464400000,\n" +
            "      1692550800000\n" +
            "    ],\n" +
            "    \"values\": [\n" +
            "      0,\n" +
            "      0,\n" +
            "      0,\n" +
            "      0,\n" +
            "      0,\n" +
            "      0,\n" +
            "      0\n" +
            "    ]\n" +
            "  }", httpMethod = "POST")
    @PostMapping("my/statis")
    public Object planStatis(HttpServletRequest request,
                             @RequestParam(defaultValue = "1") Integer pageNo,
                             @RequestParam(defaultValue = "7") Integer pageSize) throws TokenInvalidedException, PlayerDisabledException {
        BallPlayer currentPlayer = playerService.getCurrentUser(request);
        BaseResponse baseResponse = nftPlayerReportService.searchByPage(currentPlayer, pageNo, 8);
        return baseResponse;
    }

    /**
     * Personal income totals from statisPlayerSelf. The statis2 and statis3 endpoints below have
     * the same shape and differ only in which report method builds the totals.
     */
    @ApiOperation(value = "我的投资-个人收益", notes = "我的投资-个人总收益，投资收益+返佣，今日收益\n" +
            "\"total\": 总收益,\n" +
            "    \"today\": 今日", httpMethod = "GET")
    @GetMapping("my/statis")
    public Object planStatis2(HttpServletRequest request) throws TokenInvalidedException, PlayerDisabledException {
        BallPlayer currentPlayer = playerService.getCurrentUser(request);
        BaseResponse baseResponse = nftPlayerReportService.statisPlayerSelf(currentPlayer);
        return baseResponse;
    }

    /**
     * Investment totals for the caller from statisPlayerSelfInvest. The my/t2 endpoint is its
     * sibling, backed by statisPlayerSelfInvest2.
     */
    @ApiOperation(value = "我的投资-累计投资", notes = "我的投资-\n" +
            "\"totalInvest\": 累计投资金额,\n" +
            "    \"frozen\": 投资冻结", httpMethod = "GET")
    @GetMapping("my/total")
    public Object planStatis2Invest(HttpServletRequest request) throws TokenInvalidedException, PlayerDisabledException {
        BallPlayer currentPlayer = playerService.getCurrentUser(request);
        BaseResponse baseResponse = nftPlanPlayerService.statisPlayerSelfInvest(currentPlayer);
        return baseResponse;
    }

    /**
     * Second investment-totals variant, fully built by statisPlayerSelfInvest2 for the resolved
     * caller.
     */
    @ApiOperation(value = "我的投资-累计投资2", notes = "我的投资-\n" +
            "\"currInvest\": 进行中项目数量,\n" +
            "    \"frozen\": 投资冻结", httpMethod = "GET")
    @GetMapping("my/t2")
    public Object planStatis21(HttpServletRequest request) throws TokenInvalidedException, PlayerDisabledException {
        BallPlayer currentPlayer = playerService.getCurrentUser(request);
        BaseResponse baseResponse = nftPlanPlayerService.statisPlayerSelfInvest2(currentPlayer);
        return baseResponse;
    }

    /**
     * Income totals from statisPlayerSelf2, returned unchanged.
     */
    @ApiOperation(value = "我的投资-个人收益2", notes = "我的投资-个人总收益2,仅投资收益，今日收益\n" +
            "\"total\": 总收益,\n" +
            "    \"today\": 今日", httpMethod = "GET")
    @GetMapping("my/statis2")
    public Object planStatis22(HttpServletRequest request) throws TokenInvalidedException, PlayerDisabledException {
        BallPlayer currentPlayer = playerService.getCurrentUser(request);
        BaseResponse baseResponse = nftPlayerReportService.statisPlayerSelf2(currentPlayer);
        return baseResponse;
    }

    /**
     * Income totals from statisPlayerSelf3, returned unchanged.
     */
    @ApiOperation(value = "我的投资-个人收益3", notes = "我的投资-个人总收益3,投资收益+返佣+充值优惠，今日收益\n" +
            "\"total\": 总收益（投资收益+返佣+充值优惠）,\n" +
            "\"todayTotal\": 今日总收益（投资收益+返佣+充值优惠）,\n" +
            "    \"today\": 今日（仅投资收益）", httpMethod = "GET")
    @GetMapping("my/statis3")
    public Object planStatis23(HttpServletRequest request) throws TokenInvalidedException, PlayerDisabledException {
        BallPlayer currentPlayer = playerService.getCurrentUser(request);
        BaseResponse baseResponse = nftPlayerReportService.statisPlayerSelf3(currentPlayer);
        return baseResponse;
    }

    /**
     * Per-product breakdown of the caller's invested money and income, built entirely by
     * statisPlayerSelfItem.
     */
    @ApiOperation(value = "我的投资-个人收益(分类统计)", notes = "我的投资-[\n" +
            "    {\n" +
            "      \"money\": 投资金额,\n" +
            "      \"plan\": \"投资项目\",\n" +
            "      \"planIcon\": \"图标\",\n" +
            "      \"moneyIncome\": 收益\n" +
            "    }\n" +
            "  ]", httpMethod = "GET")
    @GetMapping("my/statis/items")
    public Object planStatis2Item(HttpServletRequest request) throws TokenInvalidedException, PlayerDisabledException {
        BallPlayer currentPlayer = playerService.getCurrentUser(request);
        BaseResponse baseResponse = nftPlanPlayerService.statisPlayerSelfItem(currentPlayer);
        return baseResponse;
    }

    /**
     * Team totals for the caller's downline from statisByFriendsTotal. The friends2 endpoint below
     * uses the narrower statisByFriendsTotal2.
     */
    @ApiOperation(value = "我的投资-团队收益", notes = "我的投资-团队总收益，今日收益,人数\n" +
            "\"friendsCount\": 团队人数,\n" +
            "    \"friendsToday\": 团队今日收益,\n" +
            "    \"friends\": 团队总收益\n" +
            "    \"friendsBalance\": 团队余额\n", httpMethod = "GET")
    @GetMapping("my/statis/friends")
    public Object planStatis3(HttpServletRequest request) throws TokenInvalidedException, PlayerDisabledException {
        BallPlayer currentPlayer = playerService.getCurrentUser(request);
        BaseResponse baseResponse = nftPlayerReportService.statisByFriendsTotal(currentPlayer);
        return baseResponse;
    }

    /**
     * Narrower team figures from statisByFriendsTotal2, returned unchanged.
     */
    @ApiOperation(value = "我的投资-团队收益2", notes = "我的投资-,人数\n" +
            "\"friendsCount\": 团队人数,\n" +
            "    \"friendsBalance\": 团队余额\n", httpMethod = "GET")
    @GetMapping("my/statis/friends2")
    public Object planStatis32(HttpServletRequest request) throws TokenInvalidedException, PlayerDisabledException {
        BallPlayer currentPlayer = playerService.getCurrentUser(request);
        BaseResponse baseResponse = nftPlayerReportService.statisByFriendsTotal2(currentPlayer);
        return baseResponse;
    }

    /**
     * Team figures per downline level from statisByFriendsTotalRank3 on the back-log service.
     */
    @ApiOperation(value = "我的投资-团队收益-三级", notes = "我的投资-团队三级\n" +
            "[\n" +
            "    一级{\n" +
            "      \"total\": 总收益,\n" +
            "      \"today\": 今日收益,\n" +
            "      \"todayInvest\": 今日投资人数\n" +
            "      \"friendsCount\": 人数\n" +
            "      \"recharge\": 充值人数\n" +
            "      \"unrecharge\": 未充值人数\n" +
            "      \"todayReg\": 今日注册人数\n" +
            "    },\n" +
            "    二级{\n" +
            "      \"total\": 0,\n" +
            "      \"today\": 0,\n" +
            "      \"friendsCount\": 0\n" +
            "    },\n" +
            "    三级{\n" +
            "      \"total\": 0,\n" +
            "      \"today\": 0,\n" +
            "      \"friendsCount\": 0\n" +
            "    }\n" +
            "  ]", httpMethod = "GET")
    @GetMapping("my/statis/friends/three")
    public Object planStatis4(HttpServletRequest request) throws TokenInvalidedException, PlayerDisabledException {
        BallPlayer currentPlayer = playerService.getCurrentUser(request);
        BaseResponse baseResponse = loggerBackService.statisByFriendsTotalRank3(currentPlayer);
        return baseResponse;
    }

    /**
     * The three2 path is served by statisByFriendsTotalRank2. Routing goes by path, so renaming
     * either side must keep this pairing intact.
     */
    @ApiOperation(value = "我的投资-团队收益-三级2", notes = "我的投资-团队三级2\n" +
            "[\n" +
            "    一级{\n" +
            "      \"todayInvest\": 今日投资人数\n" +
            "      \"friendsCount\": 人数\n" +
            "      \"actived\": 激活人数\n" +
            "      \"todayReg\": 今日注册人数\n" +
            "    },\n" +
            "    二级{\n" +
            "      \"todayInvest\": 0,\n" +
            "      \"friendsCount\": 0,\n" +
            "      \"actived\": 0,\n" +
            "      \"todayReg\": 0\n" +
            "    },\n" +
            "    三级{\n" +
            "      \"todayInvest\": 0,\n" +
            "      \"friendsCount\": 0,\n" +
            "      \"actived\": 0,\n" +
            "      \"todayReg\": 0\n" +
            "    }\n" +
            "  ]", httpMethod = "GET")
    @GetMapping("my/statis/friends/three2")
    public Object planStatis42(HttpServletRequest request) throws TokenInvalidedException, PlayerDisabledException {
        BallPlayer currentPlayer = playerService.getCurrentUser(request);
        BaseResponse baseResponse = loggerBackService.statisByFriendsTotalRank2(currentPlayer);
        return baseResponse;
    }

    /**
     * Pages the caller's downline at one level together with its activity data. The level, page
     * number and page size all travel inside the validated SubPlayerActiveRequest.
     */
    @ApiOperation(value = "我的投资-团队-三级-用户活跃列表", notes = "{\n" +
            "  \"code\": 200,\n" +
            "  \"msg\": null,\n" +
            "  \"data\": {\n" +
            "    \"pageNo\": 1,\n" +
            "    \"pageSize\": 5,\n" +
            "    \"totalCount\": 338,\n" +
            "    \"totalPage\": 68,\n" +
            "    \"results\": [\n" +
            "      {\n" +
            "        \"username\": \"用户名\",\n" +
            "        \"lastInvestTime\": 上次投资时间(非创建订单),\n" +
            "        \"theNewLoginTime\": 上次在线时间,\n" +
            "        \"lastInvestCreate\": 上次投资时间(创建订单),\n" +
            "        \"activedStatus\": 活跃度 1活跃 2离线 3未使用\n" +
            "        \"lastActived\": 最后次激活时间\n" +
            "      }", httpMethod = "POST")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "level", value = "层级(1,2,3)", required = true),
            @ApiImplicitParam(name = "pageNo", value = "页码"),
            @ApiImplicitParam(name = "pageSize", value = "分页数"),
    })
    @PostMapping("my/friends/list")
    public Object usersActiveList(@Validated SubPlayerActiveRequest subPlayerActiveRequest, HttpServletRequest request) throws TokenInvalidedException, PlayerDisabledException {
        BallPlayer currentPlayer = playerService.getCurrentUser(request);
        BaseResponse baseResponse = playerService.subPlayersActiveList(currentPlayer, subPlayerActiveRequest);
        return baseResponse;
    }


    /**
     * Summary of the caller's investments, built by myStatis and returned unchanged.
     */
    @ApiOperation(value = "投资汇总", notes = "投资汇总数据{\n" +
            "    \"totalMoneyIncome\": 总收益,\n" +
            "    \"totalMoney\": 总投资,\n" +
            "    \"totalMoneyLock\": 待释放本金总额\n" +
            "  }", httpMethod = "GET")
    @GetMapping("summary")
    public Object betsPrepareLog(HttpServletRequest request) throws TokenInvalidedException, PlayerDisabledException {
        BallPlayer currentPlayer = playerService.getCurrentUser(request);
        BaseResponse baseResponse = nftPlanPlayerService.myStatis(currentPlayer);
        return baseResponse;
    }

    /**
     * Team chart series for the caller. pageNo and pageSize reach searchByPageGroup as sent and
     * default to 1 and 7.
     */
    @ApiOperation(value = "我的投资-团队统计图", notes = "我的投资-团队统计图\n" +
            "{\n" +
            "    \"times\": [\n" +
            "      1692032400000,\n" +
            "      1692118800000,\n" +
            "      1692205200000,\n" +
            "      1692291600000,\n" +
            "      1692378000000,\n" +
            "      1692464400000,\n" +
            "      1692550800000\n" +
            "    ],\n" +
            "    \"values\": [\n" +
            "      0,\n" +
            "      0,\n" +
            "      0,\n" +
            "      0,\n" +
            "      0,\n" +
            "      0,\n" +
            "      0\n" +
            "    ]\n" +
            "  }", httpMethod = "POST")
    @PostMapping("friends/statis")
    public Object planStatisFriends(HttpServletRequest request,
                                    @RequestParam(defaultValue = "1") Integer pageNo,
                                    @RequestParam(defaultValue = "7") Integer pageSize) throws TokenInvalidedException, PlayerDisabledException {
        BallPlayer currentPlayer = playerService.getCurrentUser(request);
        BaseResponse baseResponse = nftPlayerReportService.searchByPageGroup(currentPlayer, pageNo, pageSize);
        return baseResponse;
    }
    /**
     * Tells the client whether the caller must submit a daily activation code. activationNeedDay
     * builds the whole response.
     */
    @ApiOperation(value = "每日激活判定", notes = "{\n" +
            "  \"code\": 200,\n" +
            "  \"msg\": null,\n" +
            "  \"data\": {\n" +
            "    \"required\": 0.不需要激活  1.需要激活\n" +
            "  }\n" +
            "}", httpMethod = "GET")
    @GetMapping("dayActive")
    public Object activationNeedDay(HttpServletRequest request) throws TokenInvalidedException, PlayerDisabledException {
        BallPlayer currentPlayer = playerService.getCurrentUser(request);
        BaseResponse baseResponse = nftPlanPlayerService.activationNeedDay(currentPlayer);
        return baseResponse;
    }
    @ApiOperation(value = "每日激活", notes = "activeCodeError:激活码无效", httpMethod = "POST")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "activeCode", value = "激活码")
    })
    @PostMapping("dayActive")
    public Object activationDay(ActivationDayRequest activationDayRequest,HttpServletRequest request) throws TokenInvalidedException, PlayerDisabledException {
        BallPlayer currentPlayer = playerService.getCurrentUser(request);
        BaseResponse baseResponse = nftPlanPlayerService.activationDay(currentPlayer,activationDayRequest);
        return baseResponse;
    }

    /**
     * The only handler that neither reads the request nor declares any checked exception. It
     * returns the plan service's ranking list to any caller, wrapped in a success response.
     */
    @ApiOperation(value = "今日收益轮播数据", notes = "[\n" +
            "    {\n" +
            "      \"username\": \"wv****mk\",\n" +
            "      \"income\": 977.37\n" +
            "    }]", httpMethod = "GET")
    @GetMapping("ranking")
    public Object ranking(HttpServletRequest request) {
       List< PlanPlayerRank> baseResponse= nftPlanService.getPlanRank();
        return BaseResponse.successWithData(baseResponse);
    }
}
