package com.evredor.nft.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.evredor.nft.bean.dao.NftCurrencyDic;

import org.apache.ibatis.annotations.Mapper;

/**
 * (NftCurrencyDic)表数据库访问层
 *
 */
@Mapper
public interface NftCurrencyDicMapper extends BaseMapper<NftCurrencyDic> {


}
