/*
 * Holds one row of the ball_player_group_report table for a player and a day stamp: the recharge,
 * withdrawal, bet and bingo amounts plus a bet count, mapped by MyBatis-Plus through @TableName.
 * Three extra fields marked exist = false live only in memory and are not mapped to columns. Two
 * getters derive values on read: getDate formats the stamp through TimeUtil, and getWinLose
 * subtracts bet from bingo. Objects come either from the no-argument constructor, which keeps the
 * zero defaults, or from the nested builder, which starts every field at null and hands all twelve
 * values to the all-arguments constructor. equals, hashCode and toString all cover the same twelve
 * fields in the same order.
 */
package com.evredor.nft.bean.dao;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.evredor.nft.utils.TimeUtil;

import java.io.Serializable;

/**
 * Binds the class to the ball_player_group_report table; MyBatis-Plus treats every field without
 * exist = false as a column of that table.
 */
@TableName(value = "ball_player_group_report")
public class BallPlayerGroupReport extends BaseDAO implements Serializable {

    /**
     * Has no initializer, so it stays null until set; equals and hashCode compare it like any
     * other field.
     */
    private Integer version;
    //会员id
    private Long playerId;
    //对应日期
    private Long ymdStamp = 0L;
    //充值
    private Long recharge = 0L;
    //提现
    private Long withdrawal = 0L;
    //投注
    private Long bet = 0L;
    //派奖
    private Long bingo = 0L;
    //投注注数
    private Integer betCount = 0;
    //有效会员
    private String betPlayer;

    /**
     * Marked exist = false, so MyBatis-Plus leaves it out of generated SQL; it still counts in
     * equals, hashCode and toString, so two objects holding the same row but different tableName
     * values are not equal.
     */
    @TableField(exist = false)
    private String tableName;
    /**
     * Also kept out of SQL by exist = false; it is an Integer with no default, so it is null
     * unless set.
     */
    @TableField(exist = false)
    private Integer time;
    /**
     * Kept out of SQL like the two fields above, and likewise compared, hashed and printed with
     * the rest.
     */
    @TableField(exist = false)
    private String superTree;

    /**
     * Not backed by a field; it passes ymdStamp to TimeUtil.longToStringYmd on each call, and
     * equals, hashCode and toString ignore it.
     */
    public String getDate() {
        return TimeUtil.longToStringYmd(ymdStamp);
    }

    //盈亏 = 派奖 - 投注
    public Long getWinLose() {
        // Unboxes both Longs and subtracts; for example, bingo 1500 and bet 2000 give -500. The
        // zero defaults make this work on a no-arg object, but on a builder-made object where bet
        // or bingo was never set, unboxing null throws NullPointerException.
        return bingo - bet;
    }


    /**
     * The only public way to get a builder, because the builder's constructor is package-private.
     */
    public static BallPlayerGroupReportBuilder builder() {
        return new BallPlayerGroupReportBuilder();
    }

    public Integer getVersion() {
        return this.version;
    }

    public Long getPlayerId() {
        return this.playerId;
    }

    public Long getYmdStamp() {
        return this.ymdStamp;
    }

    public Long getRecharge() {
        return this.recharge;
    }

    public Long getWithdrawal() {
        return this.withdrawal;
    }

    public Long getBet() {
        return this.bet;
    }

    public Long getBingo() {
        return this.bingo;
    }

    public Integer getBetCount() {
        return this.betCount;
    }

    public String getBetPlayer() {
        return this.betPlayer;
    }

    public String getTableName() {
        return this.tableName;
    }

    public Integer getTime() {
        return this.time;
    }

    public String getSuperTree() {
        return this.superTree;
    }

    public void setVersion(final Integer version) {
        this.version = version;
    }

    public void setPlayerId(final Long playerId) {
        this.playerId = playerId;
    }

    public void setYmdStamp(final Long ymdStamp) {
        this.ymdStamp = ymdStamp;
    }

    public void setRecharge(final Long recharge) {
        this.recharge = recharge;
    }

    public void setWithdrawal(final Long withdrawal) {
        this.withdrawal = withdrawal;
    }

