/*
 * Contract for sending SMS verification codes, listing SMS entries, checking a code against a
 * phone number and clearing a phone's code by type.
 */
package com.evredor.nft.service.sms;

import com.evredor.nft.bean.dto.resp.BaseResponse;

import java.util.List;

public interface ISmsService {

    BaseResponse sendSms(String number, String area, String code, String prefix, int expiredTime, String ip);

    List<String> smsList();

    BaseResponse checkCode(String phone, String code);

    void clearCode(String phone, String type);
}
