package com.evredor.nft.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.evredor.nft.bean.dao.BallLoggerSms;

import org.apache.ibatis.annotations.Mapper;

/**
 * (BallLoggerSms)表数据库访问层
 *
 */
@Mapper
public interface BallLoggerSmsMapper extends BaseMapper<BallLoggerSms> {


}
