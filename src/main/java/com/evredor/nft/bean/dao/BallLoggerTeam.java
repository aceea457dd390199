/*
 * Holds one row of the ball_logger_team table as a MyBatis-Plus entity, with plain getters and
 * setters, value-based equals and hashCode over its ten instance fields, a toString that lists
 * them, and a nested builder that gathers values and hands them to the all-arguments constructor.
 * The numeric status code can be turned into display text through a static lookup table.
 * moneyParam travels with the object but is excluded from column mapping, so it only carries data
 * inside the application.
 */
package com.evredor.nft.bean.dao;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

/**
 * Binds the class to the ball_logger_team table; without the annotation MyBatis-Plus would derive
 * the table name from the class name.
 */
@TableName("ball_logger_team")
public class BallLoggerTeam extends BaseDAO implements Serializable {
    /**
     * An explicit value stops the JVM from computing one from the class shape, so adding a field
     * does not by itself break reading earlier serialized objects.
     */
    private static final long serialVersionUID = 1L;
    //0：空，1：未结算，2：已结算，3：已取消
    private static String [] STATUS_STRING = new String[] {"", "未结算", "已结算", "已取消"};
    /**
     * Uses the code directly as an array index, so only 0 to 3 are accepted and any other value
     * throws ArrayIndexOutOfBoundsException. Passing a null Integer from getStatus() fails with
     * NullPointerException while unboxing. For example, getStatusString(2) returns the third entry
     * of the table.
     */
    public static String getStatusString(int status) {
        return STATUS_STRING[status];
    }

    /**
     * IdType.AUTO leaves key generation to the database, so id is normally null on a new object
     * until its row is inserted.
     */
    @TableId(value = "id", type = IdType.AUTO)
    private Long id;
    private Long playerId;
    private String playerName;
    private String topUsername;
    private Integer step;
    private String superTree;
    private Long money;
    private Integer counts;
    /**
     * Holds the code that getStatusString turns into text; it is a nullable Integer, so check it
     * before passing it to that int parameter.
     */
    private Integer status;
    /**
     * exist = false keeps MyBatis-Plus from reading or writing this field as a column, yet it
     * still takes part in equals, hashCode and toString.
     */
    @TableField(exist = false)
    private String moneyParam;

    /**
     * Each call returns a fresh builder with every value null; anything not set before build()
     * stays null in the resulting entity.
     */
    public static BallLoggerTeamBuilder builder(){
        return new BallLoggerTeamBuilder();
    }

    @Override
    public Long getId() {
        return id;
    }

    public Long getPlayerId() {
        return playerId;
    }

    public String getPlayerName() {
        return playerName;
    }

    public String getTopUsername() {
        return topUsername;
    }

    public Integer getStep() {
        return step;
    }

    public String getSuperTree() {
        return superTree;
    }

    public Long getMoney() {
        return money;
    }

    public Integer getCounts() {
        return counts;
    }

    public Integer getStatus() {
        return status;
    }

