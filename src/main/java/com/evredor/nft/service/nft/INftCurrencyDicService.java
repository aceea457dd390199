package com.evredor.nft.service.nft;

import com.baomidou.mybatisplus.extension.service.IService;
import com.evredor.nft.bean.dao.NftCurrencyDic;
import com.evredor.nft.bean.dto.resp.SearchResponse;

import java.util.List;

/**
 * (NftCurrencyDic)表服务接口
 *
 */
public interface INftCurrencyDicService extends IService<NftCurrencyDic> {

    /**
     * 搜索
     *
     * @param queryParam
     * @param pageNo
     * @param pageSize
     * @return
     */
    SearchResponse<NftCurrencyDic> search(NftCurrencyDic queryParam, Integer pageNo, Integer pageSize);

    /**
     * 通过ID查询币种
     *
     * @param id 币种id
     * @return 币种对象
     */
    NftCurrencyDic findById(Long id);

    /**
     * 通过名称查币种
     *
     * @param name
     * @return
     */
    NftCurrencyDic findByName(String name);

    /**
     * 查询全部币种
     *
     * @return 对象列表
     */
    List<NftCurrencyDic> findByAll();

    /**
     * 新增数据
     *
     * @param currency 实例对象
     * @return 实例对象
     */
    NftCurrencyDic insert(NftCurrencyDic currency);

    /**
     * 修改数据
     *
     * @param currency 实例对象
     * @return 是否成功
     */
    Boolean edit(NftCurrencyDic currency);

    /**
     * 状态数据
     *
     * @param currency 实例对象
     * @return 是否成功
     */
    Boolean status(NftCurrencyDic currency);
}
