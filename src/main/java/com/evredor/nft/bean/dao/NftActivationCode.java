/*
 * Maps rows of the nft_activation_code table through MyBatis-Plus. Each row holds an invite code
 * with its timeout and status, plus the player and admin tied to it. The three fields marked exist
 * = false hold page-only values and are left out of the table mapping.
 */
package com.evredor.nft.bean.dao;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * Lombok generates the accessors, builder and both constructors. Because callSuper is false,
 * equals and hashCode ignore the fields inherited from BaseDAO.
 */
@Data
@Builder
@AllArgsConstructor
@TableName("nft_activation_code")
@EqualsAndHashCode(callSuper = false)
@NoArgsConstructor
@ToString
public class NftActivationCode extends BaseDAO {
    private static final long serialVersionUID = 1L;

    // 验证码
    private String inviteCode;

    // 一次验证码时间
    private Long timeOut;

    // 验证码状态
    private Integer status;

    // 用户id
    private Long playerId;

    // 用户名称
    private String playerName;

    // 系统发放用户ID
    private Long adminId;

    // 系统发放用户名称
    private String adminName;

    // 非数据库字段
    @TableField(exist = false)
    private Integer nums;

    // (网页) 数量
    @TableField(exist = false)
    private Integer counts;

    // 号码倒计时时间(网页)
    @TableField(exist = false)
    private String effectiveTime;

}
