package com.evredor.nft.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.evredor.nft.bean.dao.BallBankCard;

import org.apache.ibatis.annotations.Mapper;

/**
 * (BallBankCard)表数据库访问层
 *
 */
@Mapper
public interface BallBankCardMapper extends BaseMapper<BallBankCard> {


}
