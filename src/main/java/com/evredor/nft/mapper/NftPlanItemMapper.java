package com.evredor.nft.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.evredor.nft.bean.dao.NftPlanItem;

import org.apache.ibatis.annotations.Mapper;

/**
 * (NftPlanItem)表数据库访问层
 *
 */
@Mapper
public interface NftPlanItemMapper extends BaseMapper<NftPlanItem> {


}
