package com.evredor.nft.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.evredor.nft.bean.dao.NftDeal;

import org.apache.ibatis.annotations.Mapper;

/**
 * (NftDeal)表数据库访问层
 *
 */
@Mapper
public interface NftDealMapper extends BaseMapper<NftDeal> {


}
