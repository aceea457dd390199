package com.evredor.nft.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.evredor.nft.bean.dao.NftPlayerCurrency;

import org.apache.ibatis.annotations.Mapper;

/**
 * (NftPlayerCurrency)表数据库访问层
 *
 */
@Mapper
public interface NftPlayerCurrencyMapper extends BaseMapper<NftPlayerCurrency> {


}
