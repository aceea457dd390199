package com.evredor.nft.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.evredor.nft.bean.dao.BallLoggerTeam;

import org.apache.ibatis.annotations.Mapper;

/**
 * (BallLoggerTeam)表数据库访问层
 *
 */
@Mapper
public interface BallLoggerTeamMapper extends BaseMapper<BallLoggerTeam> {


}
