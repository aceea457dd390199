/*
 * Maps one row of the ball_group_conf table through MyBatis-Plus, with Lombok generating
 * accessors, equals/hashCode, a builder and both constructors; every field but id and groupDay
 * comes as a plain and a "2"-suffixed pair.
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

@TableName("ball_group_conf")
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class BallGroupConf implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * IdType.AUTO leaves the key to database auto-increment, so id stays null until inserted.
     */
    @TableId(value = "id", type = IdType.AUTO)
    private Long id;

    private String config1;

    private String config2;

    private Integer bets;

    private Integer betsMoney;

    private Integer bets2;

    private Integer betsMoney2;

    private Integer balance;

    private Integer balance2;

    private Integer recharge;

    private Integer recharge2;

    private Integer groupDay;

}
