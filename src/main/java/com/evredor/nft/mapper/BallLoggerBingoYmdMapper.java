package com.evredor.nft.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.evredor.nft.bean.dao.BallLoggerBingoYmd;

import org.apache.ibatis.annotations.Mapper;

/**
 * (BallLoggerBingoYmd)表数据库访问层
 *
 */
@Mapper
public interface BallLoggerBingoYmdMapper extends BaseMapper<BallLoggerBingoYmd> {


}
