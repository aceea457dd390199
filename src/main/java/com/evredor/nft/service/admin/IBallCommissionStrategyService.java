package com.evredor.nft.service.admin;

import com.baomidou.mybatisplus.extension.service.IService;
import com.evredor.nft.bean.dao.BallCommissionStrategy;

import java.util.List;

/**
 * (BallCommissionStrategy)返佣策略服务接口
 */
public interface IBallCommissionStrategyService extends IService<BallCommissionStrategy> {

    /**
     * 按策略类型查询
     */
    List<BallCommissionStrategy> findByType(int type);
}
