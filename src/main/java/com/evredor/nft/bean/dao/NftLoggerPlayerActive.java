/*
 * Maps a row of the nft_logger_player_active table through MyBatis-Plus, with Lombok generating
 * accessors, a builder and constructors.
 */
package com.evredor.nft.bean.dao;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@TableName("nft_logger_player_active")
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class NftLoggerPlayerActive {
    /**
     * The database assigns this key on insert, and MyBatis-Plus writes it back into the object.
     */
    @TableId(value = "id", type = IdType.AUTO)
    private Long id;
    private Long playerId;
    private String playerName;
    private Long activeTime;
    private Long activeTimeFinish;
    private String superTree;
    private Integer step;
    /**
     * Not a column, so mapped queries never fill or store it.
     */
    @TableField(exist = false)
    private String begin;
}
