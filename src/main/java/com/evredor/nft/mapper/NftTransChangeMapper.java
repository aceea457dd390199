package com.evredor.nft.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.evredor.nft.bean.dao.NftTransChange;

import org.apache.ibatis.annotations.Mapper;

/**
 * (NftTransChange)表数据库访问层
 *
 */
@Mapper
public interface NftTransChangeMapper extends BaseMapper<NftTransChange> {


}
