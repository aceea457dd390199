package com.evredor.nft.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.evredor.nft.bean.dao.BallLoggerWithdrawal;

import org.apache.ibatis.annotations.Mapper;

/**
 * (BallLoggerWithdrawal)表数据库访问层
 *
 */
@Mapper
public interface BallLoggerWithdrawalMapper extends BaseMapper<BallLoggerWithdrawal> {


}
