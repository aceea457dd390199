package com.evredor.nft.service.admin;

import com.baomidou.mybatisplus.extension.service.IService;
import com.evredor.nft.bean.dao.BallPaymentManagement;

/**
 * (BallPaymentManagement)表服务接口: the deposit channels' settings
 *
 */
public interface IBallPaymentManagementService extends IService<BallPaymentManagement> {

    /**
     * 通过ID查询支付方式
     */
    BallPaymentManagement findById(Long id);

    /**
     * The first channel of the given pay type.
     */
    BallPaymentManagement findByType(Integer payType);
}
