/*
 * Pages through NftVideo rows, newest created_at first, using the MyBatis-Plus page helper over
 * NftVideoMapper.
 */
package com.evredor.nft.service.nft.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.evredor.nft.bean.dao.NftVideo;
import com.evredor.nft.bean.dto.resp.SearchResponse;
import com.evredor.nft.mapper.NftVideoMapper;
import com.evredor.nft.service.nft.INftVideoService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 视频 服务实现类
 * </p>
 *
 */
@Service
public class NftVideoServiceImpl extends ServiceImpl<NftVideoMapper, NftVideo> implements INftVideoService {

    /**
     * One page of videos, newest created_at first. The query param sets no criteria.
     */
    @Override
    public SearchResponse<NftVideo> search(NftVideo queryParam, Integer pageNo, Integer pageSize) {

        SearchResponse<NftVideo> response = new SearchResponse<>();

        // pageNo and pageSize unbox to long for Page, so neither may be null.
        Page<NftVideo> page = new Page<>(pageNo, pageSize);
        QueryWrapper<NftVideo> query = new QueryWrapper<>();
        // Rows with the same created_at have no further ordering, so the database decides how they
        // fall across pages.
        query.orderByDesc("created_at");

        IPage<NftVideo> pages = page(page, query);
        // The response copies the page number, the size, the total rows and the total pages from
        // the result, along with the rows themselves.
        response.setPageNo(pages.getCurrent());
        response.setPageSize(pages.getSize());
        response.setTotalCount(pages.getTotal());
        response.setTotalPage(pages.getPages());
        response.setResults(pages.getRecords());

        return response;
    }
}