    public String getMoneyParam() {
        return moneyParam;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public void setPlayerId(Long playerId) {
        this.playerId = playerId;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public void setTopUsername(String topUsername) {
        this.topUsername = topUsername;
    }

    public void setStep(Integer step) {
        this.step = step;
    }

    public void setSuperTree(String superTree) {
        this.superTree = superTree;
    }

    public void setMoney(Long money) {
        this.money = money;
    }

    public void setCounts(Integer counts) {
        this.counts = counts;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setMoneyParam(String moneyParam) {
        this.moneyParam = moneyParam;
    }

    /**
     * Compares the ten fields in declaration order and returns at the first difference; two nulls
     * count as equal, a null against a value does not. Only fields declared in this class are
     * compared. Example: two objects identical except that one has id null and the other id 7
     * return false at the id check.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof BallLoggerTeam)) return false;
        final BallLoggerTeam other = (BallLoggerTeam) o;
        // Asking the other object's canEqual keeps equality symmetric when a subclass narrows
        // canEqual to its own type.
        if (!other.canEqual(this)) return false;
        final Object this$id = this.getId();
        final Object other$id = other.getId();
        if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
        final Object this$playerId = this.getPlayerId();
        final Object other$playerId = other.getPlayerId();
        if (this$playerId == null ? other$playerId != null : !this$playerId.equals(other$playerId)) return false;
        final Object this$playerName = this.getPlayerName();
        final Object other$playerName = other.getPlayerName();
        if (this$playerName == null ? other$playerName != null : !this$playerName.equals(other$playerName))
            return false;
        final Object this$topUsername = this.getTopUsername();
        final Object other$topUsername = other.getTopUsername();
        if (this$topUsername == null ? other$topUsername != null : !this$topUsername.equals(other$topUsername))
            return false;
        final Object this$step = this.getStep();
        final Object other$step = other.getStep();
        if (this$step == null ? other$step != null : !this$step.equals(other$step)) return false;
        final Object this$superTree = this.getSuperTree();
        final Object other$superTree = other.getSuperTree();
        if (this$superTree == null ? other$superTree != null : !this$superTree.equals(other$superTree)) return false;
        final Object this$money = this.getMoney();
        final Object other$money = other.getMoney();
        if (this$money == null ? other$money != null : !this$money.equals(other$money)) return false;
        final Object this$counts = this.getCounts();
        final Object other$counts = other.getCounts();
        if (this$counts == null ? other$counts != null : !this$counts.equals(other$counts)) return false;
        final Object this$status = this.getStatus();
        final Object other$status = other.getStatus();
        if (this$status == null ? other$status != null : !this$status.equals(other$status)) return false;
        final Object this$moneyParam = this.getMoneyParam();
        final Object other$moneyParam = other.getMoneyParam();
        if (this$moneyParam == null ? other$moneyParam != null : !this$moneyParam.equals(other$moneyParam))
            return false;
        return true;
    }
    /**
     * Protected hook that a subclass can override to refuse equality with plain BallLoggerTeam
     * instances.
     */
    @Override
    protected boolean canEqual(Object other) { return other instanceof BallLoggerTeam; }
    /**
     * Folds the same fields that equals compares, so equal objects get equal hashes. Starting at
     * 1, each step multiplies by 59 and adds the field's hash, or 43 for null; with id 5L and
     * playerId null the first two steps give 1*59+5=64 and 64*59+43=3819. Later steps wrap
     * silently on int overflow.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $id = this.getId();
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        final Object $playerId = this.getPlayerId();
        result = result * PRIME + ($playerId == null ? 43 : $playerId.hashCode());
        final Object $playerName = this.getPlayerName();
        result = result * PRIME + ($playerName == null ? 43 : $playerName.hashCode());
        final Object $topUsername = this.getTopUsername();
        result = result * PRIME + ($topUsername == null ? 43 : $topUsername.hashCode());
        final Object $step = this.getStep();
        result = result * PRIME + ($step == null ? 43 : $step.hashCode());
        final Object $superTree = this.getSuperTree();
        result = result * PRIME + ($superTree == null ? 43 : $superTree.hashCode());
        final Object $money = this.getMoney();
        result = result * PRIME + ($money == null ? 43 : $money.hashCode());
        final Object $counts = this.getCounts();
        result = result * PRIME + ($counts == null ? 43 : $counts.hashCode());
        final Object $status = this.getStatus();
        result = result * PRIME + ($status == null ? 43 : $status.hashCode());
        final Object $moneyParam = this.getMoneyParam();
        result = result * PRIME + ($moneyParam == null ? 43 : $moneyParam.hashCode());
        return result;
    }
    /**
     * Lists all ten fields, moneyParam included, reading them through the getters.
     */
    @Override
    public String toString() {
        return "BallLoggerTeam(id=" + this.getId() + ", playerId=" + this.getPlayerId() + ", playerName=" + this.getPlayerName() + ", topUsername=" + this.getTopUsername() + ", step=" + this.getStep() + ", superTree=" + this.getSuperTree() + ", money=" + this.getMoney() + ", counts=" + this.getCounts() + ", status=" + this.getStatus() + ", moneyParam=" + this.getMoneyParam() + ")";
    }

    /**
     * Creates an instance with every field null, to be filled through setters.
     */
    public BallLoggerTeam(){}
    /**
     * Assigns each argument unchanged with no checks; the parameter order must match the order
     * build() passes them in.
     */
    public BallLoggerTeam(Long id, Long playerId, String playerName, String topUsername, Integer step, String superTree, Long money, Integer counts, Integer status, String moneyParam){
        this.id = id;
        this.playerId = playerId;
        this.playerName = playerName;
        this.topUsername = topUsername;
        this.step = step;
        this.superTree = superTree;
        this.money = money;
        this.counts = counts;
        this.status = status;
        this.moneyParam = moneyParam;
    }

    /**
     * Mutable holder of pending values; it can be reused, and each build() copies its current
     * values into a new entity.
     */
    public static class BallLoggerTeamBuilder {
        private Long id;
        private Long playerId;
        private String playerName;
        private String topUsername;
        private Integer step;
        private String superTree;
        private Long money;
        private Integer counts;
        private Integer status;
        private String moneyParam;

        /**
         * Package-private, so code outside this package obtains a builder through
         * BallLoggerTeam.builder().
         */
        BallLoggerTeamBuilder() {
        }

        /**
         * This and each following builder method stores its argument and returns the same builder,
         * so calls can be chained in any order and a repeated call overwrites the earlier value.
         */
        public BallLoggerTeamBuilder id(Long id) {
            this.id = id;
            return this;
        }

        public BallLoggerTeamBuilder playerId(Long playerId) {
            this.playerId = playerId;
            return this;
        }

        public BallLoggerTeamBuilder playerName(String playerName) {
            this.playerName = playerName;
            return this;
        }

        public BallLoggerTeamBuilder topUsername(String topUsername) {
            this.topUsername = topUsername;
            return this;
        }

        public BallLoggerTeamBuilder step(Integer step) {
            this.step = step;
            return this;
        }

        public BallLoggerTeamBuilder superTree(String superTree) {
            this.superTree = superTree;
            return this;
        }

        public BallLoggerTeamBuilder money(Long money) {
            this.money = money;
            return this;
        }

        public BallLoggerTeamBuilder counts(Integer counts) {
            this.counts = counts;
            return this;
        }

        public BallLoggerTeamBuilder status(Integer status) {
            this.status = status;
            return this;
        }

        public BallLoggerTeamBuilder moneyParam(String moneyParam) {
            this.moneyParam = moneyParam;
            return this;
        }

        /**
         * Passes the fields by position to the ten-argument constructor; swapping two parameters
         * of the same type, such as playerName and topUsername, in only one of the two lists would
         * still compile but exchange their values.
         */
        public BallLoggerTeam build() {
            return new BallLoggerTeam(id, playerId, playerName, topUsername, step, superTree, money, counts, status, moneyParam);
        }

        /**
         * Shows the pending values under the nested class name without building an entity.
         */
        public String toString() {
            return "BallLoggerTeam.BallLoggerTeamBuilder(id=" + this.id + ", playerId=" + this.playerId + ", playerName=" + this.playerName + ", topUsername=" + this.topUsername + ", step=" + this.step + ", superTree=" + this.superTree + ", money=" + this.money + ", counts=" + this.counts + ", status=" + this.status + ", moneyParam=" + this.moneyParam + ")";
        }
    }
}
