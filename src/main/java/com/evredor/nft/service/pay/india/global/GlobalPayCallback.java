package com.evredor.nft.service.pay.india.global;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

/**
 * Global pay and payout notice; keys as in GlobalPayResponse. ext holds the sender's IP.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class GlobalPayCallback {

    private Integer code;
    private String msg;
    private String status;
    private String tran_flow;
    private String pay_serial_no;
    private String sys_time;
    private String amount;
    private String yul1;
    private String yul3;
    private String yul4;
    private String yul5;
    private String sign;
    private String ext;
}
