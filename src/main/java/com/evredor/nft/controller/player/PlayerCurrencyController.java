/*
 * Serves the player-facing currency account endpoints under /player/currency: listing the caller's
 * accounts with total assets, and exchanging money between two of the caller's currency accounts.
 * Both handlers first resolve the player from the request. TokenInvalidedException and
 * PlayerDisabledException from that lookup propagate out of the handler instead of being turned
 * into a response. The service then builds the whole BaseResponse, including the error codes named
 * in the Swagger notes, and the controller returns it untouched.
 */
package com.evredor.nft.controller.player;

import com.evredor.nft.auth.PlayerDisabledException;
import com.evredor.nft.auth.TokenInvalidedException;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dto.req.player.nft.ToCurrencyRequest;
import com.evredor.nft.bean.dto.resp.BaseResponse;
import com.evredor.nft.service.nft.INftPlayerCurrencyService;
import com.evredor.nft.service.player.IPlayerService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/player/currency")
@Api(tags = "会员 - 货币账户", hidden = true)
public class PlayerCurrencyController {

    @Resource
    IPlayerService playerService;

    @Resource
    INftPlayerCurrencyService playerCurrencyService;

    /**
     * The notes describe the response: a totalBalance figure plus a list whose entries hold cid,
     * balance and a nested currency with name, icon and rate.
     */
    @ApiOperation(value = "个人账户", notes = "账户列表+总资产,{\n" +
            "    \"totalBalance\": 总资产,\n" +
            "    \"list\": [\n" +
            "      {\n" +
            "        \"id\": 1,\n" +
            "        \"createdAt\": 创建日期,\n" +
            "        \"updatedAt\": 修改日期,\n" +
            "        \"cid\": 货币ID,\n" +
            "        \"balance\": 余额\n" +
            "      \"currency\": {\n" +
            "          \"id\": id,\n" +
            "          \"name\": \"货币名称\",\n" +
            "          \"imgUrl\": \"图标\",\n" +
            "          \"rate\": \"汇率\"\n" +
            "        }},\n" +
            "    ]\n" +
            "  }", httpMethod = "GET")
    @ApiImplicitParams({})
    @GetMapping("list")
    public Object list(HttpServletRequest request) throws TokenInvalidedException, PlayerDisabledException {

        // The whole player object is handed to searchPlayerById, so the service chooses which of
        // the player's fields identify the accounts.
        BallPlayer player = playerService.getCurrentUser(request);
        BaseResponse baseResponse = playerCurrencyService.searchPlayerById(player);
        return baseResponse;
    }


    /**
     * The notes list the failure codes the exchange can return: moneyMustThanZero for a
     * non-positive amount, tooFast for repeated requests and balanceNotEnough when the source
     * account is short.
     */
    @ApiOperation(value = "闪兑", notes = "账户间相互转账," +
            "moneyMustThanZero:闪兑金额必须大于0," +
            "tooFast:操作频繁," +
            "balanceNotEnough:余额不足", httpMethod = "POST")
    @ApiImplicitParams({
            @ApiImplicitParam(name="money", value = "闪兑金额", required = true),
            @ApiImplicitParam(name="fromId", value = "转出账户类型", required = true),
            @ApiImplicitParam(name="toId", value = "转入账户类型", required = true)}
    )
    @PostMapping("exchange")
    public Object exchange(ToCurrencyRequest toCurrencyRequest, HttpServletRequest request) throws TokenInvalidedException, PlayerDisabledException {
        BallPlayer player = playerService.getCurrentUser(request);
        // The player and the request go to fromCurrencyTo together, so the transfer is limited to
        // accounts looked up for this player.
        BaseResponse baseResponse = playerCurrencyService.fromCurrencyTo(player, toCurrencyRequest);
        return baseResponse;
    }
}
