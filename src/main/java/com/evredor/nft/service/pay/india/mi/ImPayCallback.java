/*
 * Holds the fields the channel posts back when a deposit or payout changes state, so that
 * IPlayerPayServiceIM.payCallBack and behalfCallBack can read them. Jackson fills it through the
 * setters: a setter such as setMch_id maps to the JSON key "mch_id", so the underscore names must
 * match the channel's keys exactly. Keys not declared here are skipped instead of failing the
 * parse. Equality, hashing and text form cover all eleven fields.
 */
package com.evredor.nft.service.pay.india.mi;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * With ignoreUnknown set, a callback that gains new keys still parses, and only the known fields
 * are filled.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ImPayCallback {

    /**
     * Amounts and times are kept as the raw strings the channel sent, so no number or date parsing
     * happens while binding.
     */
    private String actual_amount;
    private String mch_id;
    private String payment_time;
    private String requested_amount;
    private String status;
    private String trace_no;
    private String trade_order;
    private String poundage;
    /**
     * Unlike the other fields this is a Long, so a JSON value for it must be numeric or a numeric
     * string for Jackson to bind it.
     */
    private Long withdrawal_time;
    /**
     * Signature value as received, stored unchanged.
     */
    private String sign;
    private String ext;

    public String getActual_amount() {
        return actual_amount;
    }

    public String getMch_id() {
        return mch_id;
    }

    public String getPayment_time() {
        return payment_time;
    }

    public String getRequested_amount() {
        return requested_amount;
    }

    public String getStatus() {
        return status;
    }

    public String getTrace_no() {
        return trace_no;
    }

    public String getTrade_order() {
        return trade_order;
    }

    public String getPoundage() {
        return poundage;
    }

    public Long getWithdrawal_time() {
        return withdrawal_time;
    }

    public String getSign() {
        return sign;
    }

    public String getExt() {
        return ext;
    }

    public void setActual_amount(String actual_amount) {
        this.actual_amount = actual_amount;
    }

    public void setMch_id(String mch_id) {
        this.mch_id = mch_id;
    }

    public void setPayment_time(String payment_time) {
        this.payment_time = payment_time;
    }

    public void setRequested_amount(String requested_amount) {
        this.requested_amount = requested_amount;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTrace_no(String trace_no) {
        this.trace_no = trace_no;
    }

    public void setTrade_order(String trade_order) {
        this.trade_order = trade_order;
    }

    public void setPoundage(String poundage) {
        this.poundage = poundage;
    }

    public void setWithdrawal_time(Long withdrawal_time) {
        this.withdrawal_time = withdrawal_time;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    /**
     * Two callbacks are equal only if all eleven fields match pairwise, where two nulls count as
     * equal and a null never equals a non-null value. Because amounts are compared as strings,
     * "100" and "100.00" make the objects unequal.
     */
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof ImPayCallback)) return false;
        final ImPayCallback other = (ImPayCallback) o;
        // Asking the other object's canEqual keeps the result symmetric when a subclass overrides
        // canEqual to refuse plain ImPayCallback instances.
        if (!other.canEqual((Object) this)) return false;
        final Object this$actual_amount = this.getActual_amount();
        final Object other$actual_amount = other.getActual_amount();
        // Each field check returns false at the first mismatch, so later fields are not read once
        // one differs.
        if (this$actual_amount == null ? other$actual_amount != null : !this$actual_amount.equals(other$actual_amount))
            return false;
        final Object this$mch_id = this.getMch_id();
        final Object other$mch_id = other.getMch_id();
        if (this$mch_id == null ? other$mch_id != null : !this$mch_id.equals(other$mch_id)) return false;
        final Object this$payment_time = this.getPayment_time();
        final Object other$payment_time = other.getPayment_time();
        if (this$payment_time == null ? other$payment_time != null : !this$payment_time.equals(other$payment_time))
            return false;
        final Object this$requested_amount = this.getRequested_amount();
        final Object other$requested_amount = other.getRequested_amount();
        if (this$requested_amount == null ? other$requested_amount != null : !this$requested_amount.equals(other$requested_amount))
            return false;
        final Object this$status = this.getStatus();
        final Object other$status = other.getStatus();
        if (this$status == null ? other$status != null : !this$status.equals(other$status)) return false;
        final Object this$trace_no = this.getTrace_no();
        final Object other$trace_no = other.getTrace_no();
        if (this$trace_no == null ? other$trace_no != null : !this$trace_no.equals(other$trace_no)) return false;
        final Object this$trade_order = this.getTrade_order();
        final Object other$trade_order = other.getTrade_order();
        if (this$trade_order == null ? other$trade_order != null : !this$trade_order.equals(other$trade_order))
            return false;
        final Object this$poundage = this.getPoundage();
        final Object other$poundage = other.getPoundage();
        if (this$poundage == null ? other$poundage != null : !this$poundage.equals(other$poundage)) return false;
        final Object this$withdrawal_time = this.getWithdrawal_time();
        final Object other$withdrawal_time = other.getWithdrawal_time();
        if (this$withdrawal_time == null ? other$withdrawal_time != null : !this$withdrawal_time.equals(other$withdrawal_time))
            return false;
        final Object this$sign = this.getSign();
        final Object other$sign = other.getSign();
        if (this$sign == null ? other$sign != null : !this$sign.equals(other$sign)) return false;
        final Object this$ext = this.getExt();
        final Object other$ext = other.getExt();
        if (this$ext == null ? other$ext != null : !this$ext.equals(other$ext)) return false;
        return true;
    }

    /**
     * Subclasses that add state can override this to return false for plain instances, and equals
     * then rejects them in both directions.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof ImPayCallback;
    }

    /**
     * Folds all eleven fields into one int, multiplying by 59 before each field is added. A null
     * field adds 43 in place of a hash, so an all-null callback still gets a fixed value. It uses
     * the same fields as equals, so equal callbacks hash alike.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $actual_amount = this.getActual_amount();
        // Example: with actual_amount null, result becomes 1 * 59 + 43 = 102 before the next field
        // is folded in.
        result = result * PRIME + ($actual_amount == null ? 43 : $actual_amount.hashCode());
        final Object $mch_id = this.getMch_id();
        result = result * PRIME + ($mch_id == null ? 43 : $mch_id.hashCode());
        final Object $payment_time = this.getPayment_time();
        result = result * PRIME + ($payment_time == null ? 43 : $payment_time.hashCode());
        final Object $requested_amount = this.getRequested_amount();
        result = result * PRIME + ($requested_amount == null ? 43 : $requested_amount.hashCode());
        final Object $status = this.getStatus();
        result = result * PRIME + ($status == null ? 43 : $status.hashCode());
        final Object $trace_no = this.getTrace_no();
        result = result * PRIME + ($trace_no == null ? 43 : $trace_no.hashCode());
        final Object $trade_order = this.getTrade_order();
        result = result * PRIME + ($trade_order == null ? 43 : $trade_order.hashCode());
        final Object $poundage = this.getPoundage();
        result = result * PRIME + ($poundage == null ? 43 : $poundage.hashCode());
        final Object $withdrawal_time = this.getWithdrawal_time();
        result = result * PRIME + ($withdrawal_time == null ? 43 : $withdrawal_time.hashCode());
        final Object $sign = this.getSign();
        result = result * PRIME + ($sign == null ? 43 : $sign.hashCode());
        final Object $ext = this.getExt();
        result = result * PRIME + ($ext == null ? 43 : $ext.hashCode());
        return result;
    }

    /**
     * Concatenates every field, including sign and ext, and prints a null field as the text
     * "null".
     */
    public String toString() {
        return "ImPayCallback(actual_amount=" + this.getActual_amount() + ", mch_id=" + this.getMch_id() + ", payment_time=" + this.getPayment_time() + ", requested_amount=" + this.getRequested_amount() + ", status=" + this.getStatus() + ", trace_no=" + this.getTrace_no() + ", trade_order=" + this.getTrade_order() + ", poundage=" + this.getPoundage() + ", withdrawal_time=" + this.getWithdrawal_time() + ", sign=" + this.getSign() + ", ext=" + this.getExt() + ")";
    }
}
