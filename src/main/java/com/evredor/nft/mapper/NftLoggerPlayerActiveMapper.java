package com.evredor.nft.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.evredor.nft.bean.dao.NftLoggerPlayerActive;

import org.apache.ibatis.annotations.Mapper;

/**
 * (NftLoggerPlayerActive)表数据库访问层
 *
 */
@Mapper
public interface NftLoggerPlayerActiveMapper extends BaseMapper<NftLoggerPlayerActive> {


}
