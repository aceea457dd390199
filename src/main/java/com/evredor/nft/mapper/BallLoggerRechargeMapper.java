package com.evredor.nft.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.evredor.nft.bean.dao.BallLoggerRecharge;

import org.apache.ibatis.annotations.Mapper;

/**
 * (BallLoggerRecharge)表数据库访问层
 *
 */
@Mapper
public interface BallLoggerRechargeMapper extends BaseMapper<BallLoggerRecharge> {


}
