package com.evredor.nft.service.admin;

import com.baomidou.mybatisplus.extension.service.IService;
import com.evredor.nft.bean.dao.BallBingoConfig;
import com.evredor.nft.bean.dto.model.BingoItemDto;
import com.evredor.nft.bean.dto.resp.BaseResponse;

/**
 * (BallBingoConfig)表服务接口
 *
 */
public interface IBallBingoConfigService extends IService<BallBingoConfig> {

    /**
     * 抽奖配置(唯一一行)
     *
     * @return 配置对象
     */
    BallBingoConfig findOne();

    /**
     * 保存配置
     *
     * @param bingoConfig 配置
     * @return 响应结果
     */
    BaseResponse edit(BallBingoConfig bingoConfig);

    /**
     * 抽一个奖项
     *
     * @param model 模式 0普通 1埋雷
     * @param money 埋雷模式的下注金额
     * @return 奖金,下注金额,奖项位置
     */
    BingoItemDto getLotteryPool(Integer model, Integer money);
}
