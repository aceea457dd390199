/*
 * Manages each player's X account balance (one NftTrans row per player) and the admin operations
 * that move money into it. findByPlayerId creates the row from the player's data the first time it
 * is accessed. edit applies a signed amount in a retry loop and refuses any result below zero.
 * changeMoney converts an admin's decimal amount into stored units, applies it through edit,
 * writes the before and after balances to the NftTransChange ledger and sends an admin notice.
 * repairPay inserts a recharge log with status 2 for a player and passes it to the recharge log
 * service.
 */
package com.evredor.nft.service.trans;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.evredor.nft.auth.ToBalanceNotEnoughException;
import com.evredor.nft.bean.dao.BallAdmin;
import com.evredor.nft.bean.dao.BallLoggerSafeRecharge;
import com.evredor.nft.bean.dao.BallPaymentManagement;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dao.NftTrans;
import com.evredor.nft.bean.dao.NftTransChange;
import com.evredor.nft.bean.dto.resp.BaseResponse;
import com.evredor.nft.bean.dto.resp.SearchResponse;
import com.evredor.nft.config.SomeConfig;
import com.evredor.nft.mapper.NftTransMapper;
import com.evredor.nft.service.IBasePlayerService;
import com.evredor.nft.service.admin.IBallLoggerWithdrawalService;
import com.evredor.nft.service.admin.IBallPaymentManagementService;
import com.evredor.nft.service.admin.IBallSystemConfigService;
import com.evredor.nft.service.safe.IBallLoggerSafeRechargeService;
import com.evredor.nft.utils.BigDecimalUtil;
import com.evredor.nft.utils.RedisUtil;
import com.evredor.nft.utils.ResponseMessageUtil;
import com.evredor.nft.utils.TgNoticeUtil;

import java.io.IOException;
import java.text.ParseException;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * X账户 服务类
 * </p>
 *
 */
@Service
public class NftTransService extends ServiceImpl<NftTransMapper, NftTrans> {

    @Autowired
    RedisUtil redisUtil;

    @Autowired
    private IBasePlayerService basePlayerService;
    @Autowired
    private IBallPaymentManagementService paymentManagementService;
    @Autowired
    private IBallSystemConfigService systemConfigService;
    @Autowired
    private IBallLoggerWithdrawalService loggerWithdrawalService;
    @Autowired
    IBallLoggerSafeRechargeService loggerSafeRechargeService;

    @Autowired
    SomeConfig someConfig;

    @Autowired
    private NftTransChangeService transChangeService;

    @Resource
    private TgNoticeUtil tgNoticeUtil;

    public SearchResponse<NftTrans> search(NftTrans paramQuery,
        Integer pageNo, Integer pageSize) {
        SearchResponse<NftTrans> response = new SearchResponse<>();
        Page<NftTrans> page = new Page<>(pageNo, pageSize);
        QueryWrapper<NftTrans> query = new QueryWrapper<>();
        BallPlayer byUsername;
        if (!StringUtils.isBlank(paramQuery.getPlayerName())) {
            byUsername = basePlayerService.findByUsername(paramQuery.getPlayerName());
            if (byUsername != null) {
                query.eq("player_id", byUsername.getId());
            } else {
                //如果没有找到player
                query.eq("player_id", 0);
            }
        }

        // The sort spec is a one-character prefix plus a column name. '+id' sorts by id
        // descending, and any other prefix, such as '-id', sorts ascending. The name is
        // concatenated into SQL, hence the pattern check. A spec that fails the check, or has only
        // one character, leaves the query unsorted.
        if (!StringUtils.isBlank(paramQuery.getSortColumn())) {
            // 排序列直接拼入SQL，只允许普通列名
            String sortColumn = paramQuery.getSortColumn().substring(1);
            if (sortColumn.matches("[A-Za-z0-9_]+")) {
                if (paramQuery.getSortColumn().startsWith("+")) {
                    query.orderByDesc(sortColumn);
                } else {
                    query.orderByAsc(sortColumn);
                }
            }
        }
        IPage<NftTrans> pages = this.page(page, query);
        response.setPageNo(pages.getCurrent());
        response.setPageSize(pages.getSize());
        response.setTotalCount(pages.getTotal());
        response.setTotalPage(pages.getPages());
        response.setResults(pages.getRecords());
        return response;
    }


