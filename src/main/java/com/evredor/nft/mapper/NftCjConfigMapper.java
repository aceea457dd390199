package com.evredor.nft.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.evredor.nft.bean.dao.NftCjConfig;

import org.apache.ibatis.annotations.Mapper;

/**
 * (NftCjConfig)表数据库访问层
 *
 */
@Mapper
public interface NftCjConfigMapper extends BaseMapper<NftCjConfig> {


}
