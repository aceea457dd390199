/*
 * Declares the activation-code service on top of the MyBatis-Plus IService, so implementations
 * also carry the generic CRUD methods. Beyond paging and lookup by code, it covers batch creation
 * on behalf of an admin and a status refresh for expired codes.
 */
package com.evredor.nft.service.nft;

import com.baomidou.mybatisplus.extension.service.IService;
import com.evredor.nft.bean.dao.BallAdmin;
import com.evredor.nft.bean.dao.NftActivationCode;
import com.evredor.nft.bean.dto.resp.BaseResponse;
import com.evredor.nft.bean.dto.resp.SearchResponse;

/**
 * (NftActivationCode)激活码服务接口
 */
public interface INftActivationCodeService extends IService<NftActivationCode> {

    /**
     * Returns one page of codes in a SearchResponse, with page arguments boxed as Integer.
     */
    SearchResponse<NftActivationCode> search(NftActivationCode queryParam, Integer pageNo, Integer pageSize);

    /**
     * 通过激活码查询, 无则 null
     */
    NftActivationCode findByCode(String inviteCode);

    /**
     * 批量生成激活码
     */
    BaseResponse insert(NftActivationCode activationCode, BallAdmin ballAdmin);

    /**
     * Reports its outcome as a Boolean, unlike insert, which answers with a BaseResponse.
     */
    Boolean edit(NftActivationCode activationCode);

    /**
     * 过期激活码置为失效
     */
    void refreshStatus();
}
