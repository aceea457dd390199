package com.evredor.nft.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.evredor.nft.bean.dao.BallLoggerLogin;

import org.apache.ibatis.annotations.Mapper;

/**
 * (BallLoggerLogin)表数据库访问层
 *
 */
@Mapper
public interface BallLoggerLoginMapper extends BaseMapper<BallLoggerLogin> {


}
