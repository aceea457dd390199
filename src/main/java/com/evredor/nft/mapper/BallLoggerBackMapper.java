package com.evredor.nft.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.evredor.nft.bean.dao.BallLoggerBack;

import org.apache.ibatis.annotations.Mapper;

/**
 * (BallLoggerBack)表数据库访问层
 *
 */
@Mapper
public interface BallLoggerBackMapper extends BaseMapper<BallLoggerBack> {


}
