/*
 * Holds one row of the ball_player_report table: a player id, a day stamp and the recharge,
 * withdrawal, bet, bingo and rebate amounts, mapped by MyBatis-Plus through @TableName. tableName
 * and time are marked exist = false, so they exist only in memory, yet they still count in equals,
 * hashCode and toString. No field has an initializer, so every value is null until a setter, the
 * all-arguments constructor or the nested builder fills it. The builder collects values, and
 * build() hands all ten to the all-arguments constructor; getDate is the only derived getter.
 */
package com.evredor.nft.bean.dao;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.evredor.nft.utils.TimeUtil;

import java.io.Serializable;

/**
 * Binds the class to the ball_player_report table; every field without exist = false is treated as
 * a column.
 */
@TableName(value = "ball_player_report")
public class BallPlayerReport extends BaseDAO implements Serializable {

    /**
     * None of the stored fields has a default, so a no-arg object starts with all of them null,
     * including the amounts.
     */
    private Integer version;
    private Long playerId;
    private Long ymdStamp;
    private Long recharge;
    private Long withdrawal;
    private Long bet;
    private Long bingo;
    /**
     * The only amount here that the group report lacks; it is compared, hashed and printed like
     * the others.
     */
    private Long rebate;

    /**
     * Kept out of generated SQL by exist = false, but still part of equality, so the same row
     * under a different tableName compares unequal.
     */
    @TableField(exist = false)
    private String tableName;
    /**
     * Also excluded from SQL, and also included in equals, hashCode and toString.
     */
    @TableField(exist = false)
    private Integer time;

    /**
     * Computed on each call by passing ymdStamp to TimeUtil.longToStringYmd; since ymdStamp has no
     * default, it is null here unless it was set.
     */
    public String getDate() {
        return TimeUtil.longToStringYmd(ymdStamp);
    }

