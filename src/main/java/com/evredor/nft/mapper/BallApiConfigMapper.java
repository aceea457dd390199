package com.evredor.nft.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.evredor.nft.bean.dao.BallApiConfig;

import org.apache.ibatis.annotations.Mapper;

/**
 * (BallApiConfig)表数据库访问层
 *
 */
@Mapper
public interface BallApiConfigMapper extends BaseMapper<BallApiConfig> {


}
