package com.evredor.nft.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.evredor.nft.bean.dao.BallPaymentManagement;

import org.apache.ibatis.annotations.Mapper;

/**
 * (BallPaymentManagement)表数据库访问层
 *
 */
@Mapper
public interface BallPaymentManagementMapper extends BaseMapper<BallPaymentManagement> {


}