    public void setBet(final Long bet) {
        this.bet = bet;
    }

    public void setBingo(final Long bingo) {
        this.bingo = bingo;
    }

    public void setBetCount(final Integer betCount) {
        this.betCount = betCount;
    }

    public void setBetPlayer(final String betPlayer) {
        this.betPlayer = betPlayer;
    }

    public void setTableName(final String tableName) {
        this.tableName = tableName;
    }

    public void setTime(final Integer time) {
        this.time = time;
    }

    public void setSuperTree(final String superTree) {
        this.superTree = superTree;
    }

    /**
     * Compares the twelve fields declared in this class in declaration order and returns false at
     * the first mismatch; super.equals is not called.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof BallPlayerGroupReport)) {
            return false;
        }
        final BallPlayerGroupReport other = (BallPlayerGroupReport) o;
        // Asks the other object as well, so a subclass whose canEqual rejects this type is not
        // equal to it, which keeps equals symmetric.
        if (!other.canEqual(this)) {
            return false;
        }
        final Object this$version = this.getVersion();
        final Object other$version = other.getVersion();
        // Each labeled block is a null-safe check: two nulls or two equal values break out to the
        // next field, and anything else falls through to return false.
        checkVersion:
        {
            if (this$version == null) {
                if (other$version == null) {
                    break checkVersion;
                }
            } else if (this$version.equals(other$version)) {
                break checkVersion;
            }
            return false;
        }
        final Object this$playerId = this.getPlayerId();
        final Object other$playerId = other.getPlayerId();
        checkPlayerId:
        {
            if (this$playerId == null) {
                if (other$playerId == null) {
                    break checkPlayerId;
                }
            } else if (this$playerId.equals(other$playerId)) {
                break checkPlayerId;
            }
            return false;
        }
        final Object this$ymdStamp = this.getYmdStamp();
        final Object other$ymdStamp = other.getYmdStamp();
        checkYmdStamp:
        {
            if (this$ymdStamp == null) {
                if (other$ymdStamp == null) {
                    break checkYmdStamp;
                }
            } else if (this$ymdStamp.equals(other$ymdStamp)) {
                break checkYmdStamp;
            }
            return false;
        }
        final Object this$recharge = this.getRecharge();
        final Object other$recharge = other.getRecharge();
        checkRecharge:
        {
            if (this$recharge == null) {
                if (other$recharge == null) {
                    break checkRecharge;
                }
            } else if (this$recharge.equals(other$recharge)) {
                break checkRecharge;
            }
            return false;
        }
        final Object this$withdrawal = this.getWithdrawal();
        final Object other$withdrawal = other.getWithdrawal();
        checkWithdrawal:
        {
            if (this$withdrawal == null) {
                if (other$withdrawal == null) {
                    break checkWithdrawal;
                }
            } else if (this$withdrawal.equals(other$withdrawal)) {
                break checkWithdrawal;
            }
            return false;
        }
        final Object this$bet = this.getBet();
        final Object other$bet = other.getBet();
        checkBet:
        {
            if (this$bet == null) {
                if (other$bet == null) {
                    break checkBet;
                }
            } else if (this$bet.equals(other$bet)) {
                break checkBet;
            }
            return false;
        }
        final Object this$bingo = this.getBingo();
        final Object other$bingo = other.getBingo();
        checkBingo:
        {
            if (this$bingo == null) {
                if (other$bingo == null) {
                    break checkBingo;
                }
            } else if (this$bingo.equals(other$bingo)) {
                break checkBingo;
            }
            return false;
        }
        final Object this$betCount = this.getBetCount();
        final Object other$betCount = other.getBetCount();
        checkBetCount:
        {
            if (this$betCount == null) {
                if (other$betCount == null) {
                    break checkBetCount;
                }
            } else if (this$betCount.equals(other$betCount)) {
                break checkBetCount;
            }
            return false;
        }
        final Object this$betPlayer = this.getBetPlayer();
        final Object other$betPlayer = other.getBetPlayer();
        checkBetPlayer:
        {
            if (this$betPlayer == null) {
                if (other$betPlayer == null) {
                    break checkBetPlayer;
                }
            } else if (this$betPlayer.equals(other$betPlayer)) {
                break checkBetPlayer;
            }
            return false;
        }
        final Object this$tableName = this.getTableName();
        final Object other$tableName = other.getTableName();
        checkTableName:
        {
            if (this$tableName == null) {
                if (other$tableName == null) {
                    break checkTableName;
                }
            } else if (this$tableName.equals(other$tableName)) {
                break checkTableName;
            }
            return false;
        }
        final Object this$time = this.getTime();
        final Object other$time = other.getTime();
        checkTime:
        {
            if (this$time == null) {
                if (other$time == null) {
                    break checkTime;
                }
            } else if (this$time.equals(other$time)) {
                break checkTime;
            }
            return false;
        }
        final Object this$superTree = this.getSuperTree();
        final Object other$superTree = other.getSuperTree();
        // The last field needs no label, because its result is the method's answer.
        if (this$superTree == null) {
            if (other$superTree == null) {
                return true;
            }
        } else if (this$superTree.equals(other$superTree)) {
            return true;
        }
        return false;
    }

    /**
     * Overrides the parent's hook so that equals accepts only objects of this type or its
     * subclasses.
     */
    @Override
    protected boolean canEqual(final Object other) {
        return other instanceof BallPlayerGroupReport;
    }

