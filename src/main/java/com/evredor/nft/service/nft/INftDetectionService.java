package com.evredor.nft.service.nft;

import com.baomidou.mybatisplus.extension.service.IService;
import com.evredor.nft.bean.dao.NftDetection;
import com.evredor.nft.bean.dto.resp.SearchResponse;

/**
 * 检测(发现) 服务接口
 *
 */
public interface INftDetectionService extends IService<NftDetection> {

    /**
     * 搜索
     *
     * @param queryParam
     * @param pageNo
     * @param pageSize
     * @return
     */
    SearchResponse<NftDetection> search(NftDetection queryParam, Integer pageNo, Integer pageSize);

    /**
     * 前台列表, 只含显示中的
     *
     * @param queryParam
     * @param pageNo
     * @param pageSize
     * @return
     */
    SearchResponse<NftDetection> searchH5(NftDetection queryParam, Integer pageNo, Integer pageSize);

    /**
     * 新增数据
     *
     * @param detection 实例对象
     * @return 实例对象
     */
    NftDetection insert(NftDetection detection);

    /**
     * 删除数据
     *
     * @param id id
     * @return 是否成功
     */
    Boolean delete(Long id);

    /**
     * 修改数据
     *
     * @param detection 实例对象
     * @return 是否成功
     */
    Boolean edit(NftDetection detection);

    /**
     * 状态数据
     *
     * @param detection 实例对象
     * @return 是否成功
     */
    Boolean status(NftDetection detection);

    /**
     * 通过ID查询
     *
     * @param id id
     * @return 实例对象
     */
    NftDetection findById(Long id);
}
