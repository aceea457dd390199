package com.evredor.nft.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.evredor.nft.bean.dao.BallBalanceChange;

import org.apache.ibatis.annotations.Mapper;

/**
 * (BallBalanceChange)表数据库访问层
 *
 */
@Mapper
public interface BallBalanceChangeMapper extends BaseMapper<BallBalanceChange> {


}
