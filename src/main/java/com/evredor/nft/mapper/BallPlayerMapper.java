package com.evredor.nft.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.evredor.nft.bean.dao.BallPlayer;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Update;

/**
 * (BallPlayer)表数据库访问层. Id lists are comma lists such as "5,8,12", matched with FIND_IN_SET.
 */
@Mapper
public interface BallPlayerMapper extends BaseMapper<BallPlayer> {

    /**
     * Adds quantity to the team size of every player in treeIds.
     */
    @Update("UPDATE ball_player SET group_size = group_size + #{quantity} WHERE FIND_IN_SET(id, #{treeIds}) > 0")
    int updateTreeGroupNum(@Param("treeIds") String treeIds, @Param("quantity") int quantity);

    /**
     * Adds quantity to the three-level team size of every player in treeIds.
     */
    @Update("UPDATE ball_player SET group_size3 = group_size3 + #{quantity} WHERE FIND_IN_SET(id, #{treeIds}) > 0")
    int updateTreeGroupNum3(@Param("treeIds") String treeIds, @Param("quantity") int quantity);

    /**
     * Counts one more direct subordinate of playerId in both of its team sizes.
     */
    @Update("UPDATE ball_player SET group_size = group_size + 1, group_size3 = group_size3 + 1 WHERE id = #{playerId}")
    int updateGroupCount(@Param("playerId") long playerId);

    /**
     * Adds stepCount to the three-level team size of every player in treeIds.
     */
    @Update("UPDATE ball_player SET group_size3 = group_size3 + #{stepCount} WHERE FIND_IN_SET(id, #{treeIds}) > 0")
    int editMultGroupNumStep(@Param("treeIds") String treeIds, @Param("stepCount") int stepCount);

    /**
     * Moves the tree under top proxy fromId to top proxy toId: the leading "_fromId_" of each
     * super_tree (skipLength - 1 characters) becomes "_toId_", and the top name becomes toUsername.
     */
    @Update("UPDATE ball_player SET super_tree = CONCAT('_', #{toId}, '_', SUBSTRING(super_tree, #{skipLength})),"
            + " top_username = #{toUsername} WHERE super_tree LIKE CONCAT('\\_', #{fromId}, '\\_%')")
    int updateProxy1(@Param("toId") Long toId, @Param("skipLength") int skipLength,
                     @Param("toUsername") String toUsername, @Param("fromId") Long fromId);

    /**
     * Gives the direct subordinates of fromId the superior toId.
     */
    @Update("UPDATE ball_player SET superior_id = #{toId}, superior_name = #{toUsername} WHERE superior_id = #{fromId}")
    int updateProxy2(@Param("toUsername") String toUsername, @Param("toId") Long toId, @Param("fromId") Long fromId);
}
