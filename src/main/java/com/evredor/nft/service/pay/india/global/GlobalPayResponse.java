/*
 * Jackson reads the pay service's JSON answer into this object: an integer code plus string
 * message, status, IDs, time, amount and pay URL. Keys with no matching field are ignored.
 */
package com.evredor.nft.service.pay.india.global;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown=true)
public class GlobalPayResponse {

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

    /** The pay URL, in the answer to an order request. */
    private String pay_url;
}
