/*
 * Holds one row of the ball_mail_config table as a MyBatis-Plus entity with seventeen nullable
 * instance fields, each with a getter and setter, plus value-based equals and hashCode over all of
 * them, a toString that lists them, and a nested builder that feeds the all-arguments constructor.
 * The class extends only Object, so canEqual is declared here rather than overridden. No field is
 * excluded from column mapping and no setter checks its argument, so any defaulting or validation
 * of these settings happens in the code that reads them.
 */
package com.evredor.nft.bean.dao;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

/**
 * Binds the class to the ball_mail_config table; without the annotation MyBatis-Plus would derive
 * the table name from the class name.
 */
@TableName("ball_mail_config")
public class BallMailConfig implements Serializable {
    /**
     * An explicit value stops the JVM from computing one from the class shape, so adding a field
     * does not by itself break reading earlier serialized objects.
     */
    private static final long serialVersionUID = 1L;
    /**
     * IdType.AUTO leaves key generation to the database, so id is normally null on a new object
     * until its row is inserted.
     */
    @TableId(value = "id", type = IdType.AUTO)
    private Long id;
    /**
     * This and the other Integer settings (unhold, dayMax, minInterval, useOnce, validEmail) are
     * boxed, so an empty column reaches callers as null and unboxing it into an int throws
     * NullPointerException.
     */
    private Integer apiType;
    private String subject;
    private String text;
    private String appid;
    private String secret;
    private String regionId;
    private String endPoint;
    private String accountName;
    private Integer unhold;
    /**
     * Kept as its own column next to unhold; nothing in this class ties the two values together,
     * so each must be set separately.
     */
    private String unholdMessage;
    private Integer dayMax;
    private Integer minInterval;
    private Integer useOnce;
    //是否开启邮箱验证
    private Integer validEmail;
    //邮箱验证后加密的key
    private String secretKey;
    //前端的请求路径
    private String validUrl;


    /**
     * Each call returns a fresh builder with every value null; anything not set before build()
     * stays null in the resulting configuration.
     */
    public static BallMailConfigBuilder builder(){
        return new BallMailConfigBuilder();
    }


    /**
     * The accessors and mutators below read and write the fields directly, with no null checks,
     * trimming or range limits.
     */
    public Long getId() {
        return id;
    }

    public Integer getApiType() {
        return apiType;
    }

    public String getSubject() {
        return subject;
    }

    public String getText() {
        return text;
    }

    public String getAppid() {
        return appid;
    }

    public String getSecret() {
        return secret;
    }

    public String getRegionId() {
        return regionId;
    }

    public String getEndPoint() {
        return endPoint;
    }

    public String getAccountName() {
        return accountName;
    }

    public Integer getUnhold() {
        return unhold;
    }

    public String getUnholdMessage() {
        return unholdMessage;
    }

    public Integer getDayMax() {
        return dayMax;
    }

    public Integer getMinInterval() {
        return minInterval;
    }

    public Integer getUseOnce() {
        return useOnce;
    }