    /**
     * Folds each field into result as result * 59 + hash, using 43 for null. For example, a null
     * version and then playerId 7 give 1*59+43 = 102 and then 102*59+7 = 6025. Int overflow wraps
     * silently, and the field set matches equals, so equal objects hash alike.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $version = this.getVersion();
        result = result * 59 + (($version == null) ? 43 : $version.hashCode());
        final Object $playerId = this.getPlayerId();
        result = result * 59 + (($playerId == null) ? 43 : $playerId.hashCode());
        final Object $ymdStamp = this.getYmdStamp();
        result = result * 59 + (($ymdStamp == null) ? 43 : $ymdStamp.hashCode());
        final Object $recharge = this.getRecharge();
        result = result * 59 + (($recharge == null) ? 43 : $recharge.hashCode());
        final Object $withdrawal = this.getWithdrawal();
        result = result * 59 + (($withdrawal == null) ? 43 : $withdrawal.hashCode());
        final Object $bet = this.getBet();
        result = result * 59 + (($bet == null) ? 43 : $bet.hashCode());
        final Object $bingo = this.getBingo();
        result = result * 59 + (($bingo == null) ? 43 : $bingo.hashCode());
        final Object $betCount = this.getBetCount();
        result = result * 59 + (($betCount == null) ? 43 : $betCount.hashCode());
        final Object $betPlayer = this.getBetPlayer();
        result = result * 59 + (($betPlayer == null) ? 43 : $betPlayer.hashCode());
        final Object $tableName = this.getTableName();
        result = result * 59 + (($tableName == null) ? 43 : $tableName.hashCode());
        final Object $time = this.getTime();
        result = result * 59 + (($time == null) ? 43 : $time.hashCode());
        final Object $superTree = this.getSuperTree();
        result = result * 59 + (($superTree == null) ? 43 : $superTree.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Prints the twelve stored fields through their getters; the derived values from getDate
        // and getWinLose are not included.
        return "BallPlayerGroupReport(version=" + this.getVersion() + ", playerId=" + this.getPlayerId() + ", ymdStamp=" + this.getYmdStamp() + ", recharge=" + this.getRecharge() + ", withdrawal=" + this.getWithdrawal() + ", bet=" + this.getBet() + ", bingo=" + this.getBingo() + ", betCount=" + this.getBetCount() + ", betPlayer=" + this.getBetPlayer() + ", tableName=" + this.getTableName() + ", time=" + this.getTime() + ", superTree=" + this.getSuperTree() + ")";
    }

    /**
     * Leaves the field initializers in effect, so the four amounts, ymdStamp and betCount start at
     * zero, while version, playerId, betPlayer and the three unmapped fields start null.
     */
    public BallPlayerGroupReport() {}

