/*
 * Models a ball_player row: login data, the player's place in the referral tree (superior, top
 * agent, super tree and its depth), status flags, balance and counters. When MyBatis-Plus
 * optimistic locking is active, a stale copy fails its update instead of overwriting a newer
 * balance. bcount, accumulativeBet and betDays are not columns: they gather statistics in memory
 * and start at 0, 0 and an empty set when built through the builder. getTreeCount counts the ids
 * in a super tree, the same measure vipRank holds.
 */
package com.evredor.nft.bean.dao;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.baomidou.mybatisplus.annotation.Version;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.apache.commons.lang3.StringUtils;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * 玩家
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("ball_player")
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BallPlayer extends BaseDAO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 乐观锁
     */
    @Version
    private Long version;

    /**
     * 展示用的数字id
     */
    private Long userId;

    private String username;

    private String password;

    /**
     * 支付密码
     */
    private String payPassword;

    private String email;

    private String phone;

    /**
     * 手机区号
     */
    private String areaCode;

    /**
     * 邀请码
     */
    private String invitationCode;

    /**
     * 上级id, -1 为无
     */
    private Long superiorId;

    /**
     * 上级用户名
     */
    private String superiorName;

    /**
     * 总代用户名
     */
    private String topUsername;

    /**
     * 上级链, 如 _5_8_
     */
    private String superTree;

    /**
     * 层级, 上级链中的id数
     */
    private Integer vipRank;

    private Integer vipLevel;

    /**
     * 账号类型, 2 正式
     */
    private Integer accountType;

    /**
     * 1 正常 2 禁用
     */
    private Integer status;

    private Integer statusOnline;

    /**
     * 1 为代理
     */
    private Integer proxyPlayer;

    /**
     * 余额
     */
    private Long balance;

    /**
     * 投资冻结金额
     */
    private Long frozenBet;

    /**
     * 累计充值
     */
    private Long cumulativeTopUp;

    /**
     * 首充金额
     */
    private Long firstTopUp;

    /**
     * 累计返佣
     */
    private Long cumulativeActivity;

    /**
     * 剩余抽奖次数
     */
    private Integer bingoCount;

    /**
     * 1 已激活
     */
    private Integer actived;

    /**
     * 最后激活时间(毫秒)
     */
    private Long lastActived;

    /**
     * 最后投资时间(毫秒)
     */
    private Long lastInvestTime;

    /**
     * 最后下单时间(毫秒)
     */
    private Long lastInvestCreate;

    /**
     * 团队人数
     */
    private Integer groupSize;

    /**
     * 三级内团队人数
     */
    private Integer groupSize3;

    private Integer gameFinishOn;

    private Integer accountMoveOn;

    /**
     * 统计用: 投资笔数
     */
    @TableField(exist = false)
    @Builder.Default
    private Integer bcount = 0;

    /**
     * 统计用: 累计投资
     */
    @TableField(exist = false)
    @Builder.Default
    private Long accumulativeBet = 0L;

    /**
     * 统计用: 投资日期
     */
    @TableField(exist = false)
    @Builder.Default
    private Set<String> betDays = new HashSet<>();

    /**
     * The number of ids in a super tree such as _5_8_ (2 here; _ and 0 give 0): the level of a player under it.
     */
    public static Integer getTreeCount(String superTree) {
        // Null, empty or blank trees have no ancestors, and returning early avoids calling split
        // on null.
        if (StringUtils.isBlank(superTree)) {
            return 0;
        }
        int count = 0;
        // Splitting on _ turns _5_8_ into "", 5 and 8: the leading separator gives an empty item,
        // and trailing empty items are dropped.
        for (String item : superTree.split("_")) {
            // Skips the empty pieces and 0, which is treated as no ancestor; so _0_5_ gives "", 0
            // and 5 and counts 1.
            if (!StringUtils.isBlank(item) && !"0".equals(item)) {
                count++;
            }
        }
        return count;
    }
}
