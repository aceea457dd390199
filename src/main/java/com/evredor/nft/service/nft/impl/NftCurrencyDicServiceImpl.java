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
        Page<NftCurrencyDic> page = new Page<>(pageNo, pageSize);
        QueryWrapper<NftCurrencyDic> query = new QueryWrapper<>();
        if (!StringUtils.isBlank(queryParam.getName())) {
            query.eq("name", queryParam.getName());
        }
        if (queryParam.getStatus() != null) {
            query.eq("status", queryParam.getStatus());
        }
        query.orderByDesc("id");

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
        return getOne(query, false);
    }

    /**
     * The currencies in use, in the order they were added.
     */
    @Override
    public List<NftCurrencyDic> findByAll() {
        QueryWrapper<NftCurrencyDic> query = new QueryWrapper<>();
        query.eq("status", 1);
        query.orderByAsc("id");
        return list(query);
    }

    /**
     * Refused (returned without an id): a blank name or a name already in the dictionary.
     */
    @Override
    public NftCurrencyDic insert(NftCurrencyDic currency) {
        if (StringUtils.isBlank(currency.getName()) || findByName(currency.getName()) != null) {
            currency.setId(null);
            return currency;
        }
        currency.setId(null);
        if (currency.getStatus() == null) {
            currency.setStatus(1);
        }
        currency.setCreatedAt(System.currentTimeMillis());
        save(currency);
        return currency;
    }

    /**
     * Name and rate, with the same check of the name as insert; the name may stay its own.
     */
    @Override
    public Boolean edit(NftCurrencyDic currency) {
        if (currency.getId() == null) {
            return false;
        }
        if (currency.getName() != null) {
            NftCurrencyDic byName = findByName(currency.getName());
            if (StringUtils.isBlank(currency.getName()) || (byName != null && !byName.getId().equals(currency.getId()))) {
                return false;
            }
        }
        NftCurrencyDic edit = NftCurrencyDic.builder()
                .name(currency.getName())
                .rate(currency.getRate())
                .build();
        edit.setId(currency.getId());
        edit.setUpdatedAt(System.currentTimeMillis());
        return updateById(edit);
    }

    @Override
    public Boolean status(NftCurrencyDic currency) {
        if (currency.getId() == null || currency.getStatus() == null) {
            return false;
        }
        NftCurrencyDic edit = NftCurrencyDic.builder()
                .status(currency.getStatus())
                .build();
        edit.setId(currency.getId());
        edit.setUpdatedAt(System.currentTimeMillis());
        return updateById(edit);
    }
}
