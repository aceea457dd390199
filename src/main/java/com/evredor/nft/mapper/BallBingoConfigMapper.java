package com.evredor.nft.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.evredor.nft.bean.dao.BallBingoConfig;

import org.apache.ibatis.annotations.Mapper;

/**
 * (BallBingoConfig)表数据库访问层
 *
 */
@Mapper
public interface BallBingoConfigMapper extends BaseMapper<BallBingoConfig> {


}