    /**
     * The only public route to a builder, because the builder's constructor is package-private.
     */
    public static BallPlayerReportBuilder builder() {
        return new BallPlayerReportBuilder();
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

    public Long getRebate() {
        return this.rebate;
    }

    public String getTableName() {
        return this.tableName;
    }

    public Integer getTime() {
        return this.time;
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

    public void setRebate(final Long rebate) {
        this.rebate = rebate;
    }

    public void setTableName(final String tableName) {
        this.tableName = tableName;
    }

    public void setTime(final Integer time) {
        this.time = time;
    }

    /**
     * Checks the ten fields declared here in declaration order and stops at the first mismatch;
     * super.equals is not called.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof BallPlayerReport)) {
            return false;
        }
        final BallPlayerReport other = (BallPlayerReport) o;
        // Lets the other object veto the match too, so equality stays symmetric when subclasses
        // override canEqual.
        if (!other.canEqual(this)) {
            return false;
        }
        final Object this$version = this.getVersion();
        final Object other$version = other.getVersion();
        // Two nulls or two equal values break out of the block to the next field, and any other
        // pairing falls through to return false.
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
        final Object this$rebate = this.getRebate();
        final Object other$rebate = other.getRebate();
        checkRebate:
        {
            if (this$rebate == null) {
                if (other$rebate == null) {
                    break checkRebate;
                }
            } else if (this$rebate.equals(other$rebate)) {
                break checkRebate;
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
        // As the last field, time decides the result directly, with no label.
        if (this$time == null) {
            if (other$time == null) {
                return true;
            }
        } else if (this$time.equals(other$time)) {
            return true;
        }
        return false;
    }

    /**
     * Overrides the parent's hook so equals accepts only objects of this type or its subclasses.
     */
    @Override
    protected boolean canEqual(final Object other) {
        return other instanceof BallPlayerReport;
    }

    /**
     * Same scheme as equals, field for field: result * 59 plus each hash, with 43 for null. For
     * example, with every field null, the first step gives 1*59+43 = 102; int overflow wraps.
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
        final Object $rebate = this.getRebate();
        result = result * 59 + (($rebate == null) ? 43 : $rebate.hashCode());
        final Object $tableName = this.getTableName();
        result = result * 59 + (($tableName == null) ? 43 : $tableName.hashCode());
        final Object $time = this.getTime();
        result = result * 59 + (($time == null) ? 43 : $time.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Prints the ten stored fields through their getters; the derived value from getDate is
        // left out.
        return "BallPlayerReport(version=" + this.getVersion() + ", playerId=" + this.getPlayerId() + ", ymdStamp=" + this.getYmdStamp() + ", recharge=" + this.getRecharge() + ", withdrawal=" + this.getWithdrawal() + ", bet=" + this.getBet() + ", bingo=" + this.getBingo() + ", rebate=" + this.getRebate() + ", tableName=" + this.getTableName() + ", time=" + this.getTime() + ")";
    }

    /**
     * With no initializers in the class, this leaves every field null.
     */
    public BallPlayerReport() {}

    /**
     * Copies each argument as given, nulls included; the builder relies on this order of
     * parameters.
     */
    public BallPlayerReport(final Integer version, final Long playerId, final Long ymdStamp, final Long recharge, final Long withdrawal, final Long bet, final Long bingo, final Long rebate, final String tableName, final Integer time) {
        this.version = version;
        this.playerId = playerId;
        this.ymdStamp = ymdStamp;
        this.recharge = recharge;
        this.withdrawal = withdrawal;
        this.bet = bet;
        this.bingo = bingo;
        this.rebate = rebate;
        this.tableName = tableName;
        this.time = time;
    }

    /**
     * Holds values in its own null-initialized fields until build() passes them, in constructor
     * order, to the all-arguments constructor.
     */
    public static class BallPlayerReportBuilder {
        private Integer version;
        private Long playerId;
        private Long ymdStamp;
        private Long recharge;
        private Long withdrawal;
        private Long bet;
        private Long bingo;
        private Long rebate;
        private String tableName;
        private Integer time;

        /**
         * Package-private, so outside callers go through BallPlayerReport.builder().
         */
        BallPlayerReportBuilder() {
        }

        /**
         * Each setter stores its value and returns this builder for chaining; a repeated call
         * overwrites the earlier value.
         */
        public BallPlayerReportBuilder version(final Integer version) {
            this.version = version;
            return this;
        }

        public BallPlayerReportBuilder playerId(final Long playerId) {
            this.playerId = playerId;
            return this;
        }

        public BallPlayerReportBuilder ymdStamp(final Long ymdStamp) {
            this.ymdStamp = ymdStamp;
            return this;
        }

        public BallPlayerReportBuilder recharge(final Long recharge) {
            this.recharge = recharge;
            return this;
        }

        public BallPlayerReportBuilder withdrawal(final Long withdrawal) {
            this.withdrawal = withdrawal;
            return this;
        }

        public BallPlayerReportBuilder bet(final Long bet) {
            this.bet = bet;
            return this;
        }

        public BallPlayerReportBuilder bingo(final Long bingo) {
            this.bingo = bingo;
            return this;
        }

        public BallPlayerReportBuilder rebate(final Long rebate) {
            this.rebate = rebate;
            return this;
        }

        public BallPlayerReportBuilder tableName(final String tableName) {
            this.tableName = tableName;
            return this;
        }

        public BallPlayerReportBuilder time(final Integer time) {
            this.time = time;
            return this;
        }

        /**
         * Returns a new report on each call; the builder keeps its values and can be reused
         * afterward.
         */
        public BallPlayerReport build() {
            return new BallPlayerReport(this.version, this.playerId, this.ymdStamp, this.recharge, this.withdrawal, this.bet, this.bingo, this.rebate, this.tableName, this.time);
        }

        @Override
        public String toString() {
            // Prints the builder's raw fields directly rather than through getters.
            return "BallPlayerReport.BallPlayerReportBuilder(version=" + this.version + ", playerId=" + this.playerId + ", ymdStamp=" + this.ymdStamp + ", recharge=" + this.recharge + ", withdrawal=" + this.withdrawal + ", bet=" + this.bet + ", bingo=" + this.bingo + ", rebate=" + this.rebate + ", tableName=" + this.tableName + ", time=" + this.time + ")";
        }
    }
}
