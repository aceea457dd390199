package com.evredor.nft.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.evredor.nft.bean.dao.NftInviteCode;

import org.apache.ibatis.annotations.Mapper;

/**
 * (NftInviteCode)表数据库访问层
 *
 */
@Mapper
public interface NftInviteCodeMapper extends BaseMapper<NftInviteCode> {


}
