/*
 * Serves the admin endpoints under /ball/currency/account for player currency accounts: a paged
 * search, the full currency dictionary and a balance change. Each handler hands the work to a
 * service and returns the service's result wrapped in, or already shaped as, a BaseResponse. The
 * edit path first resolves the calling admin from the request so that the service knows who made
 * the change.
 */
package com.evredor.nft.controller.admin.nft;

import com.evredor.nft.bean.dao.BallAdmin;
import com.evredor.nft.bean.dao.NftPlayerCurrency;
import com.evredor.nft.bean.dto.resp.BaseResponse;
import com.evredor.nft.bean.dto.resp.SearchResponse;
import com.evredor.nft.interceptor.MainOper;
import com.evredor.nft.service.admin.BallAdminService;
import com.evredor.nft.service.nft.INftCurrencyDicService;
import com.evredor.nft.service.nft.INftPlayerCurrencyService;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/ball/currency/account")
@MainOper("玩家账户管理")
public class BallPlayerCurrencyController {

    @Autowired
    INftPlayerCurrencyService nftPlayerCurrencyService;

    @Resource
    private BallAdminService adminService;

    @Resource
    INftCurrencyDicService currencyDicService;

    /**
     * The query entity is bound from request parameters, not a JSON body, so filters arrive as
     * form or query fields; pageNo and pageSize fall back to 1 and 20 when absent.
     */
    @PostMapping
    public Object index(NftPlayerCurrency query, @RequestParam(defaultValue = "1") Integer pageNo, @RequestParam(defaultValue = "20") Integer pageSize){
        SearchResponse<NftPlayerCurrency> search = nftPlayerCurrencyService.search(query, pageNo, pageSize);
        return BaseResponse.successWithData(search);
    }

    /**
     * A GET on the same path returns the whole currency dictionary, so the admin screen can fill
     * its currency choices next to the POST search.
     */
    @GetMapping
    public Object indexDic(){
        return BaseResponse.successWithData(currencyDicService.findByAll());
    }

    @PostMapping("edit")
    public Object edit(@RequestBody NftPlayerCurrency param, HttpServletRequest request){
        // The admin is looked up before changeMoney so the adjustment can be tied to that admin;
        // the service's response is returned unchanged, failures included.
        BallAdmin currentUser = adminService.getCurrentUser(request);
        BaseResponse res = nftPlayerCurrencyService.changeMoney(param, currentUser);
        return res;
    }
}
