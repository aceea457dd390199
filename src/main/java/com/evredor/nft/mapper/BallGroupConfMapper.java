package com.evredor.nft.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.evredor.nft.bean.dao.BallGroupConf;

import org.apache.ibatis.annotations.Mapper;

/**
 * (BallGroupConf)表数据库访问层
 *
 */
@Mapper
public interface BallGroupConfMapper extends BaseMapper<BallGroupConf> {


}
