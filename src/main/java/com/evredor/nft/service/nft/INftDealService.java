package com.evredor.nft.service.nft;

import com.baomidou.mybatisplus.extension.service.IService;
import com.evredor.nft.bean.dao.NftDeal;
import com.evredor.nft.bean.dto.resp.SearchResponse;

import java.io.IOException;

/**
 * 交易(道具) 服务接口
 *
 */
public interface INftDealService extends IService<NftDeal> {

    /**
     * 道具列表
     *
     * @param cursor   页码
     * @param pageSize
     * @return
     */
    SearchResponse<NftDeal> dealList(Integer cursor, long pageSize) throws IOException;

    /**
     * 从市场拉取道具
     */
    void refreshData();

    /**
     * 从道具复制成交记录
     */
    void refreshData2();

    /**
     * 搜索
     *
     * @param queryParam
     * @param pageNo
     * @param pageSize
     * @return
     */
    SearchResponse<NftDeal> search(NftDeal queryParam, Integer pageNo, Integer pageSize);

    /**
     * 新增数据
     *
     * @param sysUserRequest 实例对象
     * @return 实例对象
     */
    NftDeal insert(NftDeal sysUserRequest);

    /**
     * 修改数据
     *
     * @param ballPlayer 实例对象
     * @return 是否成功
     */
    Boolean edit(NftDeal ballPlayer);

    /**
     * 状态数据
     *
     * @param ballPlayer 实例对象
     * @return 是否成功
     */
    Boolean status(NftDeal ballPlayer);

    /**
     * 删除数据
     *
     * @param id id
     * @return 是否成功
     */
    Boolean delete(String id);

    /**
     * 通过ID查询
     *
     * @param id id
     * @return 实例对象
     */
    NftDeal findById(String id);

    /**
     * 启动时补齐道具和成交记录
     */
    void init();
}
