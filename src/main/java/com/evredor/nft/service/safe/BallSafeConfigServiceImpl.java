/*
 * Keeps the BallSafeConfig settings row. findOne serves it from the Spring cache
 * "ball_safe_config" under key 'one' and creates a default row through init when the table is
 * empty. edit validates and stores the odds list, then evicts that cache entry so the next findOne
 * reads the database again.
 */
package com.evredor.nft.service.safe;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.evredor.nft.bean.dao.BallSafeConfig;
import com.evredor.nft.bean.dto.model.SafeRewardConfigDto;
import com.evredor.nft.bean.dto.resp.BaseResponse;
import com.evredor.nft.mapper.BallSafeConfigMapper;
import com.evredor.nft.utils.JsonUtil;
import com.evredor.nft.utils.RedisUtil;
import com.evredor.nft.utils.ResponseMessageUtil;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;

@Service
public class BallSafeConfigServiceImpl extends ServiceImpl<BallSafeConfigMapper, BallSafeConfig> implements IBallSafeConfigService {

    @Autowired
    RedisUtil redisUtil;

    /**
     * Saves a row with only rate set. Each call inserts another row, and once two rows exist
     * findOne's getOne will throw.
     */
    @Override
    public BallSafeConfig init() {
        BallSafeConfig build = BallSafeConfig.builder().rate("86").build();
        save(build);
        return build;
    }

    /**
     * A null result is never cached, so an empty table is checked again on the next call. After
     * init, the second getOne picks up the row just saved.
     */
    @Override
    @Cacheable(value = "ball_safe_config",key="'one'",unless="#result==null")
    public BallSafeConfig findOne() {
        BallSafeConfig one  =getOne(new QueryWrapper<>());
        if(one==null){
            init();
            one =getOne(new QueryWrapper<>());
        }
        return one;
    }


    @Override
    @CacheEvict(value = "ball_safe_config",key="'one'")
    public BaseResponse edit(BallSafeConfig config) {
        try {
            config.setUpdatedAt(System.currentTimeMillis());
            // Orders the ranges by ascending min, so the stored JSON is always sorted.
            Collections.sort(config.getOdds(), (o1, o2) -> (int) (o1.getMin() - o2.getMin()));
            // The key joins min and max as text. Two ranges with the same min and max collapse to
            // one entry, which makes the set smaller than the list, and the edit is rejected with
            // code 103.
            Set<String> set = new HashSet<>();
            for (SafeRewardConfigDto item:config.getOdds()){
                set.add(item.getMin()+""+item.getMax());
            }
            if(config.getOdds().size()!=set.size()){
                return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "e21"));
            }
            // The sorted odds are serialized into rewardConfig before updateById. Any exception,
            // such as a null odds list, is reported as "format error".
            config.setRewardConfig(JsonUtil.toJson(config.getOdds()));
            updateById(config);
            return BaseResponse.SUCCESS;
        }catch (Exception e){
            e.printStackTrace();
            return BaseResponse.failedWithMsg("format error");
        }

    }



}
