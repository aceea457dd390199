package com.evredor.nft.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.evredor.nft.bean.dao.BallLoggerSafeTransfer;

import org.apache.ibatis.annotations.Mapper;

/**
 * (BallLoggerSafeTransfer)表数据库访问层
 *
 */
@Mapper
public interface BallLoggerSafeTransferMapper extends BaseMapper<BallLoggerSafeTransfer> {


}
