package com.evredor.nft.service.nft;

import com.baomidou.mybatisplus.extension.service.IService;
import com.evredor.nft.bean.dao.NftVideo;
import com.evredor.nft.bean.dto.resp.SearchResponse;

/**
 * 视频 服务接口
 *
 */
public interface INftVideoService extends IService<NftVideo> {

    /**
     * 搜索
     *
     * @param queryParam
     * @param pageNo
     * @param pageSize
     * @return
     */
    SearchResponse<NftVideo> search(NftVideo queryParam, Integer pageNo, Integer pageSize);
}
