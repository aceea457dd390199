package com.evredor.nft.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.evredor.nft.bean.dao.NftYeb;

import org.apache.ibatis.annotations.Mapper;

/**
 * (NftYeb)表数据库访问层
 *
 */
@Mapper
public interface NftYebMapper extends BaseMapper<NftYeb> {


}
