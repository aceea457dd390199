/*
 * Declares the withdrawal channel settings: a lookup by channel type and a paged search, on top of
 * the generic CRUD.
 */
package com.evredor.nft.service.admin;

import com.baomidou.mybatisplus.extension.service.IService;
import com.evredor.nft.bean.dao.BallWithdrawManagement;
import com.evredor.nft.bean.dto.resp.SearchResponse;

/**
 * (BallWithdrawManagement)表服务接口: the withdrawal channels
 *
 */
public interface IBallWithdrawManagementService extends IService<BallWithdrawManagement> {

    /**
     * The channel of that type.
     */
    BallWithdrawManagement findByType(Integer type);

    /**
     * Returns the page, chosen by pageNo and pageSize, of channels that match queryParam.
     */
    SearchResponse<BallWithdrawManagement> search(BallWithdrawManagement queryParam, Integer pageNo, Integer pageSize);
}
