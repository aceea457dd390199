/*
 * Holds a DT pay notice as Jackson reads it, with Lombok accessors. Every field except status
 * stays a string exactly as sent, and unknown fields are ignored.
 */
package com.evredor.nft.service.pay.india.dt;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

/**
 * DT pay notice, read from the JSON in the "data" header; status 4 is paid. ext holds the
 * sender's IP.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class PayCallbackDt {

    private String orderid;
    private String merchantorderid;
    private String paytypeid;
    private String merchantid;
    private String type;
    private String amount;
    private String realamount;
    private String payamount;
    private String fee;
    /**
     * Boxed, so a notice without status leaves it null rather than 0; callers must check for null
     * before unboxing.
     */
    private Integer status;
    private String notifyurl;
    private String pushtime;
    private String notifymsg;
    private String callbackurl;
    private String firstname;
    private String lastname;
    private String mobile;
    private String remark;
    private String email;
    private String receivefee;
    private String receiveguarantefee;
    private String receivecappedfee;
    private String receiveregularfee;
    private String notifytime;
    private String sign;
    private String ext;
}
