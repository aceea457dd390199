/*
 * Maps a row of the nft_invite_code table through MyBatis-Plus, with Lombok generating accessors,
 * a builder and both constructors.
 */
package com.evredor.nft.bean.dao;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@AllArgsConstructor
@TableName("nft_invite_code")
@Data
@Builder
public class NftInviteCode extends BaseDAO {

    private static final long serialVersionUID = 1L;

    private String inviteCode;

    private Long timeOut;

    private Integer status;

    private Long playerId;

    private String playerName;

    private Long planId;

    private Long adminId;

    private String adminName;

    /**
     * Not a column, so MyBatis-Plus leaves it out of reads and writes; counts and effectiveTime
     * likewise exist only in memory.
     */
    @TableField(exist = false)
    private Integer nums;

    @TableField(exist = false)
    private Integer counts;
    /**
     * effective time
     * */
    @TableField(exist = false)
    private Integer effectiveTime;
}
