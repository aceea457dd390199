package com.evredor.nft.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.evredor.nft.bean.dao.BallLoggerHandsup;

import org.apache.ibatis.annotations.Mapper;

/**
 * (BallLoggerHandsup)表数据库访问层
 *
 */
@Mapper
public interface BallLoggerHandsupMapper extends BaseMapper<BallLoggerHandsup> {


}
