/*
 * Holds one method per data version, and each method only writes a line to TASK_LOG without
 * touching any stored data. A second call therefore changes nothing beyond repeating the log line.
 */
package com.evredor.nft.service.impl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * The data updates that the start runs once, when the stored data version is below theirs.
 * schema.sql creates every table in its current form, so no row is stored in an older form
 * for these updates to change: each one logs that it ran.
 */
@Service
public class NftVersionUpdate {
    private Logger logger = LoggerFactory.getLogger("TASK_LOG");

    /**
     * Brings the data stored before version 220 up to it.
     */
    public void version220() {
        // The log line is this step's only effect.
        logger.info("数据更新220完成");
    }

    /**
     * Brings the data stored before version 143 up to it.
     */
    public void updateOn143() {
        logger.info("数据更新143完成");
    }
}