    /**
     * Assigns every argument exactly as given, nulls included, so the zero defaults from the field
     * initializers do not apply on this path.
     */
    public BallPlayerGroupReport(final Integer version, final Long playerId, final Long ymdStamp, final Long recharge, final Long withdrawal, final Long bet, final Long bingo, final Integer betCount, final String betPlayer, final String tableName, final Integer time, final String superTree) {
        this.version = version;
        this.playerId = playerId;
        this.ymdStamp = ymdStamp;
        this.recharge = recharge;
        this.withdrawal = withdrawal;
        this.bet = bet;
        this.bingo = bingo;
        this.betCount = betCount;
        this.betPlayer = betPlayer;
        this.tableName = tableName;
        this.time = time;
        this.superTree = superTree;
    }

    /**
     * Collects values in its own fields, which are null until set, and build() passes them to the
     * all-arguments constructor, so any amount left unset comes out null rather than 0.
     */
    public static class BallPlayerGroupReportBuilder {
        private Integer version;
        private Long playerId;
        private Long ymdStamp;
        private Long recharge;
        private Long withdrawal;
        private Long bet;
        private Long bingo;
        private Integer betCount;
        private String betPlayer;
        private String tableName;
        private Integer time;
        private String superTree;

        /**
         * Package-private, so code outside this package gets a builder through
         * BallPlayerGroupReport.builder().
         */
        BallPlayerGroupReportBuilder() {
        }

        /**
         * Each setter stores its value and returns the same builder so calls can chain; setting a
         * field twice keeps the last value.
         */
        public BallPlayerGroupReportBuilder version(final Integer version) {
            this.version = version;
            return this;
        }

        public BallPlayerGroupReportBuilder playerId(final Long playerId) {
            this.playerId = playerId;
            return this;
        }

        public BallPlayerGroupReportBuilder ymdStamp(final Long ymdStamp) {
            this.ymdStamp = ymdStamp;
            return this;
        }

        public BallPlayerGroupReportBuilder recharge(final Long recharge) {
            this.recharge = recharge;
            return this;
        }

        public BallPlayerGroupReportBuilder withdrawal(final Long withdrawal) {
            this.withdrawal = withdrawal;
            return this;
        }

        public BallPlayerGroupReportBuilder bet(final Long bet) {
            this.bet = bet;
            return this;
        }

        public BallPlayerGroupReportBuilder bingo(final Long bingo) {
            this.bingo = bingo;
            return this;
        }

        public BallPlayerGroupReportBuilder betCount(final Integer betCount) {
            this.betCount = betCount;
            return this;
        }

        public BallPlayerGroupReportBuilder betPlayer(final String betPlayer) {
            this.betPlayer = betPlayer;
            return this;
        }

        public BallPlayerGroupReportBuilder tableName(final String tableName) {
            this.tableName = tableName;
            return this;
        }

        public BallPlayerGroupReportBuilder time(final Integer time) {
            this.time = time;
            return this;
        }

        public BallPlayerGroupReportBuilder superTree(final String superTree) {
            this.superTree = superTree;
            return this;
        }

        /**
         * Creates a new report on each call from the current values; the builder keeps its state,
         * so it can be reused or changed without touching reports already built.
         */
        public BallPlayerGroupReport build() {
            return new BallPlayerGroupReport(this.version, this.playerId, this.ymdStamp, this.recharge, this.withdrawal, this.bet, this.bingo, this.betCount, this.betPlayer, this.tableName, this.time, this.superTree);
        }

        @Override
        public String toString() {
            // Reads the builder's raw fields directly instead of going through getters.
            return "BallPlayerGroupReport.BallPlayerGroupReportBuilder(version=" + this.version + ", playerId=" + this.playerId + ", ymdStamp=" + this.ymdStamp + ", recharge=" + this.recharge + ", withdrawal=" + this.withdrawal + ", bet=" + this.bet + ", bingo=" + this.bingo + ", betCount=" + this.betCount + ", betPlayer=" + this.betPlayer + ", tableName=" + this.tableName + ", time=" + this.time + ", superTree=" + this.superTree + ")";
        }
    }
}
