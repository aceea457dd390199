package com.evredor.nft.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.evredor.nft.bean.dao.NftBingoPlayer;

import org.apache.ibatis.annotations.Mapper;

/**
 * (NftBingoPlayer)表数据库访问层
 *
 */
@Mapper
public interface NftBingoPlayerMapper extends BaseMapper<NftBingoPlayer> {


}
