package com.evredor.nft.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.evredor.nft.bean.dao.BallPlayerSafe;

import org.apache.ibatis.annotations.Mapper;

/**
 * (BallPlayerSafe)表数据库访问层
 *
 */
@Mapper
public interface BallPlayerSafeMapper extends BaseMapper<BallPlayerSafe> {


}
