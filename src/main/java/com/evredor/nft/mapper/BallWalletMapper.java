package com.evredor.nft.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.evredor.nft.bean.dao.BallWallet;

import org.apache.ibatis.annotations.Mapper;

/**
 * (BallWallet)表数据库访问层
 *
 */
@Mapper
public interface BallWalletMapper extends BaseMapper<BallWallet> {


}
