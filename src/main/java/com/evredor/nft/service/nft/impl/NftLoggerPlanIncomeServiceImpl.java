/*
 * Pages through NftLoggerPlanIncome rows, with optional order and player filters, and saves new
 * rows. Both go through MyBatis-Plus ServiceImpl helpers, and the service keeps no state.
 */
package com.evredor.nft.service.nft.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.evredor.nft.bean.dao.NftLoggerPlanIncome;
import com.evredor.nft.bean.dto.resp.SearchResponse;
import com.evredor.nft.mapper.NftLoggerPlanIncomeMapper;
import com.evredor.nft.service.nft.INftLoggerPlanIncomeService;

import org.springframework.stereotype.Service;

/**
 * 投资每日收益记录 服务实现类
 */
@Service
public class NftLoggerPlanIncomeServiceImpl extends ServiceImpl<NftLoggerPlanIncomeMapper, NftLoggerPlanIncome> implements INftLoggerPlanIncomeService {

    /**
     * Filters by order id and player id when given, newest first.
     */
    @Override
    public SearchResponse<NftLoggerPlanIncome> search(NftLoggerPlanIncome queryParam, Integer pageNo, Integer pageSize) {
        SearchResponse<NftLoggerPlanIncome> response = new SearchResponse<>();
        // pageNo and pageSize unbox to long, so neither may be null.
        Page<NftLoggerPlanIncome> page = new Page<>(pageNo, pageSize);
        QueryWrapper<NftLoggerPlanIncome> query = new QueryWrapper<>();
        if (queryParam.getOrderId() != null) {
            query.eq("order_id", queryParam.getOrderId());
        }
        if (queryParam.getPlayerId() != null) {
            query.eq("player_id", queryParam.getPlayerId());
        }
        // Descending id puts the most recently inserted rows first. With no filter set, every row
        // is paged.
        query.orderByDesc("id");
        // The response copies the page number, the size, the total rows and the total pages from
        // the IPage result.
        IPage<NftLoggerPlanIncome> pages = page(page, query);
        response.setPageNo(pages.getCurrent());
        response.setPageSize(pages.getSize());
        response.setTotalCount(pages.getTotal());
        response.setTotalPage(pages.getPages());
        response.setResults(pages.getRecords());
        return response;
    }

    @Override
    public NftLoggerPlanIncome insert(NftLoggerPlanIncome loggerPlanIncome) {
        // The row is saved exactly as given and no timestamp is stamped here, so the caller must
        // set any it needs.
        save(loggerPlanIncome);
        return loggerPlanIncome;
    }
}
