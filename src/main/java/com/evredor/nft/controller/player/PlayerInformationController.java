/*
 * A read-only REST controller under /player/information that serves paged lists and single-item
 * lookups for five content kinds, each backed by its own injected service. Each list handler binds
 * pageNo and pageSize by name and asks its service for a SearchResponse page. When that page's
 * result list is non-null, the handler reorders it with Collections.shuffle and the shared
 * TimeUtil.random generator, then wraps it with BaseResponse.successWithData. Detail handlers pass
 * the path id straight to the matching service's findById and wrap whatever it returns, with no
 * check of their own. Handlers keep no state between calls beyond the injected services.
 */
package com.evredor.nft.controller.player;

import com.evredor.nft.bean.dao.NftDeal;
import com.evredor.nft.bean.dao.NftDeal2;
import com.evredor.nft.bean.dao.NftDetection;
import com.evredor.nft.bean.dao.NftGame;
import com.evredor.nft.bean.dao.NftVideo;
import com.evredor.nft.bean.dto.resp.BaseResponse;
import com.evredor.nft.bean.dto.resp.SearchResponse;
import com.evredor.nft.service.nft.INftDeal2Service;
import com.evredor.nft.service.nft.INftDealService;
import com.evredor.nft.service.nft.INftDetectionService;
import com.evredor.nft.service.nft.INftGameService;
import com.evredor.nft.service.nft.INftVideoService;
import com.evredor.nft.utils.TimeUtil;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.io.IOException;
import java.util.Collections;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/player/information")
@Api(tags = "会员 - 资讯")
public class PlayerInformationController {

    @Resource
    INftDetectionService detectionService;

    @Autowired
    INftVideoService videoService;

    @Autowired
    INftGameService gameService;

    @Autowired
    INftDealService dealService;

    @Autowired
    INftDeal2Service deal2Service;

    @ApiOperation(value = "发现列表", notes = "\"createdAt\": 日期,\n" +
            "        \"title\": \"标题\",\n" +
            "        \"imageUrl\": \"标题图片\",\n" +
            "        \"author\": \"作者\"", httpMethod = "POST")
    @ApiImplicitParams({
            // These annotations only feed the Swagger documentation; the real defaults come from
            // the @RequestParam declarations below and must be kept in step by hand.
            @ApiImplicitParam(name = "pageNo", value = "页码,默认1"),
            @ApiImplicitParam(name = "pageSize", value = "分页数,默认10"),
    })
    @PostMapping("decetion")
    public Object decetionList(@RequestParam(defaultValue = "1") Integer pageNo,
                               @RequestParam(defaultValue = "10") Integer pageSize) {
        // The criteria object is a freshly constructed NftDetection with no fields set here, and
        // the call goes to searchH5 rather than search.
        SearchResponse<NftDetection> search = detectionService.searchH5(new NftDetection(), pageNo, pageSize);
        // The null check is needed because Collections.shuffle throws NullPointerException on a
        // null list; an empty list passes through unchanged.
        if (search.getResults() != null) {
            // Shuffling only reorders the one page the service already returned, so pages are not
            // mixed. For example, pageNo=2 with pageSize=10 yields the same ten items the service
            // gave, in a random order that can differ on every call.
            Collections.shuffle(search.getResults(), TimeUtil.random);
        }
        return BaseResponse.successWithData(search);
    }

