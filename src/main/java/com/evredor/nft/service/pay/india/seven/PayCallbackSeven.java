/*
 * Holds the deposit notification the channel sends back; Jackson binds it and ignores unknown
 * properties, Lombok generates the accessors, and every field, including both amounts, stays a
 * String.
 */
package com.evredor.nft.service.pay.india.seven;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class PayCallbackSeven {
	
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
