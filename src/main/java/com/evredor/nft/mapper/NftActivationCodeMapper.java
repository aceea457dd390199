package com.evredor.nft.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.evredor.nft.bean.dao.NftActivationCode;

import org.apache.ibatis.annotations.Mapper;

/**
 * (NftActivationCode)表数据库访问层
 *
 */
@Mapper
public interface NftActivationCodeMapper extends BaseMapper<NftActivationCode> {


}
