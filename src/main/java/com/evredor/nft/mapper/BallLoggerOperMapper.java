package com.evredor.nft.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.evredor.nft.bean.dao.BallLoggerOper;

import org.apache.ibatis.annotations.Mapper;

/**
 * (BallLoggerOper)表数据库访问层
 *
 */
@Mapper
public interface BallLoggerOperMapper extends BaseMapper<BallLoggerOper> {


}
