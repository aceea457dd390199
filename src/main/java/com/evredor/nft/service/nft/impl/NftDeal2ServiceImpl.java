package com.evredor.nft.service.nft.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.evredor.nft.bean.dao.NftDeal2;
import com.evredor.nft.bean.dto.resp.SearchResponse;
import com.evredor.nft.mapper.NftDeal2Mapper;
import com.evredor.nft.service.nft.INftDeal2Service;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 交易记录 服务实现类
 * </p>
 *
 */
@Service
public class NftDeal2ServiceImpl extends ServiceImpl<NftDeal2Mapper, NftDeal2> implements INftDeal2Service {

    /**
     * Newest create_time first. Unlike the other services, pageSize is a primitive long here.
     */
    @Override
    public SearchResponse<NftDeal2> dealList(Integer pageNo, long pageSize) {
        SearchResponse<NftDeal2> response = new SearchResponse();
        Page<NftDeal2> page = new Page<>(pageNo, pageSize);
        QueryWrapper<NftDeal2> query = new QueryWrapper<>();
        query.orderByDesc("create_time");

        IPage<NftDeal2> pages = page(page, query);
        response.setPageNo(pages.getCurrent());
        response.setPageSize(pages.getSize());
        response.setTotalCount(pages.getTotal());
        response.setTotalPage(pages.getPages());
        response.setResults(pages.getRecords());
        return response;
    }

    @Override
    public NftDeal2 findById(String id) {
        return getById(id);
    }

    /**
     * Any exception from save propagates. NftDealServiceImpl relies on this to fall back to edit
     * when the id already exists.
     */
    @Override
    public void add(NftDeal2 item) {
        save(item);
    }

    @Override
    public void edit(NftDeal2 item) {
        updateById(item);
    }

}
