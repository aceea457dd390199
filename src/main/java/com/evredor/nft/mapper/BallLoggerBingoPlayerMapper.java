package com.evredor.nft.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.evredor.nft.bean.dao.BallLoggerBingoPlayer;

import org.apache.ibatis.annotations.Mapper;

/**
 * (BallLoggerBingoPlayer)表数据库访问层
 *
 */
@Mapper
public interface BallLoggerBingoPlayerMapper extends BaseMapper<BallLoggerBingoPlayer> {


}
