/*
 * Holds the fields of a decrypted ONE notice and skips unknown keys; amount stays text, so 1050
 * means 10.50 once divided by 100.
 */
package com.evredor.nft.bean.dto.api.one;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

/**
 * Decrypted ONE notice body; the amount is in cents.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class PayCallBackDtoOne2 {

    private String merchantNo;
    private String channelNo;
    private String amount;
    private String status;
}
