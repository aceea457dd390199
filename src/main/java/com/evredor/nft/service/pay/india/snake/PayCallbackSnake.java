package com.evredor.nft.service.pay.india.snake;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

/**
 * SNAKE pay notice, with the snake_case keys of PayCallbackSeven; ext holds the sender's IP.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class PayCallbackSnake {

    private String merchant_id;
    private String app_id;
    private String system_order_id;
    private String merchant_order_id;
    private String amount;
    private String account_amount;
    private String order_status;
    private String msg;
    private String mock;
    private String sign;
    private String ext;
}
