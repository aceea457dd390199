package com.evredor.nft.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.evredor.nft.bean.dao.NftGame2;

import org.apache.ibatis.annotations.Mapper;

/**
 * (NftGame2)表数据库访问层
 *
 */
@Mapper
public interface NftGame2Mapper extends BaseMapper<NftGame2> {


}
