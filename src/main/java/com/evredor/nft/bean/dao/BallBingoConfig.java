/*
 * Holds one row of the ball_bingo_config table as a mutable MyBatis-Plus entity with sixteen boxed
 * option fields, each of which stays null until set. Instances come from the no-argument
 * constructor plus setters, from the sixteen-argument constructor, or from builder(), whose nested
 * builder collects values in its own fields and passes them to that constructor in build(). No
 * method validates or converts a value, and getters return exactly what was stored. equals,
 * hashCode and toString all read the same sixteen fields through the getters, so adding a field
 * means updating the constructor, the builder, build() and all three of these together.
 */
package com.evredor.nft.bean.dao;

import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

/**
 * Binds the entity to the ball_bingo_config table; under MyBatis-Plus's default naming, camelCase
 * fields such as oddsConfig0 map to underscore columns such as odds_config0.
 */
@TableName("ball_bingo_config")
public class BallBingoConfig  extends  BaseDAO implements Serializable {

    /**
     * Pinned to 1 so the serialization stream identifier does not change when fields are added or
     * reordered; a stream written before such a change still matches, and fields absent from it
     * deserialize as null.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 机器人模式
     */
    private Integer model;

    /**
     * 是否开启指定开奖号码模式
     */
    private Integer open;

    private Integer  showh5;

    /**
     * 开奖赔率配置1
     */
    private  String  oddsConfig0;

    /**
     * 开奖赔率配置2
     */
    private   String   oddsConfig1;

    /**
     * 代币符号
     */
    private   String  symbol;

    /**
     * 排名前多少的ai自动下注
     */
    private Integer autoMin;

    /**
     * ai自动下注送的积分
     */
    private String autoAdd;

    /**
     * 开关控制
     */
    private Integer autoOn;

    /**
     * 每日限制游戏玩法
     */
    private String dayMaxMsg;

    private Integer dayMax;
    // 充值多少  自己可以玩
    private Integer recharge;
    // 1 没充值 也可以玩
    private Integer selfon;
    // 系数
    private Integer subMax;
    // 充值多少 TA可以玩
    private Integer recharge2;
    // 1 TA没充值 也可以玩
    private Integer theyon;

    /**
     * Assigns the arguments positionally in declaration order. Eleven parameters are Integer and
     * five are String, so two same-typed values passed in the wrong order still compile and are
     * silently swapped. build() relies on this exact order, and nulls are stored as given.
     */
    public BallBingoConfig(Integer model, Integer open, Integer showh5, String oddsConfig0, String oddsConfig1, String symbol, Integer autoMin, String autoAdd, Integer autoOn, String dayMaxMsg, Integer dayMax, Integer recharge, Integer selfon, Integer subMax, Integer recharge2, Integer theyon) {
        this.model = model;
        this.open = open;
        this.showh5 = showh5;
        this.oddsConfig0 = oddsConfig0;
        this.oddsConfig1 = oddsConfig1;
        this.symbol = symbol;
        this.autoMin = autoMin;
        this.autoAdd = autoAdd;
        this.autoOn = autoOn;
        this.dayMaxMsg = dayMaxMsg;
        this.dayMax = dayMax;
        this.recharge = recharge;
        this.selfon = selfon;
        this.subMax = subMax;
        this.recharge2 = recharge2;
        this.theyon = theyon;
    }

    /**
     * Returns a new builder on every call with all sixteen values null, so any value not set
     * before build() is null in the result; because the builder's constructor is package-private,
     * code outside this package must start here.
     */
    public static BallBingoConfigBuilder builder() {
        return new BallBingoConfigBuilder();
    }
    public Integer getModel() {
        return this.model;
    }

    public Integer getOpen() {
        return this.open;
    }

    public Integer getShowh5() {
        return this.showh5;
    }

    public String getOddsConfig0() {
        return this.oddsConfig0;
    }

    public String getOddsConfig1() {
        return this.oddsConfig1;
    }

    public String getSymbol() {
        return this.symbol;
    }

    public Integer getAutoMin() {
        return this.autoMin;
    }

    public String getAutoAdd() {
        return this.autoAdd;
    }

    public Integer getAutoOn() {
        return this.autoOn;
    }

    public String getDayMaxMsg() {
        return this.dayMaxMsg;
    }

    public Integer getDayMax() {
        return this.dayMax;
    }

    public Integer getRecharge() {
        return this.recharge;
    }

    public Integer getSelfon() {
        return this.selfon;
    }

    public Integer getSubMax() {
        return this.subMax;
    }

    public Integer getRecharge2() {
        return this.recharge2;
    }

    public Integer getTheyon() {
        return this.theyon;
    }

