package com.evredor.nft.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.evredor.nft.bean.dao.BallLoggerCalendar;

import org.apache.ibatis.annotations.Mapper;

/**
 * (BallLoggerCalendar)表数据库访问层
 *
 */
@Mapper
public interface BallLoggerCalendarMapper extends BaseMapper<BallLoggerCalendar> {


}
