package com.evredor.nft.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.evredor.nft.bean.dao.BallLoggerBindCard;

import org.apache.ibatis.annotations.Mapper;

/**
 * (BallLoggerBindCard)表数据库访问层
 *
 */
@Mapper
public interface BallLoggerBindCardMapper extends BaseMapper<BallLoggerBindCard> {


}
