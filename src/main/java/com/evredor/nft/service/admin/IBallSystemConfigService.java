/*
 * Declares access to the system settings row: init loads it into the cache, and getSystemConfig
 * returns the settings.
 */
package com.evredor.nft.service.admin;

import com.baomidou.mybatisplus.extension.service.IService;
import com.evredor.nft.bean.dao.BallSystemConfig;

public interface IBallSystemConfigService extends IService<BallSystemConfig> {

    /**
     * Loads the system settings row into the cache.
     */
    BallSystemConfig init();

    BallSystemConfig getSystemConfig();
}
