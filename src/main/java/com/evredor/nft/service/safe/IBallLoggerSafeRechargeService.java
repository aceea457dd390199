/*
 * Declares the service contract for BallLoggerSafeRecharge records on top of MyBatis-Plus
 * IService, which supplies the generic CRUD. It adds admin-wide and per-player paged searches,
 * lookups by id and by order number, and an insert that returns the entity. It also adds an editRe
 * that returns a BaseResponse and several statistics methods. Some statistics methods return an
 * aggregate record, and others are void and take caller-supplied DTOs and maps.
 */
package com.evredor.nft.service.safe;

import com.baomidou.mybatisplus.extension.service.IService;
import com.evredor.nft.auth.ToBalanceNotEnoughException;
import com.evredor.nft.bean.dao.BallBalanceChange;
import com.evredor.nft.bean.dao.BallLoggerSafeRecharge;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dao.BallProxyLogger;
import com.evredor.nft.bean.dao.BallSystemConfig;
import com.evredor.nft.bean.dto.req.report.ReportDataRequest;
import com.evredor.nft.bean.dto.req.report.ReportOperateRequest;
import com.evredor.nft.bean.dto.resp.BaseResponse;
import com.evredor.nft.bean.dto.resp.SearchResponse;
import com.evredor.nft.bean.dto.resp.admin.ProxyStatis2Dto;
import com.evredor.nft.bean.dto.resp.admin.ProxyStatis3Dto;
import com.evredor.nft.bean.dto.resp.admin.ProxyStatisDto;

import java.io.IOException;
import java.text.ParseException;
import java.util.List;
import java.util.Map;

public interface IBallLoggerSafeRechargeService extends IService<BallLoggerSafeRecharge> {

    SearchResponse<BallLoggerSafeRecharge> search(BallLoggerSafeRecharge queryParam, Integer pageNo, Integer pageSize);

    SearchResponse<BallLoggerSafeRecharge> search(BallPlayer player,BallLoggerSafeRecharge queryParam, Integer pageNo, Integer pageSize);

    BallLoggerSafeRecharge insert(BallLoggerSafeRecharge recharge);

    BallLoggerSafeRecharge findById(Long id);

    BallLoggerSafeRecharge findByOrderNo(String batchId);

    boolean edit(BallLoggerSafeRecharge recharge);

    /**
     * Declares three checked exceptions, so every caller must handle or rethrow IOException,
     * ParseException and ToBalanceNotEnoughException.
     */
    BaseResponse editRe(BallLoggerSafeRecharge recharge) throws IOException, ParseException, ToBalanceNotEnoughException;

    Long statisTotal();

    void refreshStatus();

    /**
     * Overload that takes a map of Long keys to day-begin values, whereas the next one takes a
     * single proxy player.
     */
    BallLoggerSafeRecharge statisTotal(ReportDataRequest reportRequest, BallSystemConfig systemConfig, Map<Long, Long> allDayBegins);

    BallLoggerSafeRecharge statisTotal(ReportDataRequest reportRequest, BallSystemConfig systemConfig, BallPlayer proxyPlayer);

    /**
     * void. The caller-supplied total, map and DTOs are the only outputs visible in this
     * signature.
     */
    void search(BallProxyLogger queryParam, List<Long> playerIds, ProxyStatisDto total, Map<Long, ProxyStatisDto> map, BallPlayer proxy, BallSystemConfig systemConfig);

    void searchProxy2(BallProxyLogger queryParam, Map<String, ProxyStatis2Dto> map, BallPlayer proxy, ProxyStatis2Dto total, BallSystemConfig systemConfig);

    void statisOperate(List<BallBalanceChange> changes, ReportOperateRequest reportRequest);

    /**
     * void. Results can only surface through the passed proxy, total and playerMap objects.
     */
    void statisTotal(BallProxyLogger proxyLogger, BallSystemConfig systemConfig, ProxyStatis3Dto proxy, ProxyStatis3Dto total, Map<Long, Integer> playerMap);

    void statisTotalB(BallProxyLogger proxyLogger, ProxyStatis3Dto tt,ProxyStatis3Dto proxy);
}
