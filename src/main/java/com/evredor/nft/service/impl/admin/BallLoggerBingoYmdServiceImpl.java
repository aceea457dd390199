/*
 * Keeps one summary row per day of bingo activity in the daily table, built from the aggregates of
 * BallLoggerBingoServiceImpl. statisDay() stores yesterday's totals. statisDay(String) rebuilds
 * any date on a background thread, inserting the row or, when the insert fails, updating the
 * existing row for that date.
 */
package com.evredor.nft.service.impl.admin;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.evredor.nft.bean.dao.BallLoggerBingo;
import com.evredor.nft.bean.dao.BallLoggerBingoYmd;
import com.evredor.nft.bean.dto.resp.BaseResponse;
import com.evredor.nft.bean.dto.resp.SearchResponse;
import com.evredor.nft.mapper.BallLoggerBingoYmdMapper;
import com.evredor.nft.service.admin.IBallLoggerBingoYmdService;
import com.evredor.nft.utils.ThreadPoolUtil;
import com.evredor.nft.utils.TimeUtil;

import java.text.ParseException;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BallLoggerBingoYmdServiceImpl extends ServiceImpl<BallLoggerBingoYmdMapper, BallLoggerBingoYmd> implements IBallLoggerBingoYmdService {
    @Resource
    BallLoggerBingoYmdMapper mapper;
    @Autowired
    BallLoggerBingoServiceImpl loggerBingoService;

    /**
     * Pages the daily rows, newest first. queryParam is never applied.
     */
    @Override
    public SearchResponse<BallLoggerBingoYmd> search(BallLoggerBingoYmd queryParam, Integer pageNo, Integer pageSize) {
        SearchResponse<BallLoggerBingoYmd> response = new SearchResponse<>();
        Page<BallLoggerBingoYmd> page = new Page<>(pageNo, pageSize);
        QueryWrapper<BallLoggerBingoYmd> query = new QueryWrapper<BallLoggerBingoYmd>();
        query.orderByDesc("id");
        IPage<BallLoggerBingoYmd> pages = page(page, query);
        response.setPageNo(pages.getCurrent());
        response.setPageSize(pages.getSize());
        response.setTotalCount(pages.getTotal());
        response.setTotalPage(pages.getPages());
        response.setResults(pages.getRecords());
        return response;
    }

    /**
     * Saves yesterday's totals, or nothing when no stake money was recorded. bingoCount takes the
     * distinct-player count, which the aggregate returns in playerId.
     */
    @Override
    public void statisDay() {
        BallLoggerBingo statis = loggerBingoService.statisYestoday();
        if (statis == null || statis.getMoney() == null || statis.getMoney() == 0) {
            return;
        }
        save(BallLoggerBingoYmd.builder().ymd(TimeUtil.longToStringYmd(TimeUtil.getBeginDayOfYesterday().getTime())).money(statis.getMoney()).bingoMoney(statis.getBingoMoney()).bingoCount(statis.getPlayerId().intValue()).build());

    }

    /**
     * Returns a "processing" message at once, while the work runs on the thread pool. The caller
     * is never told whether the save succeeded.
     */
    @Override
    public BaseResponse statisDay(String ymd) {
        ThreadPoolUtil.execSaki(new Runnable() {
            @Override
            public void run() {
                BallLoggerBingoYmd save = null;
                try {
                    BallLoggerBingo statis = loggerBingoService.statisDay(ymd);
                    save = BallLoggerBingoYmd.builder().ymd(ymd).money(statis.getMoney()).bingoMoney(statis.getBingoMoney() == null ? 0 : statis.getBingoMoney()).bingoCount(statis.getPlayerId().intValue()).build();
                    save(save);
                } catch (ParseException e) {
                } catch (Exception e) {
                    // the day already has a row: update it instead
                    QueryWrapper queryWrapper = new QueryWrapper();
                    // Looks up the existing row for the date so that the computed totals overwrite
                    // it under its id.
                    queryWrapper.eq("ymd", ymd);
                    BallLoggerBingoYmd one = getOne(queryWrapper);
                    save.setId(one.getId());
                    updateById(save);
                }
            }
        });

        return BaseResponse.successWithMsg("统计中,请稍候查看...");
    }
}
