package com.evredor.nft.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.evredor.nft.bean.dao.BallTimezone;

import org.apache.ibatis.annotations.Mapper;

/**
 * (BallTimezone)表数据库访问层
 *
 */
@Mapper
public interface BallTimezoneMapper extends BaseMapper<BallTimezone> {


}
