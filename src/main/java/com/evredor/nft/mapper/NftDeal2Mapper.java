package com.evredor.nft.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.evredor.nft.bean.dao.NftDeal2;

import org.apache.ibatis.annotations.Mapper;

/**
 * (NftDeal2)表数据库访问层
 *
 */
@Mapper
public interface NftDeal2Mapper extends BaseMapper<NftDeal2> {


}
