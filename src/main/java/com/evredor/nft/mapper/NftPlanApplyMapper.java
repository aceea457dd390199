package com.evredor.nft.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.evredor.nft.bean.dao.NftPlanApply;

import org.apache.ibatis.annotations.Mapper;

/**
 * (NftPlanApply)表数据库访问层
 *
 */
@Mapper
public interface NftPlanApplyMapper extends BaseMapper<NftPlanApply> {


}
