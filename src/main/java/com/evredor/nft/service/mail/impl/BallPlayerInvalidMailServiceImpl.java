/*
 * Stores invalid addresses in their table through the MyBatis-Plus base service. It offers paged
 * search, single lookup by address, insert and delete by id. search filters on whichever of email
 * and player name are non-blank, newest id first. findByEmail returns one matching row or null.
 * del reports success only when a row was actually removed.
 */
package com.evredor.nft.service.mail.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.evredor.nft.bean.dao.BallPlayerInvalidMail;
import com.evredor.nft.bean.dto.resp.BaseResponse;
import com.evredor.nft.bean.dto.resp.SearchResponse;
import com.evredor.nft.mapper.BallPlayerInvalidMailMapper;
import com.evredor.nft.service.mail.IBallPlayerInvalidMailService;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * The addresses that the mail check found invalid; a listed address gets no more codes.
 */
@Service
public class BallPlayerInvalidMailServiceImpl extends ServiceImpl<BallPlayerInvalidMailMapper, BallPlayerInvalidMail> implements IBallPlayerInvalidMailService {

    @Override
    public SearchResponse<BallPlayerInvalidMail> search(BallPlayerInvalidMail queryParam, Integer pageNo, Integer pageSize) {
        SearchResponse<BallPlayerInvalidMail> response = new SearchResponse<>();
        // pageNo and pageSize are unboxed to long, and queryParam is dereferenced below, so all
        // three must be non-null.
        Page<BallPlayerInvalidMail> page = new Page<>(pageNo, pageSize);
        QueryWrapper<BallPlayerInvalidMail> query = new QueryWrapper<>();
        // Both filters are joined with AND and blank ones are skipped. Unlike the mail log, there
        // is no status filter.
        if (!StringUtils.isBlank(queryParam.getEmail())) {
            query.eq("email", queryParam.getEmail());
        }
        if (!StringUtils.isBlank(queryParam.getPlayerName())) {
            query.eq("player_name", queryParam.getPlayerName());
        }
        query.orderByDesc("id");
        IPage<BallPlayerInvalidMail> pages = page(page, query);
        // The figures come straight from the page object, so 21 matches at a size of 10 give a
        // totalCount of 21 and a totalPage of 3.
        response.setPageNo(pages.getCurrent());
        response.setPageSize(pages.getSize());
        response.setTotalCount(pages.getTotal());
        response.setTotalPage(pages.getPages());
        response.setResults(pages.getRecords());
        return response;
    }

    @Override
    public BallPlayerInvalidMail findByEmail(String email) {
        // With limit 1, several rows for one address yield the first row the database returns
        // instead of an error from getOne. No match yields null.
        return getOne(new QueryWrapper<BallPlayerInvalidMail>().eq("email", email).last("limit 1"));
    }

    @Override
    public BallPlayerInvalidMail insert(BallPlayerInvalidMail invalidMail) {
        // Saves without first looking for an existing row with the same email, so one address can
        // be stored more than once.
        save(invalidMail);
        return invalidMail;
    }

    @Override
    public BaseResponse del(Long id) {
        // The null check runs first, so removeById never receives a null id. A false from
        // removeById, as for an id with no row, falls through to the failure response.
        if (id != null && removeById(id)) {
            return BaseResponse.SUCCESS;
        }
        return BaseResponse.failedWithMsg("error");
    }
}
