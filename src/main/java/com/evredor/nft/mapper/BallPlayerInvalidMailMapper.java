package com.evredor.nft.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.evredor.nft.bean.dao.BallPlayerInvalidMail;

import org.apache.ibatis.annotations.Mapper;

/**
 * (BallPlayerInvalidMail)表数据库访问层
 *
 */
@Mapper
public interface BallPlayerInvalidMailMapper extends BaseMapper<BallPlayerInvalidMail> {


}
