/*
 * Reads the withdrawal settings by type and pages through them for the admin list. search filters
 * only on the type and status set in queryParam. It then copies the page figures MyBatis-Plus
 * returns into a SearchResponse.
 */
package com.evredor.nft.service.impl.admin;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.evredor.nft.bean.dao.BallWithdrawManagement;
import com.evredor.nft.bean.dto.resp.SearchResponse;
import com.evredor.nft.mapper.BallWithdrawManagementMapper;
import com.evredor.nft.service.admin.IBallWithdrawManagementService;

import org.springframework.stereotype.Service;

/**
 * (BallWithdrawManagement)表服务实现类
 *
 */
@Service
public class BallWithdrawManagementServiceImpl extends ServiceImpl<BallWithdrawManagementMapper, BallWithdrawManagement> implements IBallWithdrawManagementService {

    @Override
    public BallWithdrawManagement findByType(Integer type) {
        QueryWrapper<BallWithdrawManagement> query = new QueryWrapper<>();
        // No order is given, so when several rows share the type the database chooses which one
        // comes back; null when none does.
        query.eq("type", type);
        query.last("limit 1");
        return getOne(query);
    }

    @Override
    public SearchResponse<BallWithdrawManagement> search(BallWithdrawManagement queryParam, Integer pageNo, Integer pageSize) {
        SearchResponse<BallWithdrawManagement> response = new SearchResponse<>();
        QueryWrapper<BallWithdrawManagement> query = new QueryWrapper<>();
        // queryParam itself must not be null. A null field adds no filter, so an empty parameter
        // lists every row.
        if (queryParam.getType() != null) {
            query.eq("type", queryParam.getType());
        }
        if (queryParam.getStatus() != null) {
            query.eq("status", queryParam.getStatus());
        }
        IPage<BallWithdrawManagement> pages = page(new Page<>(pageNo, pageSize), query);
        // Page number, size, total rows and total pages are read from the page the query returned,
        // not from the arguments.
        response.setPageNo(pages.getCurrent());
        response.setPageSize(pages.getSize());
        response.setTotalCount(pages.getTotal());
        response.setTotalPage(pages.getPages());
        response.setResults(pages.getRecords());
        return response;
    }
}
