package com.evredor.nft.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.evredor.nft.bean.dao.BallProxyLogger;

import org.apache.ibatis.annotations.Mapper;

/**
 * (BallProxyLogger)表数据库访问层
 *
 */
@Mapper
public interface BallProxyLoggerMapper extends BaseMapper<BallProxyLogger> {


}
