package com.evredor.nft.service.mail;

import com.evredor.nft.bean.dao.BallPlayerInvalidMail;
import com.evredor.nft.bean.dto.resp.BaseResponse;
import com.evredor.nft.bean.dto.resp.SearchResponse;

/**
 * 无效邮箱 服务类
 */
public interface IBallPlayerInvalidMailService {

    /**
     * 搜索
     *
     * @param queryParam 条件
     * @param pageNo     页码
     * @param pageSize   每页条数
     * @return 分页
     */
    SearchResponse<BallPlayerInvalidMail> search(BallPlayerInvalidMail queryParam, Integer pageNo, Integer pageSize);

    /**
     * 通过邮箱查询
     *
     * @param email 邮箱
     * @return 记录, 没有时 null
     */
    BallPlayerInvalidMail findByEmail(String email);

    /**
     * 新增
     *
     * @param invalidMail 记录
     * @return 记录
     */
    BallPlayerInvalidMail insert(BallPlayerInvalidMail invalidMail);

    /**
     * 删除
     *
     * @param id 记录id
     * @return 结果
     */
    BaseResponse del(Long id);
}
