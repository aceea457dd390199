/*
 * Maps one row of ball_bingo_rank, a player's name and score, with Lombok generating accessors,
 * equals, hashCode, toString, a builder and both constructors.
 */
package com.evredor.nft.bean.dao;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.baomidou.mybatisplus.annotation.Version;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/**
 * Jackson skips unknown JSON properties and omits null fields; MyBatis-Plus takes id from database
 * auto-increment and treats version as the optimistic-lock counter.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("ball_bingo_rank")
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BallBingoRank implements Serializable {

    /**
     * 主键ID
     */
    @TableId(value = "id", type = IdType.AUTO)
    private Long id;
    /**
     * 乐观锁
     */
    @Version
    private Long version;
    /**
     * 玩家名
     */
    private String playerName;

    // 积分
    private Long score;

    private Integer utype;
}
