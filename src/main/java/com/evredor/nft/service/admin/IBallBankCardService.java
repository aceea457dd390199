package com.evredor.nft.service.admin;

import com.baomidou.mybatisplus.extension.service.IService;
import com.evredor.nft.bean.dao.BallBankCard;

/**
 * (BallBankCard)表服务接口: the players' bank cards
 *
 */
public interface IBallBankCardService extends IService<BallBankCard> {
}
