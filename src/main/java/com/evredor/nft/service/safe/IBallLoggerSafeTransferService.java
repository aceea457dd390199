/*
 * Declares the service contract for BallLoggerSafeTransfer records on top of MyBatis-Plus
 * IService. It adds paged searches, lookups, insert and edit, plus two player operations, editRe
 * and toBalance, that return BaseResponse and declare ToBalanceNotEnoughException. Its statistics
 * methods either return a Long or an aggregate record, or fill caller-supplied DTOs and maps.
 */
package com.evredor.nft.service.safe;

import com.baomidou.mybatisplus.extension.service.IService;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.evredor.nft.auth.ToBalanceNotEnoughException;
import com.evredor.nft.bean.dao.BallBalanceChange;
import com.evredor.nft.bean.dao.BallLoggerSafeTransfer;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dao.BallProxyLogger;
import com.evredor.nft.bean.dao.BallSystemConfig;
import com.evredor.nft.bean.dto.req.player.SafeTransferRequest;
import com.evredor.nft.bean.dto.req.player.ToBalanceRequest;
import com.evredor.nft.bean.dto.req.report.ReportDataRequest;
import com.evredor.nft.bean.dto.req.report.ReportOperateRequest;
import com.evredor.nft.bean.dto.resp.BaseResponse;
import com.evredor.nft.bean.dto.resp.SearchResponse;
import com.evredor.nft.bean.dto.resp.admin.ProxyStatis3Dto;
import com.evredor.nft.bean.dto.resp.admin.ProxyStatisDto;

import java.text.ParseException;
import java.util.List;
import java.util.Map;

public interface IBallLoggerSafeTransferService extends IService<BallLoggerSafeTransfer> {

    SearchResponse<BallLoggerSafeTransfer> search(BallLoggerSafeTransfer queryParam, Integer pageNo, Integer pageSize);

    SearchResponse<BallLoggerSafeTransfer> search(BallPlayer player,BallLoggerSafeTransfer queryParam, Integer pageNo, Integer pageSize);

    BallLoggerSafeTransfer insert(BallLoggerSafeTransfer transfer);

    BallLoggerSafeTransfer findById(Long id);

    BallLoggerSafeTransfer findByOrderId(String batchId);

    boolean edit(BallLoggerSafeTransfer transfer);

    /**
     * Callers must handle ParseException, ToBalanceNotEnoughException and JsonProcessingException.
     */
    BaseResponse editRe(BallPlayer player, SafeTransferRequest transferRequest) throws ParseException, ToBalanceNotEnoughException, JsonProcessingException;

    /**
     * Only ToBalanceNotEnoughException is declared here, unlike editRe's three checked exceptions.
     */
    BaseResponse toBalance(BallPlayer player, ToBalanceRequest recharge) throws ToBalanceNotEnoughException;

    Long statisTotal();

    BallLoggerSafeTransfer statisTotal(ReportDataRequest reportRequest, BallSystemConfig systemConfig);

    /**
     * void. Outputs are visible only through total and map.
     */
    void search(BallProxyLogger queryParam, List<Long> playerIds, ProxyStatisDto total, Map<Long, ProxyStatisDto> map, BallPlayer player, BallSystemConfig systemConfig);

    void statisOperate(List<BallBalanceChange> changes, ReportOperateRequest reportRequest);

    /**
     * void. The proxy and total DTOs passed in are the only outputs visible here.
     */
    void statisTotal(BallProxyLogger proxyLogger, BallSystemConfig systemConfig, ProxyStatis3Dto proxy, ProxyStatis3Dto total);
}
