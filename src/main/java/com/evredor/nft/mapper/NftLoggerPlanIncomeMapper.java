package com.evredor.nft.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.evredor.nft.bean.dao.NftLoggerPlanIncome;

import org.apache.ibatis.annotations.Mapper;

/**
 * (NftLoggerPlanIncome)表数据库访问层
 *
 */
@Mapper
public interface NftLoggerPlanIncomeMapper extends BaseMapper<NftLoggerPlanIncome> {


}
