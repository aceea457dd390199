package com.evredor.nft.service.admin;

import com.baomidou.mybatisplus.extension.service.IService;
import com.evredor.nft.bean.dao.BallPayBehalf;

import java.util.List;

/**
 * (BallPayBehalf)表服务接口: the payout (behalf) channels' settings
 *
 */
public interface IBallPayBehalfService extends IService<BallPayBehalf> {

    /**
     * 通过ID查询代付方式
     */
    BallPayBehalf findById(Long id);

    /**
     * The payout channels of the given pay type, oldest first.
     */
    List<BallPayBehalf> findByType(Integer payType2);
}
