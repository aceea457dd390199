/*
 * Keeps the log of sent mails in its table through the MyBatis-Plus base service. search builds an
 * AND-joined filter from whichever query fields are set, pages the matches and copies the page
 * figures into a SearchResponse. insert saves one row and hands back the same object.
 */
package com.evredor.nft.service.mail.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.evredor.nft.bean.dao.BallLoggerMail;
import com.evredor.nft.bean.dto.resp.SearchResponse;
import com.evredor.nft.mapper.BallLoggerMailMapper;
import com.evredor.nft.service.mail.IBallLoggerMailService;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * The log of mails sent, newest first.
 */
@Service
public class BallLoggerMailServiceImpl extends ServiceImpl<BallLoggerMailMapper, BallLoggerMail> implements IBallLoggerMailService {

    @Override
    public SearchResponse<BallLoggerMail> search(BallLoggerMail queryParam, Integer pageNo, Integer pageSize) {
        SearchResponse<BallLoggerMail> response = new SearchResponse<>();
        // pageNo and pageSize are unboxed to long here, so neither may be null. queryParam must be
        // non-null too, since its getters run below.
        Page<BallLoggerMail> page = new Page<>(pageNo, pageSize);
        QueryWrapper<BallLoggerMail> query = new QueryWrapper<>();
        // A blank value adds no condition, so an email of "" or "  " searches all addresses.
        if (!StringUtils.isBlank(queryParam.getEmail())) {
            query.eq("email", queryParam.getEmail());
        }
        if (!StringUtils.isBlank(queryParam.getPlayerName())) {
            query.eq("player_name", queryParam.getPlayerName());
        }
        // Status is matched even when it is zero; only null leaves it out.
        if (queryParam.getStatus() != null) {
            query.eq("status", queryParam.getStatus());
        }
        // A fixed order keeps rows from shifting between pages as the log grows.
        query.orderByDesc("id");
        IPage<BallLoggerMail> pages = page(page, query);
        response.setPageNo(pages.getCurrent());
        response.setPageSize(pages.getSize());
        response.setTotalCount(pages.getTotal());
        // The page count comes from the page object, so 45 matches at a size of 20 give 3 pages.
        response.setTotalPage(pages.getPages());
        response.setResults(pages.getRecords());
        return response;
    }

    @Override
    public BallLoggerMail insert(BallLoggerMail loggerMail) {
        // Returns the argument itself after saving, not a copy reloaded from the table.
        save(loggerMail);
        return loggerMail;
    }
}
