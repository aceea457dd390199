/*
 * Admin REST endpoints under /ball/bingo that page through bingo logs, daily statistics,
 * per-player records, rank entries and the NFT bingo player list, and that add rank entries and
 * add or delete player-list entries. Each handler binds request parameters or a JSON body, hands
 * them to one injected service and returns that service's result. Paged searches default to page 1
 * with 20 rows, and the entity parameter collects any matching request parameters as filters.
 * Handlers share no state beyond the injected services.
 */
package com.evredor.nft.controller.admin.logger;

import com.evredor.nft.bean.dao.BallBingoConfig;
import com.evredor.nft.bean.dao.BallBingoRank;
import com.evredor.nft.bean.dao.BallLoggerBingo;
import com.evredor.nft.bean.dao.BallLoggerBingoPlayer;
import com.evredor.nft.bean.dao.BallLoggerBingoYmd;
import com.evredor.nft.bean.dao.NftBingoPlayer;
import com.evredor.nft.bean.dto.resp.BaseResponse;
import com.evredor.nft.bean.dto.resp.SearchResponse;
import com.evredor.nft.service.admin.IBallBingoConfigService;
import com.evredor.nft.service.admin.IBallBingoRankService;
import com.evredor.nft.service.admin.IBallLoggerBingoPlayerService;
import com.evredor.nft.service.admin.IBallLoggerBingoService;
import com.evredor.nft.service.admin.IBallLoggerBingoYmdService;
import com.evredor.nft.service.nft.INftBingoPlayerService;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/ball/bingo")
public class BallLoggerBingoController {
    @Resource
    IBallLoggerBingoService        loggerBingoService;
    @Resource
    IBallLoggerBingoYmdService     loggerBingoYmdService;
    @Autowired
    IBallLoggerBingoPlayerService  ballLoggerBingoPlayerService;
    @Autowired
    IBallBingoRankService          ballBingoRankService;
    @Resource
    INftBingoPlayerService         nftBingoPlayerService;
    @Resource
    IBallBingoConfigService bingoConfigService;

    /**
     * Paged search of bingo log rows. Whatever SearchResponse the service builds is wrapped with
     * successWithData, so this handler reports success for any result, empty pages included.
     */
    @PostMapping(value = "list")
    public Object index(BallLoggerBingo query, @RequestParam(defaultValue = "1") Integer pageNo,
                        @RequestParam(defaultValue = "20") Integer pageSize) {
        SearchResponse<BallLoggerBingo> search = loggerBingoService.search(query, pageNo, pageSize);
        return BaseResponse.successWithData(search);
    }

    /**
     * Same paged pattern over the per-day statistic rows. The GET mapping on the same path
     * computes a single day instead.
     */
    @PostMapping(value = "statis")
    public Object statis(BallLoggerBingoYmd query, @RequestParam(defaultValue = "1") Integer pageNo,
                         @RequestParam(defaultValue = "20") Integer pageSize) {
        SearchResponse<BallLoggerBingoYmd> search = loggerBingoYmdService.search(query, pageNo, pageSize);
        return BaseResponse.successWithData(search);
    }

    /**
     * The ymd parameter is optional here and arrives as null when absent. The service's
     * BaseResponse is returned unchanged, so the service decides between success and failure.
     */
    @GetMapping(value = "statis")
    public Object statisDay(String ymd) {
        BaseResponse res = loggerBingoYmdService.statisDay(ymd);
        return res;
    }

    /**
     * GET lists rank rows. The POST on the same path adds one.
     */
    @GetMapping(value = "rank")
    public Object statisPlayer(BallBingoRank query, @RequestParam(defaultValue = "1") Integer pageNo,
                         @RequestParam(defaultValue = "20") Integer pageSize) {
        SearchResponse<BallBingoRank> res = ballBingoRankService.search(query, pageNo, pageSize);
        return BaseResponse.successWithData(res);
    }

    /**
     * Only playerName and score are read from the JSON body. The insert goes through the bingo log
     * service, not the rank service used for listing.
     */
    @PostMapping(value = "rank")
    public Object statisPlayerAdd(@RequestBody BallBingoRank query) {
        BaseResponse baseResponse = loggerBingoService.addBingoRank(query.getPlayerName(), query.getScore());
        return baseResponse;
    }

    /**
     * Overloads the statis name with a different entity type. Spring routes by the distinct player
     * path, so the two methods never clash.
     */
    @PostMapping(value = "player")
    public Object statis(BallLoggerBingoPlayer query, @RequestParam(defaultValue = "1") Integer pageNo,
                         @RequestParam(defaultValue = "20") Integer pageSize) {
        SearchResponse<BallLoggerBingoPlayer> search = ballLoggerBingoPlayerService.search(query, pageNo, pageSize);
        return BaseResponse.successWithData(search);
    }


    /**
     * POST pages through the NFT bingo player list. The GET on the same path serves the bingo
     * config instead.
     */
    @PostMapping(value = "white")
    public Object indexWhite(NftBingoPlayer query, @RequestParam(defaultValue = "1") Integer pageNo,
                             @RequestParam(defaultValue = "20") Integer pageSize) {
        SearchResponse<NftBingoPlayer> search = nftBingoPlayerService.search(query, pageNo, pageSize);
        return BaseResponse.successWithData(search);
    }

    /**
     * Returns the single bingo config record from findOne, wrapped as success.
     */
    @GetMapping(value = "white")
    public Object indexWhiteGet(NftBingoPlayer query, @RequestParam(defaultValue = "1") Integer pageNo,
                                @RequestParam(defaultValue = "20") Integer pageSize) {
        BallBingoConfig one = bingoConfigService.findOne();
        return BaseResponse.successWithData(one);
    }

    /**
     * The service's BaseResponse is passed straight back, so any validation outcome comes from the
     * insert logic.
     */
    @PostMapping(value = "white/add")
    public Object indexWhiteAdd(@RequestBody NftBingoPlayer query) {
        BaseResponse search = nftBingoPlayerService.insert(query);
        return search;
    }

    /**
     * The id is a required request parameter, so Spring rejects a request that omits it before
     * this method runs.
     */
    @GetMapping(value = "white/del")
    public Object del(@RequestParam("id") Long id) {
        BaseResponse delete = nftBingoPlayerService.del(id);
        return delete;
    }
}
