/*
 * Keeps one balance row per player and currency, with amounts stored as whole integer units.
 * findByPlayerAndCid is the lookup that every other path uses, and it creates a missing row
 * through insert before returning it. edit applies signed deltas to balance and frozen, and
 * retries until the row update succeeds. fromCurrencyTo and changeMoney turn a decimal amount into
 * such a delta, pass it to edit, and then write BallBalanceChange rows with the before and after
 * amounts. searchPlayerById lists a player's accounts, fills in any missing currencies, and totals
 * their value using the dictionary rates.
 */
package com.evredor.nft.service.nft.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.evredor.nft.auth.ToBalanceNotEnoughException;
import com.evredor.nft.bean.dao.BallAdmin;
import com.evredor.nft.bean.dao.BallBalanceChange;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dao.NftCurrencyDic;
import com.evredor.nft.bean.dao.NftPlayerCurrency;
import com.evredor.nft.bean.dto.req.player.nft.ToCurrencyRequest;
import com.evredor.nft.bean.dto.resp.BaseResponse;
import com.evredor.nft.bean.dto.resp.SearchResponse;
import com.evredor.nft.config.SomeConfig;
import com.evredor.nft.mapper.NftPlayerCurrencyMapper;
import com.evredor.nft.service.IBasePlayerService;
import com.evredor.nft.service.admin.IBallBalanceChangeService;
import com.evredor.nft.service.admin.IBallLoggerHandsupService;
import com.evredor.nft.service.admin.IBallLoggerWithdrawalService;
import com.evredor.nft.service.nft.INftCurrencyDicService;
import com.evredor.nft.service.nft.INftPlanService;
import com.evredor.nft.service.nft.INftPlayerCurrencyService;
import com.evredor.nft.utils.BigDecimalUtil;
import com.evredor.nft.utils.RedisUtil;
import com.evredor.nft.utils.ResponseMessageUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Transactional;

/**
 * (NftPlayerCurrency)表服务实现类
 *
 */
