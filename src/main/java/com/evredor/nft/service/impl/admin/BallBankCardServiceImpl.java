package com.evredor.nft.service.impl.admin;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.evredor.nft.bean.dao.BallBankCard;
import com.evredor.nft.mapper.BallBankCardMapper;
import com.evredor.nft.service.admin.IBallBankCardService;

import org.springframework.stereotype.Service;

/**
 * (BallBankCard)表服务实现类
 *
 */
@Service
public class BallBankCardServiceImpl extends ServiceImpl<BallBankCardMapper, BallBankCard> implements IBallBankCardService {
}