    public Integer getValidEmail() {
        return validEmail;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public String getValidUrl() {
        return validUrl;
    }

    /**
     * Nothing stops a caller from replacing id after the row exists, and equals and hashCode both
     * read it, so changing id on an object held in a hash-based collection leaves it under its old
     * hash.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public void setApiType(Integer apiType) {
        this.apiType = apiType;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public void setEndPoint(String endPoint) {
        this.endPoint = endPoint;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setUnhold(Integer unhold) {
        this.unhold = unhold;
    }

    public void setUnholdMessage(String unholdMessage) {
        this.unholdMessage = unholdMessage;
    }

    public void setDayMax(Integer dayMax) {
        this.dayMax = dayMax;
    }

    public void setMinInterval(Integer minInterval) {
        this.minInterval = minInterval;
    }

    public void setUseOnce(Integer useOnce) {
        this.useOnce = useOnce;
    }

    public void setValidEmail(Integer validEmail) {
        this.validEmail = validEmail;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public void setValidUrl(String validUrl) {
        this.validUrl = validUrl;
    }

    /**
     * Compares all seventeen fields in declaration order and returns false at the first
     * difference; two nulls count as equal, a null against a value does not. Example: two
     * configurations that differ only in dayMax, 5 against null, pass every earlier check and
     * return false at dayMax.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof BallMailConfig)) return false;
        final BallMailConfig other = (BallMailConfig) o;
        // Asking the other object's canEqual keeps equality symmetric should a subclass narrow
        // canEqual to its own type.
        if (!other.canEqual((Object) this)) return false;
        final Object this$id = this.getId();
        final Object other$id = other.getId();
        if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
        final Object this$apiType = this.getApiType();
        final Object other$apiType = other.getApiType();
        if (this$apiType == null ? other$apiType != null : !this$apiType.equals(other$apiType)) return false;
        final Object this$subject = this.getSubject();
        final Object other$subject = other.getSubject();
        if (this$subject == null ? other$subject != null : !this$subject.equals(other$subject)) return false;
        final Object this$text = this.getText();
        final Object other$text = other.getText();
        if (this$text == null ? other$text != null : !this$text.equals(other$text)) return false;
        final Object this$appid = this.getAppid();
        final Object other$appid = other.getAppid();
        if (this$appid == null ? other$appid != null : !this$appid.equals(other$appid)) return false;
        final Object this$secret = this.getSecret();
        final Object other$secret = other.getSecret();
        if (this$secret == null ? other$secret != null : !this$secret.equals(other$secret)) return false;
        final Object this$regionId = this.getRegionId();
        final Object other$regionId = other.getRegionId();
        if (this$regionId == null ? other$regionId != null : !this$regionId.equals(other$regionId)) return false;
        final Object this$endPoint = this.getEndPoint();
        final Object other$endPoint = other.getEndPoint();
        if (this$endPoint == null ? other$endPoint != null : !this$endPoint.equals(other$endPoint)) return false;
        final Object this$accountName = this.getAccountName();
        final Object other$accountName = other.getAccountName();
        if (this$accountName == null ? other$accountName != null : !this$accountName.equals(other$accountName))
            return false;
        final Object this$unhold = this.getUnhold();
        final Object other$unhold = other.getUnhold();
        if (this$unhold == null ? other$unhold != null : !this$unhold.equals(other$unhold)) return false;
        final Object this$unholdMessage = this.getUnholdMessage();
        final Object other$unholdMessage = other.getUnholdMessage();
        if (this$unholdMessage == null ? other$unholdMessage != null : !this$unholdMessage.equals(other$unholdMessage))
            return false;
        final Object this$dayMax = this.getDayMax();
        final Object other$dayMax = other.getDayMax();
        if (this$dayMax == null ? other$dayMax != null : !this$dayMax.equals(other$dayMax)) return false;
        final Object this$minInterval = this.getMinInterval();
        final Object other$minInterval = other.getMinInterval();
        if (this$minInterval == null ? other$minInterval != null : !this$minInterval.equals(other$minInterval))
            return false;
        final Object this$useOnce = this.getUseOnce();
        final Object other$useOnce = other.getUseOnce();
        if (this$useOnce == null ? other$useOnce != null : !this$useOnce.equals(other$useOnce)) return false;
        final Object this$validEmail = this.getValidEmail();
        final Object other$validEmail = other.getValidEmail();
        if (this$validEmail == null ? other$validEmail != null : !this$validEmail.equals(other$validEmail))
            return false;
        final Object this$secretKey = this.getSecretKey();
        final Object other$secretKey = other.getSecretKey();
        if (this$secretKey == null ? other$secretKey != null : !this$secretKey.equals(other$secretKey)) return false;
        final Object this$validUrl = this.getValidUrl();
        final Object other$validUrl = other.getValidUrl();
        if (this$validUrl == null ? other$validUrl != null : !this$validUrl.equals(other$validUrl)) return false;
        // Reached only when every one of the seventeen comparisons matched.
        return true;
    }

    /**
     * Not an override, since the class extends only Object; a subclass can override it to refuse
     * equality with plain BallMailConfig instances.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof BallMailConfig;
    }

    /**
     * Folds the same seventeen fields that equals compares, so equal objects get equal hashes.
     * Starting at 1, each step multiplies by 59 and adds the field's hash, or 43 for null; with id
     * 1L and apiType null the first two steps give 1*59+1=60 and 60*59+43=3583. Later steps wrap
     * silently on int overflow.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $id = this.getId();
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        final Object $apiType = this.getApiType();
        result = result * PRIME + ($apiType == null ? 43 : $apiType.hashCode());
        final Object $subject = this.getSubject();
        result = result * PRIME + ($subject == null ? 43 : $subject.hashCode());
        final Object $text = this.getText();
        result = result * PRIME + ($text == null ? 43 : $text.hashCode());
        final Object $appid = this.getAppid();
        result = result * PRIME + ($appid == null ? 43 : $appid.hashCode());
        final Object $secret = this.getSecret();
        result = result * PRIME + ($secret == null ? 43 : $secret.hashCode());
        final Object $regionId = this.getRegionId();
        result = result * PRIME + ($regionId == null ? 43 : $regionId.hashCode());
        final Object $endPoint = this.getEndPoint();
        result = result * PRIME + ($endPoint == null ? 43 : $endPoint.hashCode());
        final Object $accountName = this.getAccountName();
        result = result * PRIME + ($accountName == null ? 43 : $accountName.hashCode());
        final Object $unhold = this.getUnhold();
        result = result * PRIME + ($unhold == null ? 43 : $unhold.hashCode());
        final Object $unholdMessage = this.getUnholdMessage();
        result = result * PRIME + ($unholdMessage == null ? 43 : $unholdMessage.hashCode());
        final Object $dayMax = this.getDayMax();
        result = result * PRIME + ($dayMax == null ? 43 : $dayMax.hashCode());
        final Object $minInterval = this.getMinInterval();
        result = result * PRIME + ($minInterval == null ? 43 : $minInterval.hashCode());
        final Object $useOnce = this.getUseOnce();
        result = result * PRIME + ($useOnce == null ? 43 : $useOnce.hashCode());
        final Object $validEmail = this.getValidEmail();
        result = result * PRIME + ($validEmail == null ? 43 : $validEmail.hashCode());
        final Object $secretKey = this.getSecretKey();
        result = result * PRIME + ($secretKey == null ? 43 : $secretKey.hashCode());
        final Object $validUrl = this.getValidUrl();
        result = result * PRIME + ($validUrl == null ? 43 : $validUrl.hashCode());
        return result;
    }

    /**
     * Lists all seventeen fields through their getters, secret and secretKey included, exactly as
     * stored.
     */
    @Override
    public String toString() {
        return "BallMailConfig(id=" + this.getId() + ", apiType=" + this.getApiType() + ", subject=" + this.getSubject() + ", text=" + this.getText() + ", appid=" + this.getAppid() + ", secret=" + this.getSecret() + ", regionId=" + this.getRegionId() + ", endPoint=" + this.getEndPoint() + ", accountName=" + this.getAccountName() + ", unhold=" + this.getUnhold() + ", unholdMessage=" + this.getUnholdMessage() + ", dayMax=" + this.getDayMax() + ", minInterval=" + this.getMinInterval() + ", useOnce=" + this.getUseOnce() + ", validEmail=" + this.getValidEmail() + ", secretKey=" + this.getSecretKey() + ", validUrl=" + this.getValidUrl() + ")";
    }

    /**
     * Creates an instance with every field null, to be filled through setters.
     */
    public BallMailConfig() {
    }

    /**
     * Assigns each argument unchanged with no checks. Many neighbouring parameters are Strings
     * (subject, text, appid, secret, regionId, endPoint, accountName) and several are Integers, so
     * a call that transposes two of the same type compiles without complaint; the order here must
     * stay in step with build().
     */
    public BallMailConfig(Long id, Integer apiType, String subject, String text, String appid, String secret, String regionId, String endPoint, String accountName, Integer unhold, String unholdMessage, Integer dayMax, Integer minInterval, Integer useOnce, Integer validEmail, String secretKey, String validUrl) {
        this.id = id;
        this.apiType = apiType;
        this.subject = subject;
        this.text = text;
        this.appid = appid;
        this.secret = secret;
        this.regionId = regionId;
        this.endPoint = endPoint;
        this.accountName = accountName;
        this.unhold = unhold;
        this.unholdMessage = unholdMessage;
        this.dayMax = dayMax;
        this.minInterval = minInterval;
        this.useOnce = useOnce;
        this.validEmail = validEmail;
        this.secretKey = secretKey;
        this.validUrl = validUrl;
    }


    /**
     * Mutable holder of pending values; it can be reused, and each build() copies its current
     * values into a new configuration.
     */
    public static class BallMailConfigBuilder {
        private Long id;
        private Integer apiType;
        private String subject;
        private String text;
        private String appid;
        private String secret;
        private String regionId;
        private String endPoint;
        private String accountName;
        private Integer unhold;
        private String unholdMessage;
        private Integer dayMax;
        private Integer minInterval;
        private Integer useOnce;
        private Integer validEmail;
        private String secretKey;
        private String validUrl;

        /**
         * Package-private, so code outside this package obtains a builder through
         * BallMailConfig.builder().
         */
        BallMailConfigBuilder() {
        }

        /**
         * This and each following builder method stores its argument and returns the same builder,
         * so calls can be chained in any order and a repeated call overwrites the earlier value.
         */
        public BallMailConfigBuilder id(Long id) {
            this.id = id;
            return this;
        }

        public BallMailConfigBuilder apiType(Integer apiType) {
            this.apiType = apiType;
            return this;
        }

        public BallMailConfigBuilder subject(String subject) {
            this.subject = subject;
            return this;
        }

        public BallMailConfigBuilder text(String text) {
            this.text = text;
            return this;
        }

        public BallMailConfigBuilder appid(String appid) {
            this.appid = appid;
            return this;
        }

        public BallMailConfigBuilder secret(String secret) {
            this.secret = secret;
            return this;
        }

        public BallMailConfigBuilder regionId(String regionId) {
            this.regionId = regionId;
            return this;
        }

        public BallMailConfigBuilder endPoint(String endPoint) {
            this.endPoint = endPoint;
            return this;
        }

        public BallMailConfigBuilder accountName(String accountName) {
            this.accountName = accountName;
            return this;
        }

        public BallMailConfigBuilder unhold(Integer unhold) {
            this.unhold = unhold;
            return this;
        }

        public BallMailConfigBuilder unholdMessage(String unholdMessage) {
            this.unholdMessage = unholdMessage;
            return this;
        }

        public BallMailConfigBuilder dayMax(Integer dayMax) {
            this.dayMax = dayMax;
            return this;
        }

        public BallMailConfigBuilder minInterval(Integer minInterval) {
            this.minInterval = minInterval;
            return this;
        }

        public BallMailConfigBuilder useOnce(Integer useOnce) {
            this.useOnce = useOnce;
            return this;
        }

        public BallMailConfigBuilder validEmail(Integer validEmail) {
            this.validEmail = validEmail;
            return this;
        }

        public BallMailConfigBuilder secretKey(String secretKey) {
            this.secretKey = secretKey;
            return this;
        }

        public BallMailConfigBuilder validUrl(String validUrl) {
            this.validUrl = validUrl;
            return this;
        }

        /**
         * Passes the fields by position to the seventeen-argument constructor; the builder keeps
         * its values afterwards, so calling build() again yields another object with the same
         * contents.
         */
        public BallMailConfig build() {
            return new BallMailConfig(id, apiType, subject, text, appid, secret, regionId, endPoint, accountName, unhold, unholdMessage, dayMax, minInterval, useOnce, validEmail, secretKey, validUrl);
        }

        /**
         * Shows the pending values under the nested class name without building a configuration,
         * secret and secretKey included as set.
         */
        public String toString() {
            return "BallMailConfig.BallMailConfigBuilder(id=" + this.id + ", apiType=" + this.apiType + ", subject=" + this.subject + ", text=" + this.text + ", appid=" + this.appid + ", secret=" + this.secret + ", regionId=" + this.regionId + ", endPoint=" + this.endPoint + ", accountName=" + this.accountName + ", unhold=" + this.unhold + ", unholdMessage=" + this.unholdMessage + ", dayMax=" + this.dayMax + ", minInterval=" + this.minInterval + ", useOnce=" + this.useOnce + ", validEmail=" + this.validEmail + ", secretKey=" + this.secretKey + ", validUrl=" + this.validUrl + ")";
        }
    }
}
