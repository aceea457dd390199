package com.evredor.nft.service.admin;

import com.evredor.nft.bean.dao.BallApiConfig;

/**
 * 接口配置 服务类, 只有一行
 */
public interface IBallApiConfigService {

    /**
     * 启动时把配置装进缓存
     *
     * @return 配置
     */
    BallApiConfig init();

    /**
     * 配置(缓存)
     *
     * @return 配置
     */
    BallApiConfig getApiConfig();

    /**
     * 修改配置, 只改不为 null 的字段
     *
     * @param apiConfig 配置
     * @return 是否成功
     */
    Boolean edit(BallApiConfig apiConfig);
}
