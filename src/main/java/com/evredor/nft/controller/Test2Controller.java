/*
 * Exposes HTTP endpoints under test/hidden that run maintenance jobs on injected services: a daily
 * income run, an order repair, a plan id fix, clearing a player's day activity and a report call.
 * Four of the seven handlers first pass the caller's queryKey to canRequest, which compares it
 * with a fixed key for that endpoint and throttles repeats using timestamps in requestMap. Every
 * handler is synchronized on the controller instance, so only one runs at a time. The 10003 and
 * 10006 endpoints only return success.
 */
package com.evredor.nft.controller;

import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dto.resp.BaseResponse;
import com.evredor.nft.contant.LogsContant;
import com.evredor.nft.service.IBasePlayerService;
import com.evredor.nft.service.admin.IBallReportService;
import com.evredor.nft.service.impl.NftVersionUpdate;
import com.evredor.nft.service.nft.INftDealService;
import com.evredor.nft.service.nft.INftLoggerPlayerActiveService;
import com.evredor.nft.service.nft.INftPlanPlayerService;
import com.evredor.nft.service.nft.INftPlanService;
import com.evredor.nft.service.nft.impl.NftFireBackService;
import com.evredor.nft.utils.RedisUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("test")
public class Test2Controller {
    private Logger apiLog = LoggerFactory.getLogger(LogsContant.API_LOG);


    /**
     * Maps each accepted key to the epoch milliseconds of its last accepted call. Only keys that
     * match an expected key are stored, so it holds at most one entry per guarded endpoint. Only
     * synchronized handlers reach it, so the instance lock orders all reads and writes.
     */
    Map<String, Long> requestMap = new HashMap<>();
    @Resource
    INftDealService nftDealService;
    @Resource
    private INftPlanPlayerService planPlayerService;
    @Resource
    private INftPlanService nftPlanService;
    @Resource
    NftVersionUpdate nftVersionUpdate;
    @Resource
    IBasePlayerService basePlayerService;
    @Resource
    private RedisUtil redisUtil;
    @Resource
    private IBallReportService reportService;
    @Resource
    INftLoggerPlayerActiveService loggerPlayerActiveService;
    @Resource
    private NftFireBackService nftFireBackService;

    @RequestMapping("/hidden/10006")
    public synchronized  Object inverstRange6() throws IOException {
        return BaseResponse.SUCCESS;
    }

    @RequestMapping("/hidden/10005")
    public synchronized Object inverstRange5() {
        // No key check or throttle here, so every request runs the report call.
        reportService.tgReportu();
        return BaseResponse.SUCCESS;
    }

    @RequestMapping("/hidden/10004")
    public synchronized Object inverstRange(String queryKey, String username) {
        if (!canRequest("QUERY_KEY_PLACEHOLDER_4", queryKey)) {
            return BaseResponse.failedWithMsg("fail");
        }
        BallPlayer byUsername = basePlayerService.findByUsername(username);
        // By this point canRequest has already recorded the call, so a retry after an unknown
        // username is rejected for the next 10 seconds.
        if(byUsername ==null){
            return BaseResponse.failedWithMsg("user not found");
        }
        loggerPlayerActiveService.clearDayActive(byUsername);
        return BaseResponse.SUCCESS;
    }

    @RequestMapping("/hidden/10003")
    public synchronized Object inverstRange() {
        return BaseResponse.SUCCESS;
    }


    @RequestMapping("/hidden/10001")
    public synchronized Object teamIncentive(String queryKey) {
        if (!canRequest("QUERY_KEY_PLACEHOLDER_1", queryKey)) {
            return BaseResponse.failedWithMsg("fail");
        }
        planPlayerService.everyDaysIncome();
        return BaseResponse.SUCCESS;
    }

    @RequestMapping("/hidden/20001")
    public synchronized Object t2001(String queryKey, String orderNo, String ymd) {
        if (!canRequest("QUERY_KEY_PLACEHOLDER_2", queryKey)) {
            return BaseResponse.failedWithMsg("fail");
        }
        // The service's own response is returned unchanged, so its failure messages reach the
        // caller.
        BaseResponse res = planPlayerService.repairedOrder(orderNo,ymd);
        return res;
    }

    @RequestMapping("/hidden/20002")
    public synchronized Object fixedPlanId(String queryKey) {
        if (!canRequest("QUERY_KEY_PLACEHOLDER_3", queryKey)) {
            return BaseResponse.failedWithMsg("fail");
        }
        try {
            // An IOException from fixedId is printed and swallowed, and the caller still gets
            // SUCCESS.
            planPlayerService.fixedId();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return BaseResponse.SUCCESS;
    }


    // Accepts only the expected key, and at most once per 10 seconds for that key.
    private boolean canRequest(String expectedKey, String key) {
        // A null or missing key fails equals and is rejected.
        if (!expectedKey.equals(key))
            return false;
        // Rejected calls never refresh the stamp. For example, with an accepted call at 1000 ms, a
        // call at 9999 ms is refused (8999 < 10000), and a call at 11000 ms is accepted (10000 is
        // not below the limit) and becomes the new stamp.
        if (requestMap.get(key) != null) {
            long lastReq = requestMap.get(key);
            if (System.currentTimeMillis() - lastReq < 10000L)
                return false;
        }
        requestMap.put(key, System.currentTimeMillis());
        return true;
    }
}
