/*
 * Reads payment management rows by id, or the first row of a pay type.
 */
package com.evredor.nft.service.impl.admin;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.evredor.nft.bean.dao.BallPaymentManagement;
import com.evredor.nft.mapper.BallPaymentManagementMapper;
import com.evredor.nft.service.admin.IBallPaymentManagementService;

import org.springframework.stereotype.Service;

/**
 * (BallPaymentManagement)表服务实现类
 *
 */
@Service
public class BallPaymentManagementServiceImpl extends ServiceImpl<BallPaymentManagementMapper, BallPaymentManagement>
        implements IBallPaymentManagementService {

    @Override
    public BallPaymentManagement findById(Long id) {
        // A null id returns null without calling getById.
        return id == null ? null : getById(id);
    }

    @Override
    public BallPaymentManagement findByType(Integer payType) {
        QueryWrapper<BallPaymentManagement> query = new QueryWrapper<>();
        // When several rows share the pay type, ascending id with limit 1 picks the lowest id;
        // null comes back when there is none.
        query.eq("pay_type", payType);
        query.orderByAsc("id");
        query.last("limit 1");
        return getOne(query, false);
    }
}