    /**
     * Builds the balance row from the player's own fields, with step taken from vipRank; superTree
     * must be non-null.
     */
    public NftTrans init(BallPlayer ballPlayer) {
        NftTrans build = NftTrans.builder()
            .playerId(ballPlayer.getId())
            .playerName(ballPlayer.getUsername())
            .step(ballPlayer.getVipRank())
            .superTree(ballPlayer.getSuperTree())
            .build();
        //找到上层名
        String superTree = ballPlayer.getSuperTree();
        if (superTree.equals("0") || superTree.equals("_")) {
            //没有上级
        } else {
            // The second '_'-separated segment is parsed as a player id, and that player's
            // username becomes topName. The lookup must find a player.
            String[] split = superTree.split("_");
            BallPlayer superPlayer = basePlayerService.findById(Long.parseLong(split[1]));
            build.setTopName(superPlayer.getUsername());
        }
        build.setCreatedAt(System.currentTimeMillis());
        save(build);
        return build;
    }

    public NftTrans findByPlayerId(Long playerId) {
        QueryWrapper queryWrapper = new QueryWrapper();
        queryWrapper.eq("player_id", playerId);
        NftTrans one = (NftTrans) getOne(queryWrapper);
        // When the row is missing, init creates it and the recursive call reads it back. playerId
        // must belong to an existing player, since init uses the result of findById directly.
        if (one == null) {
            init(basePlayerService.findById(playerId));
            one = findByPlayerId(playerId);
        }
        return one;
    }

    /**
     * Adds trans.money to the stored balance. Only id, version, updatedAt and money are
     * written.
     */
    public NftTrans edit(NftTrans trans) throws ToBalanceNotEnoughException {
        // Each pass copies the most recently read id and version. When updateById returns false,
        // the row is read again and the update is retried, so the new balance is always computed
        // from the latest balance read.
        NftTrans db = findByPlayerId(trans.getPlayerId());
        NftTrans edit = NftTrans.builder().build();
        while (true) {
            edit.setId(db.getId());
            edit.setUpdatedAt(System.currentTimeMillis());
            edit.setVersion(db.getVersion());
            if (trans.getMoney() != null) {
                long money = db.getMoney() + trans.getMoney();
                // A balance of 500 with money -700 gives -200, so the exception is thrown before
                // anything is written; 500 with -500 gives 0, which is allowed.
                if (money < 0) {
                    throw new ToBalanceNotEnoughException();
                }
                edit.setMoney(db.getMoney() + trans.getMoney());
            }
            boolean b = this.updateById(edit);
            if (b) {
                return edit;
            }
            db = findByPlayerId(trans.getPlayerId());
        }
    }

