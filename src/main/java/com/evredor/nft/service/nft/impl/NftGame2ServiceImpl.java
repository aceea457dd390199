/*
 * Handles CRUD for NftGame2 rows. Paged search results are cached in "information_game2" under
 * status, page number and page size. Every insert, delete and edit clears all entries of that
 * cache, so the next search reads the table again.
 */
package com.evredor.nft.service.nft.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.evredor.nft.bean.dao.NftGame2;
import com.evredor.nft.bean.dto.resp.SearchResponse;
import com.evredor.nft.config.SomeConfig;
import com.evredor.nft.mapper.NftGame2Mapper;
import com.evredor.nft.service.admin.IBallApiConfigService;
import com.evredor.nft.service.nft.INftGame2Service;

import java.io.IOException;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;

@Service
public class NftGame2ServiceImpl extends ServiceImpl<NftGame2Mapper, NftGame2> implements INftGame2Service {

    @Autowired
    IBallApiConfigService apiConfigService;

    @Autowired
    SomeConfig someConfig;

    @Resource
    NftGame2Mapper mapper;

    @Override
    @Cacheable(value = "information_game2", key = "#status+'_'+#pageNo+'_'+#pageSize", unless = "#result==null")
    public SearchResponse<NftGame2> search(Integer status, long pageNo, long pageSize) throws IOException {
        SearchResponse<NftGame2> response = new SearchResponse<>();
        Page<NftGame2> page = new Page<>(pageNo, pageSize);
        QueryWrapper<NftGame2> query = new QueryWrapper<>();

        // The query has no filter, so status only affects the cache key. Different status values
        // cache separate copies of the same rows.
        IPage<NftGame2> pages = this.page(page, query);

        response.setPageNo(pages.getCurrent());
        response.setPageSize(pages.getSize());
        response.setTotalCount(pages.getTotal());
        response.setTotalPage(pages.getPages());
        response.setResults(pages.getRecords());
        return response;
    }

    /**
     * Clearing all entries is needed because the key does not identify a row; any page could
     * contain the changed record.
     */
    @Override
    @CacheEvict(value = "information_game2", allEntries = true)
    public NftGame2 insert(NftGame2 game2) {
        save(game2);
        return game2;
    }

    @Override
    @CacheEvict(value = "information_game2", allEntries = true)
    public Boolean delete(Long id) {
        boolean b = removeById(id);
        return b;
    }

    @Override
    @CacheEvict(value = "information_game2", allEntries = true)
    public Boolean edit(NftGame2 game2) {
        boolean b = updateById(game2);
        return b;
    }
}
