package com.evredor.nft.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.evredor.nft.bean.dao.BallAdmin;

import org.apache.ibatis.annotations.Mapper;

/**
 * (BallAdmin)表数据库访问层
 *
 */
@Mapper
public interface BallAdminMapper extends BaseMapper<BallAdmin> {


}