    /**
     * 后台上/下分
     */
    @Transactional(rollbackFor = Exception.class, isolation = Isolation.READ_UNCOMMITTED)
    public BaseResponse changeMoney(NftTrans requestParam, BallAdmin currentUser,
        HttpServletRequest request) {
        // A null or zero amount, and then a null step, are rejected before any balance is read.
        if (requestParam.getChangeMoney() == null || requestParam.getChangeMoney().doubleValue() == 0) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "e55"));
        }
        if (requestParam.getStep() == null) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "e77"));
        }
        NftTrans playerSafe = findByPlayerId(requestParam.getPlayerId());
        // The amount is multiplied by PLAYER_MONEY_UNIT and truncated toward zero to a long; if
        // the unit were 100, 12.345 would become 1234.
        Long realMoney = Double.valueOf(
            BigDecimalUtil.mul(requestParam.getChangeMoney().doubleValue(), BigDecimalUtil.PLAYER_MONEY_UNIT.longValue())).longValue();
        // Steps 2 and 4 are deductions, so the amount is negated; every other step adds.
        if (requestParam.getStep() == 2 || requestParam.getStep() == 4) {
            //下分
            realMoney = realMoney * -1;
        }
        NftTrans edit = NftTrans.builder().version(playerSafe.getVersion())
            .money(realMoney)
            .playerId(playerSafe.getPlayerId())
            .build();
        // The id comes from the request, but edit rebuilds its update from the row found by
        // playerId, so only playerId and money matter there.
        edit.setId(requestParam.getId());
        try {
            NftTrans edited = edit(edit);
            // edited.getMoney() is the new balance, so the prior balance is the new balance minus
            // realMoney. Adding 500 to reach 1500 records initMoney 1000, changeMoney 500 and
            // dnedMoney 1500.
            NftTransChange save = NftTransChange.builder().initMoney(
                    edited.getMoney() + realMoney * -1)
                .changeMoney(realMoney)
                .dnedMoney(edited.getMoney())
                .createdAt(System.currentTimeMillis())
                .changeType(requestParam.getStep())
                .orderNo("--")
                .playerId(playerSafe.getPlayerId())
                .playerName(playerSafe.getPlayerName())
                .step(playerSafe.getStep())
                .superTree(playerSafe.getSuperTree())
                .remark(currentUser.getUsername())
                .build();
            transChangeService.insert(save);
            tgNoticeUtil.addAdminList(request,	"X账户["+playerSafe.getPlayerName()+"]上/下分["+requestParam.getChangeMoney()+"]");
            // The balance is read again so the stored row is returned rather than the partial
            // update object.
            return BaseResponse.successWithData(findByPlayerId(requestParam.getPlayerId()));
        } catch (ToBalanceNotEnoughException e) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "e57"));
        }
    }

    /**
     * 补充值
     *
     * @param param 存元
     * @return BaseResponse
     */
    public BaseResponse repairPay(BallLoggerSafeRecharge param, BallAdmin currentUser,
        HttpServletRequest request)
        throws ParseException, IOException, ToBalanceNotEnoughException {
        BallPlayer player = basePlayerService.findById(param.getPlayerId());
        if (player == null) {
            return BaseResponse.failedWithMsg("player not found~");
        }
        BallPaymentManagement paymentManagement = paymentManagementService.findByType(1);
        if (paymentManagement == null) {
            return BaseResponse.failedWithMsg("payment not found~");
        }
        // moneyParam is in yuan; multiplying by PLAYER_MONEY_UNIT and truncating gives money in
        // stored units. moneySys applies the type-1 payment's rate to that amount: money 1000 at
        // rate 0.5 gives 500.
        Double moneySysd = BigDecimalUtil.mul(Double.valueOf(param.getMoneyParam()), BigDecimalUtil.PLAYER_MONEY_UNIT.longValue());
        long money = moneySysd.longValue();
        Double moneyd = BigDecimalUtil.mul(money, Double.parseDouble(paymentManagement.getRate()));
        long moneySys = moneyd.longValue();
        //插入充值记录，状态给2
        BallLoggerSafeRecharge save = BallLoggerSafeRecharge.builder()
            .playerId(player.getId())
            .playerName(player.getUsername())
            .superTree(player.getSuperTree())
            .step(player.getVipRank())
            .moneySys(moneySys)
            .status(2)
            .money(money)
            .moneyReal(money)
            .orderNo(loggerWithdrawalService.getDayOrderNo())
            .payId(paymentManagement.getId())
            .build();
        save.setCreatedAt(System.currentTimeMillis());
        BallLoggerSafeRecharge insert = loggerSafeRechargeService.insert(
            save);
        // The entered amount is attached and the log passed to editRe only when insert returned a
        // positive id. The notice goes out only for accountType 2, and success is returned in
        // every case after that.
        if (insert.getId() > 0) {
            insert.setMoneyParam(param.getMoneyParam());
            loggerSafeRechargeService.editRe(insert);
            if (player.getAccountType() == 2) {
                tgNoticeUtil.addAdminList(request,	"补充值-保险柜["+player.getUsername()+"]");
            }
        }
        return BaseResponse.successWithMsg("success");
    }


}
