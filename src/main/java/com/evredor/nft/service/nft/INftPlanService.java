/*
 * Declares the plan service over NftPlan rows. On top of the generic MyBatis-Plus IService CRUD,
 * it adds paged admin search and write calls, lookups that take the current BallPlayer, lookups by
 * id or by type, no-argument batch calls, a pair of rank-list calls, and deleteDays, which takes a
 * plan id and a day count. The interface declares signatures only, so callers get whatever the
 * injected Spring bean does.
 */
package com.evredor.nft.service.nft;

import com.baomidou.mybatisplus.extension.service.IService;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dao.NftPlan;
import com.evredor.nft.bean.dto.resp.BaseResponse;
import com.evredor.nft.bean.dto.resp.SearchResponse;
import com.evredor.nft.bean.dto.resp.player.PlanPlayerRank;

import java.util.List;

/**
 * (NftPlan)投资产品服务接口
 */
public interface INftPlanService extends IService<NftPlan> {

    SearchResponse<NftPlan> search(NftPlan queryParam, Integer pageNo, Integer pageSize);

    NftPlan insert(NftPlan nftPlan);

    Boolean delete(Long id);

    Boolean edit(NftPlan nftPlan);

    Boolean status(NftPlan nftPlan);

    /**
     * 玩家可见的产品列表
     */
    List<NftPlan> findAll(BallPlayer currentPlayer);

    List<NftPlan> findAllReal();

    NftPlan findById(Long planId);

    NftPlan findOne();

    /**
     * 按类型取产品 (1 活期, 2 余额宝)
     */
    NftPlan findOne(int type);

    void inverstRange();

    void inverstRange2();

    /**
     * 余额宝产品
     */
    NftPlan findOneYu(BallPlayer currentPlayer);

    BaseResponse deleteDays(Long id, Integer days);

    void inverstInit();

    List<PlanPlayerRank> getPlanRank();

    List<PlanPlayerRank> createPlanRank();
}
