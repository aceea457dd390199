package com.evredor.nft.service.nft.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.evredor.nft.bean.dao.NftDetection;
import com.evredor.nft.bean.dto.resp.SearchResponse;
import com.evredor.nft.mapper.NftDetectionMapper;
import com.evredor.nft.service.nft.INftDetectionService;
import com.evredor.nft.utils.RedisUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 检测 服务实现类
 * </p>
 *
 */
@Service
public class NftDetectionServiceImpl extends ServiceImpl<NftDetectionMapper, NftDetection> implements INftDetectionService {

    @Autowired
    RedisUtil redisUtil;

    /**
     * Cached in nft_detection under "pageNo_pageSize_status". A null result is not cached. Every
     * write in this class clears the cache through clearCache.
     */
    @Override
    @Cacheable(value = "nft_detection", key = "#pageNo+'_'+#pageSize+'_'+#queryParam.status", unless = "#result == null")
    public SearchResponse<NftDetection> search(NftDetection queryParam, Integer pageNo, Integer pageSize) {

        SearchResponse<NftDetection> response = new SearchResponse<>();

        Page<NftDetection> page = new Page<>(pageNo, pageSize);
        QueryWrapper<NftDetection> query = new QueryWrapper<>();
        if (queryParam.getStatus() != null) {
            query.eq("status", queryParam.getStatus());
        }

        query.orderByDesc("created_at");

        IPage<NftDetection> pages = page(page, query);
        response.setPageNo(pages.getCurrent());
        response.setPageSize(pages.getSize());
        response.setTotalCount(pages.getTotal());
        response.setTotalPage(pages.getPages());
        response.setResults(pages.getRecords());

        return response;
    }

    @Override
    public SearchResponse<NftDetection> searchH5(NftDetection queryParam, Integer pageNo, Integer pageSize) {

        SearchResponse<NftDetection> response = new SearchResponse<>();

        Page<NftDetection> page = new Page<>(pageNo, pageSize);
        QueryWrapper<NftDetection> query = new QueryWrapper<>();
        // Only status 1 rows are listed, and only the selected columns are loaded, so every other
        // field is null in the results. This method is not cached.
        query.eq("status", 1);

        query.orderByDesc("created_at");
        query.select("id,title,image_url,author,created_at");
        IPage<NftDetection> pages = page(page, query);
        response.setPageNo(pages.getCurrent());
        response.setPageSize(pages.getSize());
        response.setTotalCount(pages.getTotal());
        response.setTotalPage(pages.getPages());
        response.setResults(pages.getRecords());

        return response;
    }

    /**
     * status is forced to 1 and createdAt to now. The cache is cleared after the row is saved so
     * that later reads load it.
     */
    @Override
    public NftDetection insert(NftDetection detection) {
        detection.setStatus(1);
        detection.setCreatedAt(System.currentTimeMillis());
        save(detection);
        clearCache();

        return detection;
    }

    /**
     * The pattern matches every key that begins with nft_detection. This removes both the page
     * entries and the findById entries at once.
     */
    private void clearCache() {
        redisUtil.delKeys("nft_detection*");
    }


    @Override
    public Boolean delete(Long id) {

        boolean b = removeById(id);

        clearCache();
        return b;
    }

    @Override
    public Boolean edit(NftDetection detection) {
        boolean b = updateById(detection);
        clearCache();
        return b;
    }

    /**
     * Only id and status are set, so only the status column is changed. The cache is cleared
     * afterwards.
     */
    @Override
    public Boolean status(NftDetection notice) {
        NftDetection edit = NftDetection.builder()
                .status(notice.getStatus())
                .build();
        edit.setId(notice.getId());
        boolean b = updateById(edit);

        clearCache();
        return b;
    }

    /**
     * Shares the nft_detection cache with search, keyed by id alone. A missing row gives null,
     * which is not cached.
     */
    @Override
    @Cacheable(value = "nft_detection", key = "#id", unless = "#result == null")
    public NftDetection findById(Long id) {
        return getById(id);

    }
}
