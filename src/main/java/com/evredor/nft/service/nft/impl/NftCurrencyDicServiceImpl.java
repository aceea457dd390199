/*
 * Runs paged search, lookups by id or by name, a full listing and timestamped writes for
 * NftCurrencyDic rows, all through the MyBatis-Plus ServiceImpl helpers over NftCurrencyDicMapper.
 * Each write stamps createdAt or updatedAt with the current epoch milliseconds before saving. The
 * service holds no state of its own.
 */
package com.evredor.nft.service.nft.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.evredor.nft.bean.dao.NftCurrencyDic;
import com.evredor.nft.bean.dto.resp.SearchResponse;
import com.evredor.nft.mapper.NftCurrencyDicMapper;
import com.evredor.nft.service.nft.INftCurrencyDicService;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * (NftCurrencyDic)表服务实现类: status 1 is a currency in use, any other value one switched off.
 */
@Service
public class NftCurrencyDicServiceImpl extends ServiceImpl<NftCurrencyDicMapper, NftCurrencyDic> implements INftCurrencyDicService {

    @Override
    public SearchResponse<NftCurrencyDic> search(NftCurrencyDic queryParam, Integer pageNo, Integer pageSize) {
        SearchResponse<NftCurrencyDic> response = new SearchResponse<>();
        // pageNo and pageSize unbox to long for Page, so a null value throws NullPointerException
        // before any query runs.
        Page<NftCurrencyDic> page = new Page<>(pageNo, pageSize);
        QueryWrapper<NftCurrencyDic> query = new QueryWrapper<>();
        // A blank or null name adds no filter. A given name must match exactly, not as a LIKE
        // pattern.
        if (!StringUtils.isBlank(queryParam.getName())) {
            query.eq("name", queryParam.getName());
        }
        if (queryParam.getStatus() != null) {
            query.eq("status", queryParam.getStatus());
        }
        query.orderByDesc("id");

        // page runs both the count and the row query for the requested page. The response then
        // copies the current page, the size, the total rows and the total pages from the result.
        IPage<NftCurrencyDic> pages = page(page, query);
        response.setPageNo(pages.getCurrent());
        response.setPageSize(pages.getSize());
        response.setTotalCount(pages.getTotal());
        response.setTotalPage(pages.getPages());
        response.setResults(pages.getRecords());
        return response;
    }

    @Override
    public NftCurrencyDic findById(Long id) {
        return getById(id);
    }

    @Override
    public NftCurrencyDic findByName(String name) {
        QueryWrapper<NftCurrencyDic> query = new QueryWrapper<>();
        query.eq("name", name);
        // With false, several rows of the same name return the first one instead of throwing, and
        // no matching row gives null.
        return getOne(query, false);
    }

    /**
     * Every currency, switched off or not, in the order they were added.
     */
    @Override
    public List<NftCurrencyDic> findByAll() {
        QueryWrapper<NftCurrencyDic> query = new QueryWrapper<>();
        query.orderByAsc("id");
        return list(query);
    }

    @Override
    public NftCurrencyDic insert(NftCurrencyDic currency) {
        currency.setCreatedAt(System.currentTimeMillis());
        save(currency);
        return currency;
    }

    @Override
    public Boolean edit(NftCurrencyDic currency) {
        currency.setUpdatedAt(System.currentTimeMillis());
        return updateById(currency);
    }

    /**
     * Only id and status are set, so only the status column is changed.
     */
    @Override
    public Boolean status(NftCurrencyDic currency) {
        NftCurrencyDic edit = NftCurrencyDic.builder()
                .status(currency.getStatus())
                .build();
        // The id is set after build so that updateById can find the row. updatedAt is written
        // along with status.
        edit.setId(currency.getId());
        edit.setUpdatedAt(System.currentTimeMillis());
        return updateById(edit);
    }
}
