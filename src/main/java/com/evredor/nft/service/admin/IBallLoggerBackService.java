package com.evredor.nft.service.admin;

import com.baomidou.mybatisplus.extension.service.IService;
import com.evredor.nft.bean.dao.BallLoggerBack;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dao.BallSystemConfig;
import com.evredor.nft.bean.dto.req.report.ReportDataRequest;
import com.evredor.nft.bean.dto.resp.BaseResponse;
import com.evredor.nft.bean.dto.resp.SearchResponse;

import java.util.List;

/**
 * (BallLoggerBack)返佣记录服务接口
 */
public interface IBallLoggerBackService extends IService<BallLoggerBack> {

    /**
     * 批量插入返佣记录
     *
     * @return 插入条数
     */
    int insertMult(List<BallLoggerBack> list);

    /**
     * 返佣记录
     */
    SearchResponse<BallLoggerBack> search(BallLoggerBack queryParam, Integer pageNo, Integer pageSize);

    /**
     * 返佣记录-已派发到钱包
     */
    SearchResponse<BallLoggerBack> searchme(BallLoggerBack queryParam, Integer pageNo, Integer pageSize);

    /**
     * 报表: 按类型汇总返佣金额, money 不为 null
     */
    BallLoggerBack statis(ReportDataRequest reportDataRequest, int type, BallSystemConfig systemConfig);

    /**
     * 团队三级: 人数、激活人数、今日投资人数、今日注册人数
     */
    BaseResponse statisByFriendsTotalRank2(BallPlayer currentPlayer);

    /**
     * 团队三级: 返佣总收益、今日收益、人数、充值/未充值人数、今日投资人数、今日注册人数
     */
    BaseResponse statisByFriendsTotalRank3(BallPlayer currentPlayer);

    /**
     * 玩家累计已派发返佣
     */
    long statisPlayerAll(BallPlayer currentPlayer);

    /**
     * 玩家今日已派发返佣
     */
    long statisPlayerToday(BallPlayer currentPlayer);
}
