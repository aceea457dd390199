package com.evredor.nft.service.nft;

import com.baomidou.mybatisplus.extension.service.IService;
import com.evredor.nft.bean.dao.NftInviteCode;

/**
 * (NftInviteCode)投资邀请码服务接口
 */
public interface INftInviteCodeService extends IService<NftInviteCode> {

    /**
     * 通过邀请码查询, 无则 null
     */
    NftInviteCode findByCode(String inviteCode);

    /**
     * 修改数据
     */
    Boolean edit(NftInviteCode inviteCode);
}
