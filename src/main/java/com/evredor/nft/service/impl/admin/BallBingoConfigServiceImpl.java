package com.evredor.nft.service.impl.admin;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.evredor.nft.bean.dao.BallBingoConfig;
import com.evredor.nft.bean.dto.model.BingoConfigDto;
import com.evredor.nft.bean.dto.model.BingoConfigMainDto;
import com.evredor.nft.bean.dto.model.BingoItemDto;
import com.evredor.nft.bean.dto.resp.BaseResponse;
import com.evredor.nft.mapper.BallBingoConfigMapper;
import com.evredor.nft.service.admin.IBallBingoConfigService;
import com.evredor.nft.utils.JsonUtil;
import com.evredor.nft.utils.TimeUtil;

import java.io.IOException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;

/**
 * The one bingo configuration. Its prize lists fill the wheel, whose position TimeUtil.getRandomPer
 * draws, so a saved list holds at least WHEEL_SIZE prizes and at least one worth the bet.
 */
@Service
public class BallBingoConfigServiceImpl extends ServiceImpl<BallBingoConfigMapper, BallBingoConfig> implements IBallBingoConfigService {

    public static final int WHEEL_SIZE = 9;

    /**
     * Cached under ball_bingo_config, which the start and every save clear.
     */
    @Override
    @Cacheable(value = "ball_bingo_config", key = "'one'", unless = "#result == null")
    public BallBingoConfig findOne() {
        QueryWrapper<BallBingoConfig> query = new QueryWrapper<>();
        query.orderByAsc("id");
        query.last("limit 1");
        return getOne(query, false);
    }

    @Override
    @CacheEvict(value = "ball_bingo_config", allEntries = true)
    public BaseResponse edit(BallBingoConfig bingoConfig) {
        try {
            if (bingoConfig.getOddsConfig0() != null && !isWheel(JsonUtil.fromJson(bingoConfig.getOddsConfig0(), BingoConfigMainDto.class))) {
                return BaseResponse.failedWithMsg("oddsConfig0 error");
            }
            if (!StringUtils.isBlank(bingoConfig.getOddsConfig1())) {
                for (BingoConfigMainDto item : JsonUtil.fromJsonToList(bingoConfig.getOddsConfig1(), BingoConfigMainDto.class)) {
                    if (!isWheel(item)) {
                        return BaseResponse.failedWithMsg("oddsConfig1 error");
                    }
                }
            }
        } catch (IOException e) {
            return BaseResponse.failedWithMsg("odds config error");
        }
        QueryWrapper<BallBingoConfig> query = new QueryWrapper<>();
        query.orderByAsc("id");
        query.last("limit 1");
        BallBingoConfig db = getOne(query, false);
        bingoConfig.setUpdatedAt(System.currentTimeMillis());
        boolean b;
        if (db == null) {
            bingoConfig.setId(null);
            bingoConfig.setCreatedAt(System.currentTimeMillis());
            b = save(bingoConfig);
        } else {
            bingoConfig.setId(db.getId());
            b = updateById(bingoConfig);
        }
        return b ? BaseResponse.SUCCESS : BaseResponse.failedWithMsg("edit error");
    }

    /**
     * The prize at a random wheel position of the model's list: oddsConfig0 for model 0, the entry
     * of oddsConfig1 whose bet is money for model 1.
     */
    @Override
    public BingoItemDto getLotteryPool(Integer model, Integer money) {
        BallBingoConfig one = findOne();
        BingoConfigMainDto main = null;
        try {
            if (model != null && model == 1) {
                for (BingoConfigMainDto item : JsonUtil.fromJsonToList(one.getOddsConfig1(), BingoConfigMainDto.class)) {
                    if (item.getBet().equals(money)) {
                        main = item;
                    }
                }
            } else {
                main = JsonUtil.fromJson(one.getOddsConfig0(), BingoConfigMainDto.class);
            }
        } catch (IOException e) {
            throw new IllegalStateException("bingo odds config", e);
        }
        if (main == null || !isWheel(main)) {
            throw new IllegalStateException("bingo odds config");
        }
        int index = TimeUtil.getRandomPer();
        return BingoItemDto.builder()
                .bingoMoney(main.getData().get(index).getBingoMoney())
                .money(main.getBet())
                .index(index)
                .build();
    }

    private static boolean isWheel(BingoConfigMainDto main) {
        if (main == null || main.getBet() == null || main.getData() == null || main.getData().size() < WHEEL_SIZE) {
            return false;
        }
        List<BingoConfigDto> prizes = main.getData();
        boolean worthBet = false;
        for (int i = 0; i < prizes.size(); i++) {
            Integer bingoMoney = prizes.get(i).getBingoMoney();
            if (bingoMoney == null || bingoMoney < 0) {
                return false;
            }
            if (i < WHEEL_SIZE && bingoMoney >= main.getBet()) {
                worthBet = true;
            }
        }
        return worthBet;
    }
}
