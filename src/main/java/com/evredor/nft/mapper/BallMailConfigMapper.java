package com.evredor.nft.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.evredor.nft.bean.dao.BallMailConfig;

import org.apache.ibatis.annotations.Mapper;

/**
 * (BallMailConfig)表数据库访问层
 *
 */
@Mapper
public interface BallMailConfigMapper extends BaseMapper<BallMailConfig> {


}
