package com.evredor.nft.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.evredor.nft.bean.dao.NftFireBack;

import java.util.List;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * (NftFireBack)表数据库访问层
 *
 */
@Mapper
public interface NftFireBackMapper extends BaseMapper<NftFireBack> {

    /**
     * Inserts all records in one statement; returns the rows inserted.
     */
    @Insert({"<script>",
            "INSERT INTO nft_fire_back (created_at, player_id, player_name, step, account_type, top_username,",
            " parent_username, super_tree, type, money, status, min, max, ymd, start_ymd) VALUES",
            "<foreach collection='list' item='item' separator=','>",
            "(#{item.createdAt}, #{item.playerId}, #{item.playerName}, #{item.step}, #{item.accountType},",
            " #{item.topUsername}, #{item.parentUsername}, #{item.superTree}, #{item.type}, #{item.money},",
            " #{item.status}, #{item.min}, #{item.max}, #{item.ymd}, #{item.startYmd})",
            "</foreach>",
            "</script>"})
    int insertMult(@Param("list") List<NftFireBack> list);
}
