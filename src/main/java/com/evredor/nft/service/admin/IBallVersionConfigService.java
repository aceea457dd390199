package com.evredor.nft.service.admin;

import com.baomidou.mybatisplus.extension.service.IService;
import com.evredor.nft.bean.dao.BallVersionConfig;

/**
 * (BallVersionConfig)表服务接口
 *
 */
public interface IBallVersionConfigService extends IService<BallVersionConfig> {

    /**
     * 查询数据版本
     *
     * @return the one version row
     */
    BallVersionConfig getVersionConfig();

    /**
     * 修改数据
     *
     * @param versionConfig 实例对象, by its id
     * @return 是否成功
     */
    Boolean edit(BallVersionConfig versionConfig);
}
