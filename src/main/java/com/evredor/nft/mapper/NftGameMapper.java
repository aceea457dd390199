package com.evredor.nft.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.evredor.nft.bean.dao.NftGame;

import org.apache.ibatis.annotations.Mapper;

/**
 * (NftGame)表数据库访问层
 *
 */
@Mapper
public interface NftGameMapper extends BaseMapper<NftGame> {


}
