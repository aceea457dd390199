package com.evredor.nft.service.mail;

import com.evredor.nft.bean.dao.BallMailConfig;

/**
 * 邮件配置 服务类, 只有一行
 */
public interface IBallMailConfigService {

    /**
     * 启动时把配置装进缓存
     *
     * @return 配置
     */
    BallMailConfig init();

    /**
     * 配置(缓存)
     *
     * @return 配置
     */
    BallMailConfig getApiConfig();

    /**
     * 修改配置
     *
     * @param mailConfig 配置
     * @return 是否成功
     */
    Boolean edit(BallMailConfig mailConfig);
}
