package com.evredor.nft.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.evredor.nft.bean.dao.BallBank;

import org.apache.ibatis.annotations.Mapper;

/**
 * (BallBank)表数据库访问层
 *
 */
@Mapper
public interface BallBankMapper extends BaseMapper<BallBank> {


}
