/*
 * Maps a row of table nft_game via MyBatis-Plus and, unlike the other entities, declares its own
 * key instead of extending a base class.
 */
package com.evredor.nft.bean.dao;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

@TableName("nft_game")
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class NftGame implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * IdType.INPUT means MyBatis-Plus does not generate the key, so id must be set before insert.
     */
    @TableId(value = "id", type = IdType.INPUT)
    private Long id;
    private String main;
    private String mainImg;

    private String guest;
    private String guestImg;
    private Long startTime;
    private Long endTime;
    private String scorea;
    private String scoreb;
    private String t1Id;
    private String t2Id;
    private Integer status;
}
