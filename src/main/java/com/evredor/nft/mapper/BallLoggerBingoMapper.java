package com.evredor.nft.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.evredor.nft.bean.dao.BallLoggerBingo;

import org.apache.ibatis.annotations.Mapper;

/**
 * (BallLoggerBingo)表数据库访问层
 *
 */
@Mapper
public interface BallLoggerBingoMapper extends BaseMapper<BallLoggerBingo> {


}
