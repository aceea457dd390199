/*
 * Serves the player-facing managed investment endpoints under /player/deposit: listing the plans
 * open for deposit by type, placing a deposit into a plan, and summarising the caller's totals.
 * Listing needs no caller lookup. Depositing and the summary first resolve the current player from
 * the request and pass it to INftPlanPlayerService. Token and disabled-player exceptions from that
 * lookup propagate. Only an SQLException from the deposit is caught here and turned into a generic
 * failure.
 */
package com.evredor.nft.controller.player;

import com.evredor.nft.auth.PlayerDisabledException;
import com.evredor.nft.auth.TokenInvalidedException;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dao.NftPlanPlayer;
import com.evredor.nft.bean.dto.req.player.nft.InvestDepositRequest;
import com.evredor.nft.bean.dto.resp.BaseResponse;
import com.evredor.nft.service.nft.INftPlanPlayerService;
import com.evredor.nft.service.player.IPlayerService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.sql.SQLException;
import java.util.List;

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
@RequestMapping("/player/deposit")
@Api(tags = "会员 - 托管投资")
public class PlayerDepositController {

    @Resource
    INftPlanPlayerService nftPlanPlayerService;

    @Autowired
    private IPlayerService playerService;

    /**
     * The notes document each plan entry: player name, avatar, rate of return, days, the allowed
     * amount range as text, and a type from 0 to 2.
     */
    @ApiOperation(value = "可托管列表", notes = "可托管列表，[\n" +
            "    {\n" +
            "      \"id\": 18,\n" +
            "      \"playerName\": \"用户名\",\n" +
            "      \"headerImg\": 头像,"+
            "      \"rate\": 收益率,\n" +
            "      \"days\": 天数,\n" +
            "      \"minMax\": \"投资额度范围\",\n" +
            "      \"type\": 投资类型:0.利差算法套利,1.高频占位套利,2.市场联动套利,\n" +
            "    }]", httpMethod = "POST")
    @ApiImplicitParams({
        @ApiImplicitParam(name="type",value = "投资类型,默认0",required = true)})
    @PostMapping("plans")
    public Object betsPrepare(@RequestParam(defaultValue = "0") Integer type,HttpServletRequest request) throws TokenInvalidedException, PlayerDisabledException {
        List<NftPlanPlayer> baseResponse = nftPlanPlayerService.findAllDeposit(type);
        return BaseResponse.successWithData(baseResponse);
    }


    /**
     * The notes list the business failure codes: payment password not set, insufficient balance,
     * plan closed, and amounts below or above the plan's limits.
     */
    @ApiOperation(value = "发起投资", notes = "\n" +
            "originNotSet: 未设置安全密码," +
            "balanceNotEnough: 账号余额不足," +
            "planDisabled: 产品已关闭," +
            "betMoneyTooLittle: 投资金额过小," +
            "betMoneyTooMuch: 投资金额过大," , httpMethod = "POST")
    @ApiImplicitParams({
            @ApiImplicitParam(name="planId",value = "托管ID",required = true),
            @ApiImplicitParam(name="money",value = "投资金额",required = true),
            @ApiImplicitParam(name="payPwd",value = "资金密码",required = true)})
    @PostMapping
    public Object bets(@Validated InvestDepositRequest investRequest , HttpServletRequest request) throws TokenInvalidedException, PlayerDisabledException {
        // The player is resolved outside the try, so token or disabled-player exceptions still
        // propagate rather than becoming the "fail" response.
        BallPlayer currentPlayer = playerService.getCurrentUser(request);
        BaseResponse baseResponse = null;
        // Only SQLException is mapped to a plain "fail". Codes such as balanceNotEnough or
        // betMoneyTooMuch arrive inside the service's own response and pass through unchanged.
        try {
            baseResponse = nftPlanPlayerService.insertDeposit(currentPlayer, investRequest);
        } catch (SQLException throwable) {
            return BaseResponse.failedWithMsg("fail");
        }
        return baseResponse;
    }
    /**
     * The notes name three totals: overall income, overall amount invested, and principal still
     * waiting to be released.
     */
    @ApiOperation(value = "投资汇总", notes = "投资汇总数据{\n" +
            "    \"totalMoneyIncome\": 总收益,\n" +
            "    \"totalMoney\": 总投资,\n" +
            "    \"totalMoneyLock\": 待释放本金总额\n" +
            "  }", httpMethod = "GET")
    @GetMapping("logs")
    public Object betsPrepareLog(HttpServletRequest request) throws TokenInvalidedException, PlayerDisabledException {
        BallPlayer currentPlayer = playerService.getCurrentUser(request);
        // myStatis computes the three totals for the resolved player and returns them already
        // wrapped, so this handler adds nothing to the response.
        BaseResponse baseResponse = nftPlanPlayerService.myStatis(currentPlayer);
        return baseResponse;
    }
}
