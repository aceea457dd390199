/*
 * Serves player lottery endpoints under /player/bingo: performing a draw, loading the data shown
 * before drawing, a ranking, and the caller's paged draw history. Every endpoint except the
 * ranking first resolves the caller through playerService.getCurrentUser and passes that player to
 * loggerBingoService. That service decides draw rules, limits, balances and paging. Token and
 * disabled-player failures from the lookup are not caught here, so they propagate out of the draw,
 * pre-draw and history endpoints alike.
 */
package com.evredor.nft.controller.player;

import com.evredor.nft.auth.PlayerDisabledException;
import com.evredor.nft.auth.TokenInvalidedException;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dto.resp.BaseResponse;
import com.evredor.nft.service.admin.IBallLoggerBingoService;
import com.evredor.nft.service.player.IPlayerService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 玩家服务端抽奖 前端控制器
 * </p>
 *
 */
@RestController
@RequestMapping("/player/bingo")
@Api(tags = "会员 - 抽奖")
public class PlayerBingoController {

    @Autowired
    IBallLoggerBingoService loggerBingoService;
    @Autowired
    IPlayerService playerService;

    @ApiOperation(value = "抽奖", notes = "抽奖,错误 dayDrawMax:抽奖达到日上限次数 msg提示消息\n" +
            "testerCatnotDraw: 测试号不能抽奖\n" +
            "unLotteryDraw: 抽奖不可用\n" +
            "balanceNotEnough: 余额不足\n"
            , httpMethod = "POST")
    @PostMapping
    public Object slider(HttpServletRequest request) throws PlayerDisabledException, TokenInvalidedException {
        // There is no null check, so whatever getCurrentUser returns, null included, reaches
        // lotteryDraw; the daily-limit, tester, availability and balance errors in the notes come
        // from that service.
        BallPlayer currentUser = playerService.getCurrentUser(request);
        BaseResponse baseResponse = loggerBingoService.lotteryDraw(currentUser);
        return baseResponse;
    }

    @ApiOperation(value = "抽奖准备", notes = "{\n" +
            "  \"code\": 200,\n" +
            "  \"msg\": null,\n" +
            "  \"data\": {\n" +
            "   \"bingoPlayers\": 中奖账号[\n" +
            "      {\n" +
            "        \"money\": ,中奖金额\n" +
            "        \"playerName\": 账号名\n" +
            "      }\n" +
            "    ],\n" +
            "    \"lucky\": 幸运值,\n" +
            "    \"balance\": 余额,\n" +
            "    \"quantity\": 充值次数," +
            "    \"model\": 0普通模式 1埋雷模式,\n" +
            "    \"symbol\": 货币符号,\n" +
            "    \"selfon\": 个人充值是否可获得次数 0否 1是,\n" +
            "    \"recharge\": 个人充值金额,\n" +
            "    \"dayMax\": 个人充值单日获得次数上限,\n" +
            "    \"theyon\": 下级充值是否可获得次数 0否 1是,\n" +
            "    \"recharge2\": 下级充值金额,\n" +
            "    \"subMax\": 单下级充值获得次数上限,\n" +
            "    \"draw\": [\n" +
            "      {\n" +
            "        \"bouns\": \"奖金池,逗号隔开的\",\n" +
            "        \"pay\": 抽奖金额\n" +
            "      },\n" +
            "      {\n" +
            "        \"bouns\": \"4,20,40,100,200,400,20000,40000,400000\",\n" +
            "        \"pay\": 200\n" +
            "      },\n" +
            "      {\n" +
            "        \"bouns\": \"6,30,60,150,300,600,30000,60000,600000\",\n" +
            "        \"pay\": 300\n" +
            "      }\n" +
            "    ],\n" +
            "    \"switch\": 是否显示 0否 1是\n" +
            "  }\n" +
            "}"
            , httpMethod = "GET")
    @ApiImplicitParams({
    })
    @GetMapping("count")
    public Object sliderCount(HttpServletRequest request) throws PlayerDisabledException, TokenInvalidedException {
        BallPlayer currentUser = playerService.getCurrentUser(request);

        // The user lookup sits outside this try, so authentication failures still propagate; only
        // failures from lotteryDrawPre are intercepted.
        try {
            BaseResponse baseResponse = loggerBingoService.lotteryDrawPre(currentUser);
            return baseResponse;
        }catch (Exception e){
            // Any exception from lotteryDrawPre is replaced by the shared BaseResponse.SUCCESS
            // constant, so the client sees a success with no draw data instead of an error.
            return BaseResponse.SUCCESS;
        }
    }

    @ApiOperation(value = "抽奖排名", notes = "抽奖排名", httpMethod = "GET")
    @GetMapping("rank")
    public Object rank(HttpServletRequest request) {
        // The request is never read and no user is resolved, so the ranking is the same for every
        // caller and needs no login.
        return loggerBingoService.lotteryRank();
    }

    @ApiOperation(value = "抽奖记录", notes = "抽奖记录\n" +
            "\"id\": 8,\n" +
            "        \"bingoMoney\": 中奖金额,\n" +
            "        \"createdAt\": 抽奖时间", httpMethod = "POST")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "pageNo", value = "页码"),
            @ApiImplicitParam(name = "pageSize", value = "分页数")
    })
    @PostMapping("list")
    public Object bingoHis(@RequestParam(defaultValue = "1") Integer pageNo, @RequestParam(defaultValue = "20") Integer pageSize, HttpServletRequest request) throws PlayerDisabledException, TokenInvalidedException {
        // History is scoped to the resolved player, whose record is passed to lotteryList together
        // with the paging values.
        BallPlayer currentUser = playerService.getCurrentUser(request);
        return loggerBingoService.lotteryList(currentUser, pageNo, pageSize);
    }
}
