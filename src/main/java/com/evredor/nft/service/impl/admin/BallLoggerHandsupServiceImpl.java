/*
 * Pages through BallLoggerHandsup records, optionally for one player, and copies the MyBatis-Plus
 * page data into a SearchResponse.
 */
package com.evredor.nft.service.impl.admin;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.evredor.nft.bean.dao.BallLoggerHandsup;
import com.evredor.nft.bean.dto.resp.SearchResponse;
import com.evredor.nft.mapper.BallLoggerHandsupMapper;
import com.evredor.nft.service.admin.IBallLoggerHandsupService;

import org.springframework.stereotype.Service;

@Service
public class BallLoggerHandsupServiceImpl extends ServiceImpl<BallLoggerHandsupMapper, BallLoggerHandsup> implements IBallLoggerHandsupService {

    @Override
    public SearchResponse<BallLoggerHandsup> search(BallLoggerHandsup queryParam, Integer pageNo, Integer pageSize) {
        QueryWrapper<BallLoggerHandsup> query = new QueryWrapper<>();
        // Without a player id every record is paged; descending id puts the latest records first.
        if (queryParam.getPlayerId() != null) {
            query.eq("player_id", queryParam.getPlayerId());
        }
        query.orderByDesc("id");
        // pageNo and pageSize go straight into the Page; the response repeats its current page,
        // size, total count, page count and records.
        IPage<BallLoggerHandsup> pages = page(new Page<>(pageNo, pageSize), query);
        SearchResponse<BallLoggerHandsup> response = new SearchResponse<>();
        response.setPageNo(pages.getCurrent());
        response.setPageSize(pages.getSize());
        response.setTotalCount(pages.getTotal());
        response.setTotalPage(pages.getPages());
        response.setResults(pages.getRecords());
        return response;
    }
}
