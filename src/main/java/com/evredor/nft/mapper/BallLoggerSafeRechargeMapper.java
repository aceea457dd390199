package com.evredor.nft.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.evredor.nft.bean.dao.BallLoggerSafeRecharge;

import org.apache.ibatis.annotations.Mapper;

/**
 * (BallLoggerSafeRecharge)表数据库访问层
 *
 */
@Mapper
public interface BallLoggerSafeRechargeMapper extends BaseMapper<BallLoggerSafeRecharge> {


}
