package com.evredor.nft.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.evredor.nft.bean.dao.BallCommissionStrategy;

import org.apache.ibatis.annotations.Mapper;

/**
 * (BallCommissionStrategy)表数据库访问层
 *
 */
@Mapper
public interface BallCommissionStrategyMapper extends BaseMapper<BallCommissionStrategy> {


}
