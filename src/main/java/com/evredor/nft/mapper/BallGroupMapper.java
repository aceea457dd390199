package com.evredor.nft.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.evredor.nft.bean.dao.BallGroup;

import org.apache.ibatis.annotations.Mapper;

/**
 * (BallGroup)表数据库访问层
 *
 */
@Mapper
public interface BallGroupMapper extends BaseMapper<BallGroup> {


}
