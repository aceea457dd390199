package com.evredor.nft.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.evredor.nft.bean.dao.NftPlanPlayer;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Update;

/**
 * (NftPlanPlayer)表数据库访问层
 *
 */
@Mapper
public interface NftPlanPlayerMapper extends BaseMapper<NftPlanPlayer> {

    /**
     * Sets the activation days of the player's running orders (status 0).
     */
    @Update("UPDATE nft_plan_player SET actived_days = #{days} WHERE player_id = #{playerId} AND status = 0")
    int updateActivedDay(@Param("playerId") Long playerId, @Param("days") Integer days);
}
