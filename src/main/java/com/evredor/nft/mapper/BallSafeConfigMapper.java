package com.evredor.nft.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.evredor.nft.bean.dao.BallSafeConfig;

import org.apache.ibatis.annotations.Mapper;

/**
 * (BallSafeConfig)表数据库访问层
 *
 */
@Mapper
public interface BallSafeConfigMapper extends BaseMapper<BallSafeConfig> {


}
