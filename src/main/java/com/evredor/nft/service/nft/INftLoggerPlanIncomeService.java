package com.evredor.nft.service.nft;

import com.baomidou.mybatisplus.extension.service.IService;
import com.evredor.nft.bean.dao.NftLoggerPlanIncome;
import com.evredor.nft.bean.dto.resp.SearchResponse;

/**
 * (NftLoggerPlanIncome)投资每日收益记录服务接口
 */
public interface INftLoggerPlanIncomeService extends IService<NftLoggerPlanIncome> {

    /**
     * 按订单或玩家分页查询收益记录
     */
    SearchResponse<NftLoggerPlanIncome> search(NftLoggerPlanIncome queryParam, Integer pageNo, Integer pageSize);

    /**
     * 新增收益记录
     */
    NftLoggerPlanIncome insert(NftLoggerPlanIncome loggerPlanIncome);
}
