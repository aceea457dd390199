package com.evredor.nft.service.mail;

import com.evredor.nft.bean.dao.BallLoggerMail;
import com.evredor.nft.bean.dto.resp.SearchResponse;

/**
 * 邮件发送记录 服务类
 */
public interface IBallLoggerMailService {

    /**
     * 搜索
     *
     * @param queryParam 条件
     * @param pageNo     页码
     * @param pageSize   每页条数
     * @return 分页
     */
    SearchResponse<BallLoggerMail> search(BallLoggerMail queryParam, Integer pageNo, Integer pageSize);

    /**
     * 新增
     *
     * @param loggerMail 记录
     * @return 记录
     */
    BallLoggerMail insert(BallLoggerMail loggerMail);
}
