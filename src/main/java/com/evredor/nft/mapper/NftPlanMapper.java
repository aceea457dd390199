package com.evredor.nft.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.evredor.nft.bean.dao.NftPlan;

import org.apache.ibatis.annotations.Mapper;

/**
 * (NftPlan)表数据库访问层
 *
 */
@Mapper
public interface NftPlanMapper extends BaseMapper<NftPlan> {


}
