package com.evredor.nft.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.evredor.nft.bean.dao.BallSystemConfig;

import org.apache.ibatis.annotations.Mapper;

/**
 * (BallSystemConfig)表数据库访问层
 *
 */
@Mapper
public interface BallSystemConfigMapper extends BaseMapper<BallSystemConfig> {


}
