package com.evredor.nft.service.nft;

import com.baomidou.mybatisplus.extension.service.IService;
import com.evredor.nft.auth.ToBalanceNotEnoughException;
import com.evredor.nft.bean.dao.BallAdmin;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dao.NftPlayerCurrency;
import com.evredor.nft.bean.dto.req.player.nft.ToCurrencyRequest;
import com.evredor.nft.bean.dto.resp.BaseResponse;
import com.evredor.nft.bean.dto.resp.SearchResponse;

import java.util.List;

/**
 * (NftPlayerCurrency)表服务接口
 *
 */
public interface INftPlayerCurrencyService extends IService<NftPlayerCurrency> {

    /**
     * 搜索
     *
     * @param queryParam
     * @param pageNo
     * @param pageSize
     * @return
     */
    SearchResponse<NftPlayerCurrency> search(NftPlayerCurrency queryParam, Integer pageNo, Integer pageSize);

    /**
     * 新增数据
     *
     * @param currentUser 实例对象
     * @param cid         币种
     * @return 响应结果
     */
    BaseResponse insert(BallPlayer currentUser, Long cid);

    /**
     * 修改数据
     *
     * @param playerCurrency 余额及冻结的变动量
     * @return 实例对象
     */
    NftPlayerCurrency edit(NftPlayerCurrency playerCurrency) throws ToBalanceNotEnoughException;

    /**
     * 查询玩家的全部币种账户
     *
     * @param currentPlayer
     * @return
     */
    BaseResponse searchPlayerById(BallPlayer currentPlayer);

    /**
     * 查找账户
     *
     * @param playerId 玩家id
     * @param cid      币种id
     * @return 账户对象
     */
    NftPlayerCurrency findByPlayerAndCid(Long playerId, Long cid);

    /**
     * 个人币兑换
     *
     * @param toCurrencyRequest
     * @return
     */
    BaseResponse fromCurrencyTo(BallPlayer player, ToCurrencyRequest toCurrencyRequest);

    /**
     * 查询代理下玩家
     *
     * @param currentPlayer
     * @return
     */
    List<NftPlayerCurrency> findFriends(BallPlayer currentPlayer);

    /**
     * 修改用户余额
     *
     * @param playerCurrency
     * @return
     */
    BaseResponse changeMoney(NftPlayerCurrency playerCurrency, BallAdmin currentUser);
}
