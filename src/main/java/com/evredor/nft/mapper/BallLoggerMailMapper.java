package com.evredor.nft.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.evredor.nft.bean.dao.BallLoggerMail;

import org.apache.ibatis.annotations.Mapper;

/**
 * (BallLoggerMail)表数据库访问层
 *
 */
@Mapper
public interface BallLoggerMailMapper extends BaseMapper<BallLoggerMail> {


}