    @ApiOperation(value = "发现详情", notes = "", httpMethod = "GET")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "id", value = "id", paramType = "path", required = true),
    })
    @GetMapping("decetion/{id}")
    public Object decetionListDetail(@PathVariable("id") Long id) {
        // The id must parse as a Long; a non-numeric path segment fails Spring's argument
        // conversion before this method runs.
        NftDetection one = detectionService.findById(id);
        return BaseResponse.successWithData(one);
    }

    @ApiOperation(value = "视频列表", notes = "\"createdAt\": 日期,\n" +
            "        \"title\": \"标题\",\n" +
            "        \"imageUrl\": \"标题图片\",\n" +
            "        \"times\": \"时长\",\n" +
            "        \"videoUrl\": \"视频连接\"", httpMethod = "POST")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "pageNo", value = "页码,默认1"),
            @ApiImplicitParam(name = "pageSize", value = "分页数,默认10"),
    })
    @PostMapping("video")
    public Object videoList(@RequestParam(defaultValue = "1") Integer pageNo,
                            @RequestParam(defaultValue = "10") Integer pageSize) {
        // Same flow as the detection list, but this calls the video service's plain search with an
        // empty NftVideo.
        SearchResponse<NftVideo> search = videoService.search(new NftVideo(), pageNo, pageSize);
        if (search.getResults() != null) {
            Collections.shuffle(search.getResults(), TimeUtil.random);
        }
        return BaseResponse.successWithData(search);
    }

    @ApiOperation(value = "赛事列表", notes = "\"main\": \"1队名\",\n" +
            "        \"mainImg\": \"1队图标\",\n" +
            "        \"guest\": \"2队名\",\n" +
            "        \"guestImg\": \"2队图标\",\n" +
            "        \"startTime\": 开始时间(ms),\n" +
            "        \"endTime\": 结束时间(ms),\n" +
            "        \"scorea\": \"1队比分\",\n" +
            "        \"scoreb\": \"2队比分\",\n", httpMethod = "POST")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "status", value = "状态,默认0, 0.即将开始 1.进行中 2.已结束"),
            @ApiImplicitParam(name = "pageNo", value = "页码,默认1"),
            @ApiImplicitParam(name = "pageSize", value = "分页数,默认5"),
    })
    @PostMapping("game")
    public Object gameList(@RequestParam(defaultValue = "0") Integer status,
                           @RequestParam(defaultValue = "1") Integer pageNo,
                           @RequestParam(defaultValue = "10") Integer pageSize) throws IOException {
        // Unlike the other lists, status is passed straight through as an integer filter instead
        // of a probe object. Any IOException the service throws propagates out of the handler.
        SearchResponse<NftGame> search = gameService.search(status, pageNo, pageSize);
        if (search.getResults() != null) {
            Collections.shuffle(search.getResults(), TimeUtil.random);
        }
        return BaseResponse.successWithData(search);
    }

    @ApiOperation(value = "道具列表", notes = " \"id\": 10000000000,\n" +
            "\"title\": \"名称\",\n" +
            "\"image\": \"图片\",\n" +
            "\"money\": \"3000价格\",\n" +
            "\"icons\": 图标模板,\n" +
            "\"duality\": 磨损度,\n" +
            "\"type\": 种类,\n" +
            "\"style\": 类型,\n" +
            "\"quality\": 品质,\n" +
            "\"exterior\": 外观,\n" +
            "\"desp\": 说明,", httpMethod = "POST")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "pageSize", value = "分页条数"),
            @ApiImplicitParam(name = "pageNo", value = "页码"),
    })
    @PostMapping("deal")
    public Object dealList(@RequestParam(defaultValue = "10") Integer pageSize,
                           @RequestParam(defaultValue = "1") Integer pageNo) throws IOException {
        // Arguments go in as (pageNo, pageSize), the reverse of the handler's parameter order.
        // Request parameters bind by name, so the order in the method signature means nothing to
        // clients.
        SearchResponse<NftDeal> search = dealService.dealList(pageNo, pageSize);
        if (search.getResults() != null) {
            Collections.shuffle(search.getResults(), TimeUtil.random);
        }
        return BaseResponse.successWithData(search);
    }

    @ApiOperation(value = "道具详情", notes = " \"id\": 10000000000,\n" +
            "\"title\": \"名称\",\n" +
            "\"image\": \"图片\",\n" +
            "\"money\": \"3000价格\",\n" +
            "\"icons\": 图标模板,\n" +
            "\"duality\": 磨损度,\n" +
            "\"type\": 种类,\n" +
            "\"style\": 类型,\n" +
            "\"quality\": 品质,\n" +
            "\"exterior\": 外观,\n" +
            "\"desp\": 说明,", httpMethod = "POST")
    @PostMapping("deal/{id}")
    public Object dealListDetail(@PathVariable("id") String id) throws IOException {
        // The id stays a String here, unlike the Long used for detections, and is handed to
        // findById unparsed. This lookup is exposed as POST rather than GET.
        NftDeal search = dealService.findById(id);
        return BaseResponse.successWithData(search);
    }

    @ApiOperation(value = "交易列表", notes = " \"id\": 10000000000,\n" +
            "\"title\": \"名称\",\n" +
            "\"image\": \"图片\",\n" +
            "\"money\": \"3000价格\",\n" +
            "\"icons\": 图标模板,\n" +
            "\"duality\": 磨损度,\n" +
            "\"type\": 种类,\n" +
            "\"style\": 类型,\n" +
            "\"quality\": 品质,\n" +
            "\"exterior\": 外观,\n" +
            "\"desp\": 说明,", httpMethod = "POST")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "pageSize", value = "分页条数"),
            @ApiImplicitParam(name = "pageNo", value = "页码"),
    })
    @PostMapping("deal/sold")
    public Object dealSoldList(@RequestParam(defaultValue = "10") Integer pageSize,
                               @RequestParam(defaultValue = "1") Integer pageNo) throws IOException {
        // This has the same shape as dealList, but it reads NftDeal2 records through the second
        // deal service under the deal/sold path.
        SearchResponse<NftDeal2> search = deal2Service.dealList(pageNo, pageSize);
        if (search.getResults() != null) {
            Collections.shuffle(search.getResults(), TimeUtil.random);
        }
        return BaseResponse.successWithData(search);
    }

    @ApiOperation(value = "交易详情", notes = " \"id\": 10000000000,\n" +
            "\"title\": \"名称\",\n" +
            "\"image\": \"图片\",\n" +
            "\"money\": \"3000价格\",\n" +
            "\"icons\": 图标模板,\n" +
            "\"duality\": 磨损度,\n" +
            "\"type\": 种类,\n" +
            "\"style\": 类型,\n" +
            "\"quality\": 品质,\n" +
            "\"exterior\": 外观,\n" +
            "\"desp\": 说明,", httpMethod = "POST")
    @PostMapping("deal/sold/{id}")
    public Object dealListSoldDetail(@PathVariable("id") String id) throws IOException {
        // This mirrors the deal detail lookup, with a String id resolved through deal2Service and
        // the result wrapped unchecked.
        NftDeal2 search = deal2Service.findById(id);
        return BaseResponse.successWithData(search);
    }

}
