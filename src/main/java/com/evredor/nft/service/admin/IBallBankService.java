package com.evredor.nft.service.admin;

import com.baomidou.mybatisplus.extension.service.IService;
import com.evredor.nft.bean.dao.BallBank;

import java.util.List;

/**
 * (BallBank)表服务接口: the banks of each area
 *
 */
public interface IBallBankService extends IService<BallBank> {

    /**
     * The area's banks with that name.
     */
    List<BallBank> findByName(Long areaId, String bankName);
}
