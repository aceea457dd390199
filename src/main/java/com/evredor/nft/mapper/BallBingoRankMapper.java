package com.evredor.nft.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.evredor.nft.bean.dao.BallBingoRank;

import org.apache.ibatis.annotations.Mapper;

/**
 * (BallBingoRank)表数据库访问层
 *
 */
@Mapper
public interface BallBingoRankMapper extends BaseMapper<BallBingoRank> {


}
