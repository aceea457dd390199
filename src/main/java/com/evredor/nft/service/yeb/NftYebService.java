/*
 * Keeps one NftYeb record per player, holding an accumulated max and an agree value.
 * findByPlayerId creates the record the first time a player is looked up. edit reads that row,
 * then applies an increment to max with a compare-and-set update that retries until it succeeds;
 * editById writes by id with no such check.
 */
package com.evredor.nft.service.yeb;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dao.NftYeb;
import com.evredor.nft.mapper.NftYebMapper;
import com.evredor.nft.service.IBasePlayerService;
import com.evredor.nft.utils.RedisUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class NftYebService extends ServiceImpl<NftYebMapper, NftYeb> {
    @Autowired
    RedisUtil redisUtil;

    @Autowired
    private IBasePlayerService basePlayerService;

    public NftYeb init(BallPlayer ballPlayer,Long max) {
        NftYeb build = NftYeb.builder()
                // 用户id
                .playerId(ballPlayer.getId())
                // 累计入金
                .max(max)
                .build();
        // 加入数据库
        build.setCreatedAt(System.currentTimeMillis());
        this.save(build);
        return build;
    }

    public NftYeb findByPlayerId(Long playerId,Long max) {
        QueryWrapper queryWrapper = new QueryWrapper();
        queryWrapper.eq("player_id", playerId);
        NftYeb one = getOne(queryWrapper);
        // When no row exists, one is saved with the passed max and the lookup repeats with null
        // max; the repeat finds the new row, so that null is never stored.
        if (one == null) {
            init(basePlayerService.findById(playerId),max);
            one = findByPlayerId(playerId,null);
        }
        return one;
    }

    public NftYeb edit(NftYeb yeb) {
        NftYeb db = findByPlayerId(yeb.getPlayerId(),null);
        NftYeb edit = NftYeb.builder().build();
        while (true) {
            edit.setId(db.getId());
            edit.setUpdatedAt(System.currentTimeMillis());
            // max is applied as a delta: with 100 stored and 50 passed, 150 is written.
            if (yeb.getMax() != null) {
                edit.setMax(db.getMax() + yeb.getMax());
            }
            if (yeb.getAgree() != null) {
                edit.setAgree(yeb.getAgree());
            }
            // When a delta is given, the update also requires max to still equal the value read,
            // so a concurrent change makes it match no row and return false.
            boolean b = update(edit, new LambdaUpdateWrapper<NftYeb>()
                    .eq(NftYeb::getId, db.getId())
                    .eq(yeb.getMax() != null, NftYeb::getMax, db.getMax()));
            if (b) {
                return getById(db.getId());
            }
            // Re-reads the row and retries; in the example, if another writer had already set max
            // to 120, the next pass writes 170.
            db = findByPlayerId(yeb.getPlayerId(),null);
        }
    }

    public void editById(NftYeb yeb) {
        updateById(yeb);
    }
}
