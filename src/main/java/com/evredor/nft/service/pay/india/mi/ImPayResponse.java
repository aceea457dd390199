/*
 * Holds the channel's reply to a request: a numeric code, a string-to-string data map, two message
 * strings and a request id. Jackson binds the JSON through the snake-case setters and skips keys
 * not declared here. Equality, hashing and text form cover all five fields in the same null-aware
 * way as ImPayCallback.
 */
package com.evredor.nft.service.pay.india.mi;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Map;

/**
 * Unknown keys in the reply are dropped instead of making the parse fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ImPayResponse {

    /**
     * Kept as an Integer, so a reply without a code leaves it null, not zero.
     */
    private Integer code;
    /**
     * Every value in this map is typed as String, so nested JSON objects or arrays under data
     * would not fit this type.
     */
    private Map<String, String> data;
    private String ch_message;
    private String en_message;
    private String request_id;

    public Integer getCode() {
        return code;
    }

    public Map<String, String> getData() {
        return data;
    }

    public String getCh_message() {
        return ch_message;
    }

    public String getEn_message() {
        return en_message;
    }

    public String getRequest_id() {
        return request_id;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public void setData(Map<String, String> data) {
        this.data = data;
    }

    public void setCh_message(String ch_message) {
        this.ch_message = ch_message;
    }

    public void setEn_message(String en_message) {
        this.en_message = en_message;
    }

    public void setRequest_id(String request_id) {
        this.request_id = request_id;
    }

    /**
     * Compares the five fields pairwise with null counting equal only to null. The data maps
     * compare by their entries, so two maps holding the same pairs match even if they are
     * different map instances.
     */
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof ImPayResponse)) return false;
        final ImPayResponse other = (ImPayResponse) o;
        // Checked through the other side's canEqual so a subclass that refuses plain instances
        // keeps equals symmetric.
        if (!other.canEqual((Object) this)) return false;
        final Object this$code = this.getCode();
        final Object other$code = other.getCode();
        if (this$code == null ? other$code != null : !this$code.equals(other$code)) return false;
        final Object this$data = this.getData();
        final Object other$data = other.getData();
        if (this$data == null ? other$data != null : !this$data.equals(other$data)) return false;
        final Object this$ch_message = this.getCh_message();
        final Object other$ch_message = other.getCh_message();
        if (this$ch_message == null ? other$ch_message != null : !this$ch_message.equals(other$ch_message))
            return false;
        final Object this$en_message = this.getEn_message();
        final Object other$en_message = other.getEn_message();
        if (this$en_message == null ? other$en_message != null : !this$en_message.equals(other$en_message))
            return false;
        final Object this$request_id = this.getRequest_id();
        final Object other$request_id = other.getRequest_id();
        if (this$request_id == null ? other$request_id != null : !this$request_id.equals(other$request_id))
            return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof ImPayResponse;
    }

    /**
     * Uses the same 59-multiplier scheme as ImPayCallback, with 43 standing in for a null field.
     * Example: a null code gives 1 * 59 + 43 = 102 after the first step. The data map adds its
     * entry-based hash, so equal maps contribute equally.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $code = this.getCode();
        result = result * PRIME + ($code == null ? 43 : $code.hashCode());
        final Object $data = this.getData();
        result = result * PRIME + ($data == null ? 43 : $data.hashCode());
        final Object $ch_message = this.getCh_message();
        result = result * PRIME + ($ch_message == null ? 43 : $ch_message.hashCode());
        final Object $en_message = this.getEn_message();
        result = result * PRIME + ($en_message == null ? 43 : $en_message.hashCode());
        final Object $request_id = this.getRequest_id();
        result = result * PRIME + ($request_id == null ? 43 : $request_id.hashCode());
        return result;
    }

    /**
     * A null field prints as the text "null", and the data map prints in its own toString form.
     */
    public String toString() {
        return "ImPayResponse(code=" + this.getCode() + ", data=" + this.getData() + ", ch_message=" + this.getCh_message() + ", en_message=" + this.getEn_message() + ", request_id=" + this.getRequest_id() + ")";
    }
}
