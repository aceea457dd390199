/*
 * Looks up banks over MyBatis-Plus; findByName returns every bank of the area with exactly that
 * name, which may be several or none.
 */
package com.evredor.nft.service.impl.admin;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.evredor.nft.bean.dao.BallBank;
import com.evredor.nft.mapper.BallBankMapper;
import com.evredor.nft.service.admin.IBallBankService;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * (BallBank)表服务实现类
 *
 */
@Service
public class BallBankServiceImpl extends ServiceImpl<BallBankMapper, BallBank> implements IBallBankService {

    @Override
    public List<BallBank> findByName(Long areaId, String bankName) {
        QueryWrapper<BallBank> query = new QueryWrapper<>();
        // Both conditions must hold, so a bank with the same name in another area is not returned.
        query.eq("area_id", areaId);
        query.eq("bank_name", bankName);
        return list(query);
    }
}
