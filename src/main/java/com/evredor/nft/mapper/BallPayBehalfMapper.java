package com.evredor.nft.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.evredor.nft.bean.dao.BallPayBehalf;

import org.apache.ibatis.annotations.Mapper;

/**
 * (BallPayBehalf)表数据库访问层
 *
 */
@Mapper
public interface BallPayBehalfMapper extends BaseMapper<BallPayBehalf> {


}
