/*
 * Builds the single reply type that handlers return and Jackson writes as JSON. Success factories
 * fix code 200, with data or a custom message; failure factories default to code 103 but accept
 * any code, which is how 401 and 403 replies use the same type. remark and playerName ride on the
 * object but @JsonIgnore keeps them out of the JSON.
 */
package com.evredor.nft.bean.dto.resp;

import com.evredor.nft.utils.ResponseMessageUtil;
import com.fasterxml.jackson.annotation.JsonIgnore;
import lombok.Data;

import java.io.Serializable;

/**
 * The JSON answer of every handler: code 200 on success, another code on failure, a message and
 * the data.
 */
@Data
public class BaseResponse implements Serializable {

    private static final int SUCCESS_CODE = 200;

    /**
     * The code of an ordinary failure; its data holds the message list of ResponseMessageUtil.
     */
    private static final int FAILED_CODE = 103;

    /**
     * One instance that every caller returning it shares, with code 200, msg success and null
     * data.
     */
    public static final BaseResponse SUCCESS = new BaseResponse(SUCCESS_CODE, "success");

    private Integer code;

    private String msg;

    private Object data;

    /**
     * What the operation log records about the change; never sent to the client.
     */
    @JsonIgnore
    private String remark;

    /**
     * The player the operation log names; never sent to the client.
     */
    @JsonIgnore
    private String playerName;

    /**
     * A failure with this message.
     */
    public BaseResponse(String msg) {
        // The one-argument form always fails with 103; a success with a custom message comes from
        // successWithMsg.
        this(FAILED_CODE, msg);
    }

    public BaseResponse(Integer code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    /**
     * Private so that a reply carrying data comes only from the static factories, which fix msg to
     * success or failed.
     */
    private BaseResponse(Integer code, String msg, Object data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public static BaseResponse successWithData(Object data) {
        return new BaseResponse(SUCCESS_CODE, "success", data);
    }

    /**
     * Code 200 with the given text as msg and data left null.
     */
    public static BaseResponse successWithMsg(String msg) {
        return new BaseResponse(SUCCESS_CODE, msg);
    }

    public static BaseResponse failedWithMsg(String msg) {
        return new BaseResponse(FAILED_CODE, msg);
    }

    /**
     * Same as the public two-argument constructor; any code, 200 included, passes through
     * unchanged.
     */
    public static BaseResponse failedWithMsg(Integer code, String msg) {
        return new BaseResponse(code, msg);
    }

    /**
     * msg is fixed to failed and the detail goes in data, as failWithKey does with code 103.
     */
    public static BaseResponse failedWithData(Integer code, Object data) {
        return new BaseResponse(code, "failed", data);
    }

    /**
     * A failure whose data names the field and the message key, as ResponseMessageUtil gives them.
     */
    public static BaseResponse failWithKey(String field, String key) {
        return failedWithData(FAILED_CODE, ResponseMessageUtil.responseMessage(field, key));
    }
}
