/*
 * Service contract for the SMS verification-code send log: standard MyBatis-Plus CRUD on
 * BallLoggerSms plus a paged search and an insert that returns the stored record.
 */
package com.evredor.nft.service.sms;

import com.baomidou.mybatisplus.extension.service.IService;
import com.evredor.nft.bean.dao.BallLoggerSms;
import com.evredor.nft.bean.dto.resp.SearchResponse;

/**
 * <p>
 * 发送验证码日志 服务类
 * </p>
 *
 */
public interface IBallLoggerSmsService extends IService<BallLoggerSms> {
    SearchResponse<BallLoggerSms> search(BallLoggerSms queryParam, Integer pageNo, Integer pageSize);

    BallLoggerSms insert(BallLoggerSms balanceChange);
}
