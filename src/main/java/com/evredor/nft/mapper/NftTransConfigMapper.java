package com.evredor.nft.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.evredor.nft.bean.dao.NftTransConfig;

import org.apache.ibatis.annotations.Mapper;

/**
 * (NftTransConfig)表数据库访问层
 *
 */
@Mapper
public interface NftTransConfigMapper extends BaseMapper<NftTransConfig> {


}
