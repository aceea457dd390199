/*
 * Binds the outer ONE notice; the fields of PayCallBackDtoOne2 can be read only once data is
 * decrypted and parsed into that class.
 */
package com.evredor.nft.bean.dto.api.one;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

/**
 * ONE notice as posted: data is the encrypted body (see PayCallBackDtoOne2), extInfo holds the
 * sender's IP.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class PayCallBackDtoOne {

    private String data;
    private String extInfo;
}
