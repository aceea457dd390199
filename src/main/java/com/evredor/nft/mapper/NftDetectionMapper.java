package com.evredor.nft.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.evredor.nft.bean.dao.NftDetection;

import org.apache.ibatis.annotations.Mapper;

/**
 * (NftDetection)表数据库访问层
 *
 */
@Mapper
public interface NftDetectionMapper extends BaseMapper<NftDetection> {


}
