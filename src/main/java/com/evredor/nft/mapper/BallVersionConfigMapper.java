package com.evredor.nft.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.evredor.nft.bean.dao.BallVersionConfig;

import org.apache.ibatis.annotations.Mapper;

/**
 * (BallVersionConfig)表数据库访问层
 *
 */
@Mapper
public interface BallVersionConfigMapper extends BaseMapper<BallVersionConfig> {


}
