/*
 * Admin endpoints on /ball/nft/inverts/backme that mirror the back controller for the wallet
 * listing. A POST pages through records with searchme on the back-log service. A GET exports
 * through PoiUtil.exportInvertsBackme using only the filter object.
 */
package com.evredor.nft.controller.admin.nft;

import com.evredor.nft.bean.dao.BallLoggerBack;
import com.evredor.nft.bean.dto.resp.BaseResponse;
import com.evredor.nft.bean.dto.resp.SearchResponse;
import com.evredor.nft.service.admin.IBallLoggerBackService;
import com.evredor.nft.utils.PoiUtil;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 经典逆回购-钱包
 */
@RestController
@RequestMapping("/ball/nft/inverts/backme")
public class NftInvertsBackmeController {
    /**
     * Same service as the non-wallet controller. This one always calls searchme rather than
     * search.
     */
    @Resource
    IBallLoggerBackService ballLoggerBackService;
       @Resource
    PoiUtil poiUtil;

    /**
     * The filters come from BallLoggerBack request fields. Paging defaults to page 1 with 20 rows.
     */
    @PostMapping
    public Object index(BallLoggerBack query,
                        @RequestParam(defaultValue = "1") Integer pageNo,
                        @RequestParam(defaultValue = "20") Integer pageSize) {
        SearchResponse<BallLoggerBack> search = ballLoggerBackService.searchme(query, pageNo, pageSize);
        return BaseResponse.successWithData(search);
    }

    /**
     * The export result from PoiUtil is returned unchanged, so its status reflects the export
     * itself.
     */
    @GetMapping
    public Object indexExport(BallLoggerBack query,
                        @RequestParam(defaultValue = "1") Integer pageNo,
                        @RequestParam(defaultValue = "20") Integer pageSize) {
        BaseResponse res=poiUtil.exportInvertsBackme(query);
        return res;
    }
}
