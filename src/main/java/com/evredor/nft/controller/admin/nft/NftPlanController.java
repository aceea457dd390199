/*
 * Admin endpoints on /ball/nft/plan that manage plans and the orders players hold in them. The
 * plan handlers search, list, add, edit and change status. The order handlers page through,
 * export, show income rows, cancel and stop. Ranking reads and writes the reverseRank setting on
 * the API config. Each handler delegates to one injected service, either the plan service, the
 * plan-player service, the income-log service, the API config service or PoiUtil.
 */
package com.evredor.nft.controller.admin.nft;

import com.evredor.nft.bean.dao.BallApiConfig;
import com.evredor.nft.bean.dao.NftLoggerPlanIncome;
import com.evredor.nft.bean.dao.NftPlan;
import com.evredor.nft.bean.dao.NftPlanPlayer;
import com.evredor.nft.bean.dto.resp.BaseResponse;
import com.evredor.nft.bean.dto.resp.SearchResponse;
import com.evredor.nft.service.admin.IBallApiConfigService;
import com.evredor.nft.service.nft.INftLoggerPlanIncomeService;
import com.evredor.nft.service.nft.INftPlanPlayerService;
import com.evredor.nft.service.nft.INftPlanService;
import com.evredor.nft.utils.PoiUtil;
import com.evredor.nft.utils.RedisUtil;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * nft 理财
 *
 */
@RestController
@RequestMapping("/ball/nft/plan")
public class NftPlanController {
    @Resource
    INftPlanService        nftPlanService;
    @Resource
    INftPlanPlayerService  nftPlanPlayerService;
    @Resource
    private PoiUtil        poiUtil;
    @Resource
    private INftLoggerPlanIncomeService  loggerPlanIncomeService;
    @Resource
    IBallApiConfigService  apiConfigService;
    @Resource
    RedisUtil              redisUtil;

    @PostMapping
    public Object index(NftPlan query, @RequestParam(defaultValue = "1") Integer pageNo,
                        @RequestParam(defaultValue = "20") Integer pageSize) {
        SearchResponse<NftPlan> search = nftPlanService.search(query, pageNo, pageSize);
        return BaseResponse.successWithData(search);
    }

    @GetMapping
    public Object plansList() {
        List<NftPlan> search = nftPlanService.findAllReal();
        return BaseResponse.successWithData(search);
    }

    /**
     * Success is judged by whether insert filled in plan.getId(). An exception is printed and
     * swallowed, and a plan left without an id then yields the failure message add error.
     */
    @PostMapping(value = "add")
    public Object add(@RequestBody NftPlan plan) {
        try {
            nftPlanService.insert(plan);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return plan.getId() != null ? BaseResponse.successWithData(plan)
                                                    : BaseResponse.failedWithMsg("add error");
    }

    @PostMapping(value = "edit")
    public Object editSave(@RequestBody NftPlan ballPlayer) {
        // Returns SUCCESS when edit reports true, and the failure message edit error otherwise.
        Boolean aBoolean = nftPlanService.edit(ballPlayer);
        return aBoolean ? BaseResponse.SUCCESS : BaseResponse.failedWithMsg("edit error");
    }
    @PostMapping(value = "status")
    public Object status(@RequestBody NftPlan ballPlayer) {
        // The status change reuses the edit error message on failure.
        Boolean aBoolean = nftPlanService.status(ballPlayer);
        return aBoolean ? BaseResponse.SUCCESS : BaseResponse.failedWithMsg("edit error");
    }
    @GetMapping(value = "status")
    public Object delRate(Long id,Integer days) {
        BaseResponse aBoolean = nftPlanService.deleteDays(id,days);
        return aBoolean;
    }

    /**
     * Pages through the orders players hold in plans, filtered by the bound NftPlanPlayer fields.
     */
    @PostMapping(value = "list")
    public Object indexPlanPlayer(NftPlanPlayer query, @RequestParam(defaultValue = "1") Integer pageNo,
                                  @RequestParam(defaultValue = "20") Integer pageSize){
        SearchResponse<NftPlanPlayer> search = nftPlanPlayerService.search(query,pageNo,pageSize);
        return BaseResponse.successWithData(search);
    }

    @GetMapping(value = "list")
    public Object export(NftPlanPlayer query) {
        BaseResponse baseResponse = poiUtil.exportReverses(query);
        return baseResponse;
    }

    @PutMapping(value = "list")
    public Object details(long id, @RequestParam(defaultValue = "1") Integer pageNo,
                                  @RequestParam(defaultValue = "20") Integer pageSize){
        SearchResponse<NftLoggerPlanIncome> baseResponse = loggerPlanIncomeService.search(NftLoggerPlanIncome.builder().orderId(id).build(), pageNo, pageSize);
        return BaseResponse.successWithData(baseResponse);
    }

    @PostMapping(value = "yeb")
    public Object indexPlanYeb(NftPlanPlayer query, @RequestParam(defaultValue = "1") Integer pageNo,
                                  @RequestParam(defaultValue = "20") Integer pageSize){
        // Whatever the client sent, the yeb listing is always forced to type 2 and status 3 before
        // the search.
        query.setType(2);
        query.setStatus(3);
        SearchResponse<NftPlanPlayer> search = nftPlanPlayerService.search(query,pageNo,pageSize);
        return BaseResponse.successWithData(search);
    }
    @PostMapping(value = "yeb/edit")
    public Object indexPlanYebEdit(Long id){
        // A POST cancels through cancelOrder. The GET on the same path uses cancelOrder2, so the
        // HTTP method selects the cancel routine.
        BaseResponse res = nftPlanPlayerService.cancelOrder(id);
        return res;
    }

    @GetMapping(value = "yeb/edit")
    public Object indexPlanYebEditCancel(Long id){
        BaseResponse res = nftPlanPlayerService.cancelOrder2(id);
        return res;
    }

    /**
     * The type is unboxed for the comparisons, so it must be supplied. 0 returns the stored
     * reverseRank text, 1 returns getPlanRank, and any other value returns createPlanRank.
     */
    @GetMapping("rank")
    public Object planPlayerRank(Integer type){
        if(type == 0){
            return BaseResponse.successWithData(apiConfigService.getApiConfig().getReverseRank());
        } else if(type == 1){
            return BaseResponse.successWithData(nftPlanService.getPlanRank());
        } else {
            return BaseResponse.successWithData(nftPlanService.createPlanRank());
        }
    }
    @PostMapping("rank")
    public Object planPlayerRankEdit(String conf){
        BallApiConfig apiConfig = apiConfigService.getApiConfig();
        // A fresh config object carries only reverseRank and the existing config id, so edit is
        // aimed at the current config row with just that value set.
        BallApiConfig build = BallApiConfig.builder().build();
        build.setReverseRank(conf);
        build.setId(apiConfig.getId());
        apiConfigService.edit(build);
        // SUCCESS is returned without reading the outcome of edit.
        return BaseResponse.SUCCESS;
    }

    @PostMapping(value = "cancel")
    public Object cancel(Long id) {
        // stopInvestAdmin returns nothing that is checked here, so the handler always replies
        // SUCCESS once the call returns without throwing.
        nftPlanPlayerService.stopInvestAdmin(id);
        return BaseResponse.SUCCESS;
    }
}
