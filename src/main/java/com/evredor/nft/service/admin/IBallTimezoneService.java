package com.evredor.nft.service.admin;

import com.baomidou.mybatisplus.extension.service.IService;
import com.evredor.nft.bean.dao.BallTimezone;

/**
 * (BallTimezone)表服务接口
 *
 */
public interface IBallTimezoneService extends IService<BallTimezone> {

    /**
     * 查询启用的时区
     *
     * @return the timezone whose status is 1, or null when none is
     */
    BallTimezone findByStatusOn();
}
