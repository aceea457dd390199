/*
 * Pages through and appends rows of the SMS log table with MyBatis-Plus's ServiceImpl. search
 * turns the filled fields of a probe row into a QueryWrapper and runs one paged query. It then
 * copies the page's figures and rows into a SearchResponse. insert saves a row and hands the same
 * object back.
 */
package com.evredor.nft.service.sms.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.evredor.nft.bean.dao.BallLoggerSms;
import com.evredor.nft.bean.dto.resp.SearchResponse;
import com.evredor.nft.mapper.BallLoggerSmsMapper;
import com.evredor.nft.service.sms.IBallLoggerSmsService;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * The log of text messages sent, newest first.
 */
@Service
public class BallLoggerSmsServiceImpl extends ServiceImpl<BallLoggerSmsMapper, BallLoggerSms> implements IBallLoggerSmsService {

    @Override
    public SearchResponse<BallLoggerSms> search(BallLoggerSms queryParam, Integer pageNo, Integer pageSize) {
        SearchResponse<BallLoggerSms> response = new SearchResponse<>();
        Page<BallLoggerSms> page = new Page<>(pageNo, pageSize);
        QueryWrapper<BallLoggerSms> query = new QueryWrapper<>();
        // A null or blank phone adds no filter, so a probe with no fields set pages through every
        // row. A null queryParam throws NullPointerException here.
        if (!StringUtils.isBlank(queryParam.getPhone())) {
            query.eq("phone", queryParam.getPhone());
        }
        if (queryParam.getStatus() != null) {
            query.eq("status", queryParam.getStatus());
        }
        // Descending id means page 1 holds the highest ids.
        query.orderByDesc("id");
        // page() runs the count and the row query together and fills the Page; e.g. pageNo 2 with
        // pageSize 10 answers rows 11 to 20 of the filtered, ordered set.
        IPage<BallLoggerSms> pages = page(page, query);
        response.setPageNo(pages.getCurrent());
        response.setPageSize(pages.getSize());
        response.setTotalCount(pages.getTotal());
        response.setTotalPage(pages.getPages());
        response.setResults(pages.getRecords());
        return response;
    }

    @Override
    public BallLoggerSms insert(BallLoggerSms balanceChange) {
        // Returns the very object passed in, after save has written it.
        save(balanceChange);
        return balanceChange;
    }
}