@Service
public class NftPlayerCurrencyServiceImpl extends ServiceImpl<NftPlayerCurrencyMapper, NftPlayerCurrency>
        implements INftPlayerCurrencyService {

    @Autowired
    INftPlanService nftPlanService;

    @Autowired
    IBasePlayerService basePlayerService;

    @Autowired
    private IBallBalanceChangeService ballBalanceChangeService;

    @Autowired
    private RedisUtil redisUtil;

    @Resource
    NftPlayerCurrencyMapper mapper;

    @Resource
    INftCurrencyDicService currencyDicService;

    @Resource
    private IBallBalanceChangeService balanceChangeService;

    @Resource
    private IBallLoggerWithdrawalService loggerWithdrawalService;

    @Resource
    private SomeConfig someConfig;

    @Resource
    IBallLoggerHandsupService loggerHandsupService;

    /**
     * Filters only on a non-null cid and a non-blank player name, newest id first; queryParam
     * itself must not be null because its getters are called directly.
     */
    @Override
    public SearchResponse<NftPlayerCurrency> search(NftPlayerCurrency queryParam, Integer pageNo, Integer pageSize) {
        SearchResponse<NftPlayerCurrency> response = new SearchResponse<>();
        Page<NftPlayerCurrency> page = new Page<>(pageNo, pageSize);

        QueryWrapper<NftPlayerCurrency> query = new QueryWrapper<>();
        if (queryParam.getCid() != null) {
            query.eq("cid", queryParam.getCid());
        }

        if (!StringUtils.isBlank(queryParam.getPlayerName())) {
            query.eq("player_name", queryParam.getPlayerName());
        }

        query.orderByDesc("id");

        // page() fills pages with the current slice and the total count, and each is copied
        // one-for-one into the response.
        IPage<NftPlayerCurrency> pages = this.page(page, query);

        response.setPageNo(pages.getCurrent());
        response.setPageSize(pages.getSize());
        response.setTotalCount(pages.getTotal());
        response.setTotalPage(pages.getPages());
        response.setResults(pages.getRecords());


        return response;
    }

    /**
     * 新增数据
     *
     * @param currentUser 实例对象
     * @return 实例对象
     */
    @Override
    public BaseResponse insert(BallPlayer currentUser, Long cid) {
        // An unknown cid returns a failure and writes nothing; otherwise the new row starts at
        // version 1 and balance 0, and takes its pid and superTree from the player.
        NftCurrencyDic byId = currencyDicService.findById(cid);
        if (byId == null) {
            return BaseResponse.failedWithMsg("system error");
        }
        try {
            NftPlayerCurrency save = NftPlayerCurrency.builder()
                    .playerId(currentUser.getId())
                    .playerName(currentUser.getUsername())
                    .cid(cid)
                    .version(1L)
                    .balance(0L) // 默认给0
                    .pid(currentUser.getSuperiorId())
                    .superTree(currentUser.getSuperTree())
                    .build();
            save.setCreatedAt(System.currentTimeMillis());

            // Any non-null apiSwitch value, whatever it holds, makes the opening balance 1000000
            // instead of 0.
            if (someConfig.getApiSwitch() != null) {
                save.setBalance(1000000L);
            }

            // An exception from save is printed and SUCCESS is still returned, which is why
            // findByPlayerAndCid queries again instead of trusting this result.
            save(save);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return BaseResponse.SUCCESS;
    }

    /**
     * Balance and frozen in playerCurrency are deltas, not new values. Only playerId, cid, balance
     * and frozen are read from it. The update object is sparse, carrying just id, updatedAt,
     * version and the changed fields, and it is what gets returned. Callers therefore read the
     * after-balance from its getBalance. For example, a stored balance of 500 with delta -200
     * gives 300, while delta -600 would give -100 and throws before anything is written.
     */
    @Transactional(rollbackFor = Exception.class, isolation = Isolation.READ_UNCOMMITTED)
    @Override
    public NftPlayerCurrency edit(NftPlayerCurrency playerCurrency) throws ToBalanceNotEnoughException {
        // The row is created on demand by findByPlayerAndCid, so an account that did not exist yet
        // starts at its initial balance before the delta is added.
        NftPlayerCurrency db = findByPlayerAndCid(playerCurrency.getPlayerId(), playerCurrency.getCid());
        NftPlayerCurrency edit = NftPlayerCurrency.builder()
                .build();
        do {
            edit.setId(db.getId());
            edit.setUpdatedAt(System.currentTimeMillis());
            // The version read with db travels with the update; when updateById reports false, the
            // loop reads the row again and recomputes the new values from fresh figures.
            edit.setVersion(db.getVersion());
            if (playerCurrency.getBalance() != null) {
                long money = db.getBalance() + playerCurrency.getBalance();
                if (money < 0) {
                    throw new ToBalanceNotEnoughException();
                }
                edit.setBalance(db.getBalance() + playerCurrency.getBalance());
            }
            // A null frozen delta leaves frozen out of the update entirely, so its stored value is
            // untouched.
            if (playerCurrency.getFrozen() != null) {
                edit.setFrozen(db.getFrozen() + playerCurrency.getFrozen());
            }

            if (updateById(edit)) {
                break;
            }

            // 版本冲突，重新读取后重试
            db = findByPlayerAndCid(playerCurrency.getPlayerId(), playerCurrency.getCid());
        } while (true);


        return edit;
    }

    @Override
    public BaseResponse searchPlayerById(BallPlayer currentPlayer) {
        // Accounts and the whole currency dictionary are loaded separately; the dictionary is
        // keyed by id so each account can find its rate and details.
        QueryWrapper query = new QueryWrapper();
        query.eq("player_id", currentPlayer.getId());
        List<NftPlayerCurrency> list = list(query);

        List<NftCurrencyDic> byAll = currencyDicService.findByAll();

        Map<Long, NftCurrencyDic> dicMap = new HashMap<>();

        for (NftCurrencyDic item : byAll) {
            dicMap.put(item.getId(), item);
        }

        // A count mismatch is taken to mean some currencies lack an account. For example, with 3
        // currencies and 2 accounts, the loop creates the third and the re-query returns 3 rows.
        if (list.isEmpty() || list.size() != byAll.size()) {
            for (NftCurrencyDic item : byAll) {
                // 缺少的币种账户会被自动创建
                findByPlayerAndCid(currentPlayer.getId(), item.getId());
            }
            list = list(query);
        }

        // The total is the sum of each stored balance times its currency rate, still in stored
        // units; for example, a balance of 2000 at rate "0.5" adds 1000.
        Double total = 0.0;
        for (NftPlayerCurrency item : list) {
            total += (BigDecimalUtil.mul(item.getBalance().longValue(), Double.valueOf(dicMap.get(item.getCid()).getRate())));
            item.setCurrency(dicMap.get(item.getCid()));
        }

        Map<String, Object> resMap = new HashMap<>();
        resMap.put("list", list);
        resMap.put("totalBalance", total);

        return BaseResponse.successWithData(resMap);
    }

    @Override
    public NftPlayerCurrency findByPlayerAndCid(Long playerId, Long cid) {
        // getOne with false does not throw on several matches and returns one of them. A null
        // result triggers creation through insert for the player's record, followed by one more
        // query, which stays null if creation failed.
        QueryWrapper query = new QueryWrapper();
        query.eq("player_id", playerId);
        query.eq("cid", cid);
        NftPlayerCurrency one = getOne(query, false);

        if (one == null) {
            // 新增
            insert(basePlayerService.findById(playerId), cid);
            one = getOne(query, false);
        }
        return one;
    }

    @Transactional(rollbackFor = Exception.class, isolation = Isolation.READ_UNCOMMITTED)
    @Override
    public BaseResponse fromCurrencyTo(BallPlayer player, ToCurrencyRequest toCurrencyRequest) {
        // parseDouble throws on text that is not numeric; NaN, infinite, zero and negative amounts
        // are refused with moneyMustThanZero.
        Double toMoney = Double.parseDouble(toCurrencyRequest.getMoney());
        if (toMoney.isNaN() || toMoney.isInfinite() || toMoney <= 0) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("money", "moneyMustThanZero"));
        }
        if (toCurrencyRequest.getFromId() == null || toCurrencyRequest.getToId() == null
                || toCurrencyRequest.getFromId().equals(toCurrencyRequest.getToId())) {
            return BaseResponse.failedWithMsg("system error");
        }

        // The per-player key throttles transfers. An existing key refuses the request at once.
        // Otherwise incr returns 1 only for the first caller, so a concurrent request that slipped
        // past the get sees 2 and is refused. The key is never deleted here, so the player's next
        // transfer waits until the expiry set on it lapses.
        String key = "player_safe_to_balance:" + player.getId();

        Object o = redisUtil.get(key);
        if (o != null) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "tooFast"));
        }
        long incr = redisUtil.incr(key, 1L); // 避免快速多个操作
        redisUtil.expire(key, 10L);
        if (incr > 1) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "tooFast"));
        }

        // Converts the decimal amount to stored units, dropping any fraction through longValue.
        // For a unit of 100, 0.005 becomes 0.5 and then 0, which the next check rejects.
        Double toMoneySys = (double) Double.valueOf(BigDecimalUtil.mul(toMoney, BigDecimalUtil.PLAYER_MONEY_UNIT.longValue())).longValue();
        if (toMoneySys <= 0) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("money", "moneyMustThanZero"));
        }
        NftPlayerCurrency from = findByPlayerAndCid(player.getId(), toCurrencyRequest.getFromId());
        // An early check for a clear refusal; edit repeats the same test on the value it actually
        // updates.
        if (from.getBalance().longValue() < toMoneySys) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "balanceNotEnough"));
        }

        NftCurrencyDic fromRate = currencyDicService.findById(from.getCid());

        // A single order number is shared by the debit and the credit log rows, so the two can be
        // matched later.
        String dayOrderNo = "OTO" + loggerWithdrawalService.getDayOrderNo();

        // A negative delta debits the source; edit locates the row by playerId and cid, so those
        // must be copied onto the request.
        NftPlayerCurrency fromEdit = NftPlayerCurrency.builder()
                .balance(-toMoneySys.longValue())
                .build();
        fromEdit.setId(from.getId());
        fromEdit.setPlayerId(from.getPlayerId());
        fromEdit.setCid(from.getCid());

        NftPlayerCurrency editedFrom = null;
        try {
            editedFrom = edit(fromEdit);
        } catch (ToBalanceNotEnoughException e) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "balanceNotEnough"));
        }


        NftPlayerCurrency to = findByPlayerAndCid(player.getId(), toCurrencyRequest.getToId());

        NftCurrencyDic toRate = currencyDicService.findById(to.getCid());
        // Converts through the rates: amount times the source rate, divided by the target rate,
        // with any fraction dropped. For example, 1000 at source rate "1" and target rate "0.5"
        // gives 1000 / 0.5 = 2000 credited.
        Double toU = BigDecimalUtil.mul(toMoneySys, Double.valueOf(fromRate.getRate()));

        Double toMoneySysReal = BigDecimalUtil.div(toU.doubleValue(), Double.valueOf(toRate.getRate()).doubleValue());
        NftPlayerCurrency toEdit = NftPlayerCurrency.builder()
                .balance(toMoneySysReal.longValue())
                .build();
        toEdit.setId(to.getId());
        toEdit.setPlayerId(to.getPlayerId());
        toEdit.setCid(to.getCid());

        NftPlayerCurrency editedTo = null;
        try {
            editedTo = edit(toEdit);
        } catch (ToBalanceNotEnoughException e) {
            // ignore
        }

        // edit returns only the after-balance, so the before amount is rebuilt from it. For
        // example, after 4000 with 1000 moved out gives an initMoney of 5000. Both rows use change
        // type 34.
        BallBalanceChange fromChange = BallBalanceChange.builder()
                .playerId(player.getId())
                .accountType(player.getAccountType())
                .parentId(player.getSuperiorId())
                .username(player.getUsername())
                .superTree(player.getSuperTree())
                .createdAt(System.currentTimeMillis())
                .changeMoney(-toMoneySys.longValue())
                .initMoney(editedFrom.getBalance() + toMoneySys.longValue())
                .dnedMoney(editedFrom.getBalance())
                .balanceChangeType(34)
                .cid(from.getCid())
                .remark("")
                .orderNo(dayOrderNo)
                .build();
        balanceChangeService.insert(fromChange);

        BallBalanceChange toChange = BallBalanceChange.builder()
                .playerId(player.getId())
                .accountType(player.getAccountType())
                .parentId(player.getSuperiorId())
                .username(player.getUsername())
                .superTree(player.getSuperTree())
                .createdAt(System.currentTimeMillis())
                .changeMoney(toMoneySysReal.longValue())
                .initMoney(editedTo.getBalance() - toMoneySysReal.longValue())
                .dnedMoney(editedTo.getBalance())
                .balanceChangeType(34)
                .cid(to.getCid())
                .remark("")
                .orderNo(dayOrderNo)
                .build();
        balanceChangeService.insert(toChange);


        return BaseResponse.successWithMsg("ok");
    }

    /**
     * pid is copied from the player's superiorId when an account is created, so this returns every
     * currency account of the players directly under this one.
     */
    @Override
    public List<NftPlayerCurrency> findFriends(BallPlayer currentPlayer) {
        QueryWrapper queryWrapper = new QueryWrapper();
        queryWrapper.eq("pid", currentPlayer.getId());
        return list(queryWrapper);
    }

    /**
     * 后台上下分
     *
     * @param requestParam
     * @return
     */
    @Override
    public BaseResponse changeMoney(NftPlayerCurrency requestParam, BallAdmin currentUser) {
        // Refuses a null or zero amount with e55 and a missing changeType with e77. changeType 2
        // deducts; every other value credits. The log type is 6 only for changeType 1 and 8
        // otherwise, so a credit with changeType 3 is logged as 8.
        if (requestParam.getChangeMoney() == null || requestParam.getChangeMoney().doubleValue() == 0.0) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "e55"));
        }
        if (requestParam.getChangeType() == null) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "e77"));
        }
        NftPlayerCurrency playerCurrency = findByPlayerAndCid(requestParam.getPlayerId(), requestParam.getCid());
        // Same unit conversion as in a transfer: amount times PLAYER_MONEY_UNIT, with the fraction
        // dropped before the sign is applied.
        Long realMoney = Double.valueOf(BigDecimalUtil.mul(requestParam.getChangeMoney().doubleValue(), BigDecimalUtil.PLAYER_MONEY_UNIT.longValue())).longValue();
        if (requestParam.getChangeType() == 2) {
            realMoney *= -1;
        }
        // edit reads only playerId, cid and the balance delta from this object and takes id and
        // version from its own read, so the id and version set here do not reach the update.
        NftPlayerCurrency edit = NftPlayerCurrency.builder()
                .version(playerCurrency.getVersion())
                .balance(realMoney)
                .playerId(playerCurrency.getPlayerId())
                .cid(requestParam.getCid())
                .build();
        edit.setId(requestParam.getId());
        try {
            NftPlayerCurrency edited = edit(edit);
            BallPlayer player = basePlayerService.findById(playerCurrency.getPlayerId());
            // initMoney is derived as after-balance minus realMoney, which also holds for
            // deductions, where realMoney is negative.
            balanceChangeService.insert(BallBalanceChange.builder()
                    .playerId(player.getId())
                    .accountType(player.getAccountType())
                    .parentId(player.getSuperiorId())
                    .username(player.getUsername())
                    .superTree(player.getSuperTree())
                    .initMoney(edited.getBalance() - realMoney)
                    .changeMoney(realMoney)
                    .dnedMoney(edited.getBalance())
                    .createdAt(System.currentTimeMillis())
                    .balanceChangeType(requestParam.getChangeType() == 1 ? 6 : 8)
                    .cid(playerCurrency.getCid())
                    .build());
        } catch (ToBalanceNotEnoughException e) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "e57"));
        }


        // The account is read again because edited is sparse and holds only the fields that edit
        // changed.
        return BaseResponse.successWithData(findByPlayerAndCid(requestParam.getPlayerId(), requestParam.getCid()));
    }
}
