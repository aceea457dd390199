package com.evredor.nft.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.evredor.nft.bean.dao.BallWithdrawManagement;

import org.apache.ibatis.annotations.Mapper;

/**
 * (BallWithdrawManagement)表数据库访问层
 *
 */
@Mapper
public interface BallWithdrawManagementMapper extends BaseMapper<BallWithdrawManagement> {


}
