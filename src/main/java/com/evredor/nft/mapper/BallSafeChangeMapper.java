package com.evredor.nft.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.evredor.nft.bean.dao.BallSafeChange;

import org.apache.ibatis.annotations.Mapper;

/**
 * (BallSafeChange)表数据库访问层
 *
 */
@Mapper
public interface BallSafeChangeMapper extends BaseMapper<BallSafeChange> {


}
