package com.evredor.nft.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.evredor.nft.bean.dao.NftVideo;

import org.apache.ibatis.annotations.Mapper;

/**
 * (NftVideo)表数据库访问层
 *
 */
@Mapper
public interface NftVideoMapper extends BaseMapper<NftVideo> {


}
