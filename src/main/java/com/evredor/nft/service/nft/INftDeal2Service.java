package com.evredor.nft.service.nft;

import com.baomidou.mybatisplus.extension.service.IService;
import com.evredor.nft.bean.dao.NftDeal2;
import com.evredor.nft.bean.dto.resp.SearchResponse;

/**
 * 交易记录 服务接口
 *
 */
public interface INftDeal2Service extends IService<NftDeal2> {

    /**
     * 交易记录列表
     *
     * @param pageNo
     * @param pageSize
     * @return
     */
    SearchResponse<NftDeal2> dealList(Integer pageNo, long pageSize);

    /**
     * 通过ID查询
     *
     * @param id id
     * @return 实例对象
     */
    NftDeal2 findById(String id);

    /**
     * 新增数据, 保存失败时抛出
     *
     * @param item 实例对象
     */
    void add(NftDeal2 item);

    /**
     * 修改数据
     *
     * @param item 实例对象
     */
    void edit(NftDeal2 item);
}
