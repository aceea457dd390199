package com.evredor.nft.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.evredor.nft.bean.dao.NftCjPlayer;

import org.apache.ibatis.annotations.Mapper;

/**
 * (NftCjPlayer)表数据库访问层
 *
 */
@Mapper
public interface NftCjPlayerMapper extends BaseMapper<NftCjPlayer> {


}
