/*
 * Looks up an NftInviteCode row by its code and writes a row back by id, both through MyBatis-Plus
 * helpers.
 */
package com.evredor.nft.service.nft.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.evredor.nft.bean.dao.NftInviteCode;
import com.evredor.nft.mapper.NftInviteCodeMapper;
import com.evredor.nft.service.nft.INftInviteCodeService;

import org.springframework.stereotype.Service;

/**
 * 投资邀请码 服务实现类
 */
@Service
public class NftInviteCodeServiceImpl extends ServiceImpl<NftInviteCodeMapper, NftInviteCode> implements INftInviteCodeService {

    @Override
    public NftInviteCode findByCode(String inviteCode) {
        QueryWrapper<NftInviteCode> query = new QueryWrapper<>();
        query.eq("invite_code", inviteCode);
        // LIMIT 1 together with getOne(false) returns at most one row, the first the database
        // yields, and null when the code is unknown.
        query.last("limit 1");
        return getOne(query, false);
    }

    @Override
    public Boolean edit(NftInviteCode inviteCode) {
        return updateById(inviteCode);
    }
}
