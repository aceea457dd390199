package com.evredor.nft.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.evredor.nft.bean.dao.NftTrans;

import org.apache.ibatis.annotations.Mapper;

/**
 * (NftTrans)表数据库访问层
 *
 */
@Mapper
public interface NftTransMapper extends BaseMapper<NftTrans> {


}
