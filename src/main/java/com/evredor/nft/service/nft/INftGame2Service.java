package com.evredor.nft.service.nft;

import com.baomidou.mybatisplus.extension.service.IService;
import com.evredor.nft.bean.dao.NftGame2;
import com.evredor.nft.bean.dto.resp.SearchResponse;

import java.io.IOException;

/**
 * 赛事(第二列表) 服务接口
 *
 */
public interface INftGame2Service extends IService<NftGame2> {

    /**
     * 搜索
     *
     * @param status
     * @param pageNo
     * @param pageSize
     * @return
     */
    SearchResponse<NftGame2> search(Integer status, long pageNo, long pageSize) throws IOException;

    /**
     * 新增数据
     *
     * @param game2 实例对象
     * @return 实例对象
     */
    NftGame2 insert(NftGame2 game2);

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
     * @param game2 实例对象
     * @return 是否成功
     */
    Boolean edit(NftGame2 game2);
}