    public void setModel(Integer model) {
        this.model = model;
    }

    public void setOpen(Integer open) {
        this.open = open;
    }

    public void setShowh5(Integer showh5) {
        this.showh5 = showh5;
    }

    public void setOddsConfig0(String oddsConfig0) {
        this.oddsConfig0 = oddsConfig0;
    }

    public void setOddsConfig1(String oddsConfig1) {
        this.oddsConfig1 = oddsConfig1;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public void setAutoMin(Integer autoMin) {
        this.autoMin = autoMin;
    }

    public void setAutoAdd(String autoAdd) {
        this.autoAdd = autoAdd;
    }

    public void setAutoOn(Integer autoOn) {
        this.autoOn = autoOn;
    }

    public void setDayMaxMsg(String dayMaxMsg) {
        this.dayMaxMsg = dayMaxMsg;
    }

    public void setDayMax(Integer dayMax) {
        this.dayMax = dayMax;
    }

    public void setRecharge(Integer recharge) {
        this.recharge = recharge;
    }

    public void setSelfon(Integer selfon) {
        this.selfon = selfon;
    }

    public void setSubMax(Integer subMax) {
        this.subMax = subMax;
    }

    public void setRecharge2(Integer recharge2) {
        this.recharge2 = recharge2;
    }

    public void setTheyon(Integer theyon) {
        this.theyon = theyon;
    }

    /**
     * Two configs are equal when all sixteen declared fields match, compared null-safely through
     * the getters. super.equals is not called, so any state inherited from BaseDAO plays no part.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        // instanceof is false for null, so a null argument returns false here without a separate
        // check.
        if (!(o instanceof BallBingoConfig)) return false;
        final BallBingoConfig other = (BallBingoConfig) o;
        // Asking the other object whether it accepts this type keeps equality symmetric if a
        // subclass overrides canEqual to reject plain BallBingoConfig instances.
        if (!other.canEqual((Object) this)) return false;
        final Object this$model = this.getModel();
        final Object other$model = other.getModel();
        // Pattern repeated for every field: when this side is null the outcome depends only on
        // whether the other side is also null; otherwise the field's own equals decides, so
        // Integer 1 against Integer 1 passes and null against 1 fails.
        if (this$model == null ? other$model != null : !this$model.equals(other$model)) return false;
        final Object this$open = this.getOpen();
        final Object other$open = other.getOpen();
        if (this$open == null ? other$open != null : !this$open.equals(other$open)) return false;
        final Object this$showh5 = this.getShowh5();
        final Object other$showh5 = other.getShowh5();
        if (this$showh5 == null ? other$showh5 != null : !this$showh5.equals(other$showh5)) return false;
        final Object this$oddsConfig0 = this.getOddsConfig0();
        final Object other$oddsConfig0 = other.getOddsConfig0();
        if (this$oddsConfig0 == null ? other$oddsConfig0 != null : !this$oddsConfig0.equals(other$oddsConfig0))
            return false;
        final Object this$oddsConfig1 = this.getOddsConfig1();
        final Object other$oddsConfig1 = other.getOddsConfig1();
        if (this$oddsConfig1 == null ? other$oddsConfig1 != null : !this$oddsConfig1.equals(other$oddsConfig1))
            return false;
        final Object this$symbol = this.getSymbol();
        final Object other$symbol = other.getSymbol();
        if (this$symbol == null ? other$symbol != null : !this$symbol.equals(other$symbol)) return false;
        final Object this$autoMin = this.getAutoMin();
        final Object other$autoMin = other.getAutoMin();
        if (this$autoMin == null ? other$autoMin != null : !this$autoMin.equals(other$autoMin)) return false;
        final Object this$autoAdd = this.getAutoAdd();
        final Object other$autoAdd = other.getAutoAdd();
        if (this$autoAdd == null ? other$autoAdd != null : !this$autoAdd.equals(other$autoAdd)) return false;
        final Object this$autoOn = this.getAutoOn();
        final Object other$autoOn = other.getAutoOn();
        if (this$autoOn == null ? other$autoOn != null : !this$autoOn.equals(other$autoOn)) return false;
        final Object this$dayMaxMsg = this.getDayMaxMsg();
        final Object other$dayMaxMsg = other.getDayMaxMsg();
        if (this$dayMaxMsg == null ? other$dayMaxMsg != null : !this$dayMaxMsg.equals(other$dayMaxMsg)) return false;
        final Object this$dayMax = this.getDayMax();
        final Object other$dayMax = other.getDayMax();
        if (this$dayMax == null ? other$dayMax != null : !this$dayMax.equals(other$dayMax)) return false;
        final Object this$recharge = this.getRecharge();
        final Object other$recharge = other.getRecharge();
        if (this$recharge == null ? other$recharge != null : !this$recharge.equals(other$recharge)) return false;
        final Object this$selfon = this.getSelfon();
        final Object other$selfon = other.getSelfon();
        if (this$selfon == null ? other$selfon != null : !this$selfon.equals(other$selfon)) return false;
        final Object this$subMax = this.getSubMax();
        final Object other$subMax = other.getSubMax();
        if (this$subMax == null ? other$subMax != null : !this$subMax.equals(other$subMax)) return false;
        final Object this$recharge2 = this.getRecharge2();
        final Object other$recharge2 = other.getRecharge2();
        if (this$recharge2 == null ? other$recharge2 != null : !this$recharge2.equals(other$recharge2)) return false;
        final Object this$theyon = this.getTheyon();
        final Object other$theyon = other.getTheyon();
        if (this$theyon == null ? other$theyon != null : !this$theyon.equals(other$theyon)) return false;
        // Reached only when all sixteen comparisons matched.
        return true;
    }

    /**
     * Subclasses that add state should override this to accept only their own type, which equals
     * then checks from the other side.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof BallBingoConfig;
    }

    @Override
    public int hashCode() {
        // Each field is folded in as result*59 plus its hash, using 43 when the field is null, so
        // equal objects always give equal hashes. With model and open both null, the value is
        // 1*59+43 = 102 after model and 102*59+43 = 6061 after open; later steps overflow int and
        // wrap, which a hash tolerates. Because setters change these fields, an instance must not
        // be modified while it is a key in a hash-based collection, or lookups will miss it.
        final int PRIME = 59;
        int result = 1;
        final Object $model = this.getModel();
        result = result * PRIME + ($model == null ? 43 : $model.hashCode());
        final Object $open = this.getOpen();
        result = result * PRIME + ($open == null ? 43 : $open.hashCode());
        final Object $showh5 = this.getShowh5();
        result = result * PRIME + ($showh5 == null ? 43 : $showh5.hashCode());
        final Object $oddsConfig0 = this.getOddsConfig0();
        result = result * PRIME + ($oddsConfig0 == null ? 43 : $oddsConfig0.hashCode());
        final Object $oddsConfig1 = this.getOddsConfig1();
        result = result * PRIME + ($oddsConfig1 == null ? 43 : $oddsConfig1.hashCode());
        final Object $symbol = this.getSymbol();
        result = result * PRIME + ($symbol == null ? 43 : $symbol.hashCode());
        final Object $autoMin = this.getAutoMin();
        result = result * PRIME + ($autoMin == null ? 43 : $autoMin.hashCode());
        final Object $autoAdd = this.getAutoAdd();
        result = result * PRIME + ($autoAdd == null ? 43 : $autoAdd.hashCode());
        final Object $autoOn = this.getAutoOn();
        result = result * PRIME + ($autoOn == null ? 43 : $autoOn.hashCode());
        final Object $dayMaxMsg = this.getDayMaxMsg();
        result = result * PRIME + ($dayMaxMsg == null ? 43 : $dayMaxMsg.hashCode());
        final Object $dayMax = this.getDayMax();
        result = result * PRIME + ($dayMax == null ? 43 : $dayMax.hashCode());
        final Object $recharge = this.getRecharge();
        result = result * PRIME + ($recharge == null ? 43 : $recharge.hashCode());
        final Object $selfon = this.getSelfon();
        result = result * PRIME + ($selfon == null ? 43 : $selfon.hashCode());
        final Object $subMax = this.getSubMax();
        result = result * PRIME + ($subMax == null ? 43 : $subMax.hashCode());
        final Object $recharge2 = this.getRecharge2();
        result = result * PRIME + ($recharge2 == null ? 43 : $recharge2.hashCode());
        final Object $theyon = this.getTheyon();
        result = result * PRIME + ($theyon == null ? 43 : $theyon.hashCode());
        return result;
    }

    /**
     * Lists the sixteen fields in declaration order via the getters, printing the text null for
     * unset values; output from BaseDAO's toString is not included.
     */
    public String toString() {
        return "BallBingoConfig(model=" + this.getModel() + ", open=" + this.getOpen() + ", showh5=" + this.getShowh5() + ", oddsConfig0=" + this.getOddsConfig0() + ", oddsConfig1=" + this.getOddsConfig1() + ", symbol=" + this.getSymbol() + ", autoMin=" + this.getAutoMin() + ", autoAdd=" + this.getAutoAdd() + ", autoOn=" + this.getAutoOn() + ", dayMaxMsg=" + this.getDayMaxMsg() + ", dayMax=" + this.getDayMax() + ", recharge=" + this.getRecharge() + ", selfon=" + this.getSelfon() + ", subMax=" + this.getSubMax() + ", recharge2=" + this.getRecharge2() + ", theyon=" + this.getTheyon() + ")";
    }

    /**
     * Leaves every field null. Frameworks that create the entity by reflection, such as MyBatis
     * when mapping a result row, need this no-argument form and then fill values through the
     * setters.
     */
    public BallBingoConfig() {
    }

    /**
     * Collects values in fields that mirror the entity's; each named method stores its argument
     * and returns the same builder so calls can be chained, and a later call with the same name
     * overwrites the earlier value.
     */
    public static class BallBingoConfigBuilder {
        private Integer model;
        private Integer open;
        private Integer showh5;
        private String oddsConfig0;
        private String oddsConfig1;
        private String symbol;
        private Integer autoMin;
        private String autoAdd;
        private Integer autoOn;
        private String dayMaxMsg;
        private Integer dayMax;
        private Integer recharge;
        private Integer selfon;
        private Integer subMax;
        private Integer recharge2;
        private Integer theyon;

        /**
         * Package-private, so code elsewhere obtains a builder through BallBingoConfig.builder().
         */
        BallBingoConfigBuilder() {
        }

        public BallBingoConfigBuilder model(Integer model) {
            this.model = model;
            return this;
        }

        public BallBingoConfigBuilder open(Integer open) {
            this.open = open;
            return this;
        }

        public BallBingoConfigBuilder showh5(Integer showh5) {
            this.showh5 = showh5;
            return this;
        }

        public BallBingoConfigBuilder oddsConfig0(String oddsConfig0) {
            this.oddsConfig0 = oddsConfig0;
            return this;
        }

        public BallBingoConfigBuilder oddsConfig1(String oddsConfig1) {
            this.oddsConfig1 = oddsConfig1;
            return this;
        }

        public BallBingoConfigBuilder symbol(String symbol) {
            this.symbol = symbol;
            return this;
        }

        public BallBingoConfigBuilder autoMin(Integer autoMin) {
            this.autoMin = autoMin;
            return this;
        }

        public BallBingoConfigBuilder autoAdd(String autoAdd) {
            this.autoAdd = autoAdd;
            return this;
        }

        public BallBingoConfigBuilder autoOn(Integer autoOn) {
            this.autoOn = autoOn;
            return this;
        }

        public BallBingoConfigBuilder dayMaxMsg(String dayMaxMsg) {
            this.dayMaxMsg = dayMaxMsg;
            return this;
        }

        public BallBingoConfigBuilder dayMax(Integer dayMax) {
            this.dayMax = dayMax;
            return this;
        }

        public BallBingoConfigBuilder recharge(Integer recharge) {
            this.recharge = recharge;
            return this;
        }

        public BallBingoConfigBuilder selfon(Integer selfon) {
            this.selfon = selfon;
            return this;
        }

        public BallBingoConfigBuilder subMax(Integer subMax) {
            this.subMax = subMax;
            return this;
        }

        public BallBingoConfigBuilder recharge2(Integer recharge2) {
            this.recharge2 = recharge2;
            return this;
        }

        public BallBingoConfigBuilder theyon(Integer theyon) {
            this.theyon = theyon;
            return this;
        }

        /**
         * Creates a new entity on each call from the builder's current values, so one builder can
         * produce several instances. Since Integer and String are immutable, changing the builder
         * afterwards does not alter instances already built.
         */
        public BallBingoConfig build() {
            return new BallBingoConfig(this.model, this.open, this.showh5, this.oddsConfig0, this.oddsConfig1, this.symbol, this.autoMin, this.autoAdd, this.autoOn, this.dayMaxMsg, this.dayMax, this.recharge, this.selfon, this.subMax, this.recharge2, this.theyon);
        }

        /**
         * Reads the builder's own fields directly rather than through getters, and the nested
         * class name prefix tells it apart in logs from the entity's toString.
         */
        public String toString() {
            return "BallBingoConfig.BallBingoConfigBuilder(model=" + this.model + ", open=" + this.open + ", showh5=" + this.showh5 + ", oddsConfig0=" + this.oddsConfig0 + ", oddsConfig1=" + this.oddsConfig1 + ", symbol=" + this.symbol + ", autoMin=" + this.autoMin + ", autoAdd=" + this.autoAdd + ", autoOn=" + this.autoOn + ", dayMaxMsg=" + this.dayMaxMsg + ", dayMax=" + this.dayMax + ", recharge=" + this.recharge + ", selfon=" + this.selfon + ", subMax=" + this.subMax + ", recharge2=" + this.recharge2 + ", theyon=" + this.theyon + ")";
        }
    }
}
