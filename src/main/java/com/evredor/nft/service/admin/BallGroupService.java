/*
 * Stores admin roles through MyBatis-Plus's generic service; findById only delegates to the
 * inherited getById and adds no caching or checks.
 */
package com.evredor.nft.service.admin;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.evredor.nft.bean.dao.BallGroup;
import com.evredor.nft.mapper.BallGroupMapper;

import org.springframework.stereotype.Service;

/**
 * The admin roles.
 */
@Service
public class BallGroupService extends ServiceImpl<BallGroupMapper, BallGroup> {

    /**
     * The role with this id, or null.
     */
    public BallGroup findById(Long id) {
        return getById(id);
    }
}
