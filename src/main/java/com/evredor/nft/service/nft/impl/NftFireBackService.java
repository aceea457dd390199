/*
 * Keeps rebate records for players: admins page through them, new records are saved with a
 * WebSocket notice, pending ones are paid into a balance, and new ones are granted from a
 * superior's activity in a time window. A record in status 1 is the only claimable state; draw and
 * automatic payout move it to 2, and cancel sets 3. hasFire picks the configured tier that matches
 * an amount and counts qualifying players through searchFire. For each call, it creates at most
 * one record: the first step that is reached and not yet granted. Payouts in draw and hasFire use
 * the same retry loop. The loop computes the new balance, attempts a versioned update via
 * editAndClearCache, reloads the uncached player on a false result, and writes a BallBalanceChange
 * on success.
 */
package com.evredor.nft.service.nft.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.evredor.nft.bean.dao.BallAdmin;
import com.evredor.nft.bean.dao.BallBalanceChange;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dao.BallSystemConfig;
import com.evredor.nft.bean.dao.NftFireBack;
import com.evredor.nft.bean.dto.model.FireBackItem;
import com.evredor.nft.bean.dto.resp.BaseResponse;
import com.evredor.nft.bean.dto.resp.SearchResponse;
import com.evredor.nft.mapper.NftFireBackMapper;
import com.evredor.nft.service.IBasePlayerService;
import com.evredor.nft.service.admin.IBallBalanceChangeService;
import com.evredor.nft.service.admin.IBallPlayerService;
import com.evredor.nft.service.admin.IBallSystemConfigService;
import com.evredor.nft.utils.BigDecimalUtil;
import com.evredor.nft.utils.JsonUtil;
import com.evredor.nft.utils.RedisUtil;
import com.evredor.nft.utils.ResponseMessageUtil;
import com.evredor.nft.utils.TimeUtil;
import com.evredor.nft.ws.WebSocketManager;
import com.evredor.nft.ws.dto.MessageResponse;

import java.io.IOException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class NftFireBackService extends ServiceImpl<NftFireBackMapper, NftFireBack> {

    private Logger apiLog = LoggerFactory.getLogger("API_LOG");

    @Resource
    NftFireBackMapper mapper;

    @Autowired
    IBasePlayerService basePlayerService;

    @Autowired
    private IBallBalanceChangeService ballBalanceChangeService;

    @Autowired
    private IBallSystemConfigService systemConfigService;

    @Autowired
    WebSocketManager webSocketManager;
    @Autowired
    RedisUtil redisUtil;

    @Resource
    private IBallPlayerService ballPlayerService;

    /**
     * Returns one page of records, newest id first. A player name that matches no player adds no
     * filter, so the name is then ignored rather than producing an empty page.
     */
    public SearchResponse<NftFireBack> search(NftFireBack queryParam, Integer pageNo, Integer pageSize, BallAdmin currentUser) {
        SearchResponse<NftFireBack> response = new SearchResponse<NftFireBack>();

        Page<NftFireBack> page = new Page<>(pageNo, pageSize);

        QueryWrapper<NftFireBack> query = new QueryWrapper<>();
        if (!StringUtils.isBlank(queryParam.getPlayerName())) {
            BallPlayer byUsername = basePlayerService.findByUsername(queryParam.getPlayerName());
            if (byUsername != null) {
                query.eq("player_id", byUsername.getId());
            }
        }

        BallSystemConfig systemConfig = systemConfigService.getSystemConfig();
        if (systemConfig.getTodoModel() == 1) {
            if (!StringUtils.isBlank(currentUser.getPlayerName())) {
                BallPlayer playerTree = basePlayerService.findByUsername(currentUser.getPlayerName());
                if (playerTree != null) {
                    query.likeRight("super_tree", playerTree.getSuperTree() + playerTree.getId() + "\\_");
                }
            }
        }
        if (queryParam.getStatus() != null) {
            query.eq("status", queryParam.getStatus());
        }
        query.orderByDesc("id");

        IPage<NftFireBack> pages = page(page, query);

        response.setPageNo(pages.getCurrent());
        response.setPageSize(pages.getSize());
        response.setTotalCount(pages.getTotal());
        response.setTotalPage(pages.getPages());
        response.setResults(pages.getRecords());
        return response;
    }

    /**
     * Sums money for one player over the given day keys, filtering on ymd when type is 0 and on
     * start_ymd otherwise. SUM yields null when no rows match, which is returned as 0.
     */
    private long statisWeeks(Long id, List<String> weeks, int type) {
        QueryWrapper queryWrapper = new QueryWrapper();
        queryWrapper.select("sum(money) money");
        queryWrapper.eq("player_id", id);
        queryWrapper.in(type == 0 ? "ymd" : "start_ymd", weeks);
        NftFireBack one = getOne(queryWrapper);
        if (one != null && one.getMoney() != null) {
            return one.getMoney();
        } else {
            return 0;
        }
    }

    public NftFireBack insert(NftFireBack fireBack) {
        save(fireBack);
        BallSystemConfig systemConfig = systemConfigService.getSystemConfig();
        if (systemConfig.getTodoModel() == 1) {
            String superTree = fireBack.getSuperTree();
            if (!superTree.equals("0") && !superTree.equals("_")) {
                String[] split = superTree.split("_");
                BallPlayer superPlayer = basePlayerService.findById(Long.parseLong(split[1]));
                webSocketManager.sendMessage(superPlayer.getUsername(),
                        MessageResponse.builder().data("").type(MessageResponse.DEEP_TYPE_T_7).build());
            }
        } else {
            webSocketManager.sendMessage(null,
                    MessageResponse.builder().data("").type(MessageResponse.DEEP_TYPE_T_7).build());
        }
        return fireBack;
    }

    public boolean edit(NftFireBack NftFireBack) {
        return updateById(NftFireBack);
    }

    /**
     * The money argument is replaced by the record's stored amount, so callers cannot change what
     * is paid.
     */
    @Transactional(rollbackFor = Exception.class, isolation = Isolation.READ_UNCOMMITTED)
    public BaseResponse draw(Long id, Long money) {
        synchronized (id) {
            NftFireBack nftFireBack = mapper.selectById(id);
            BallPlayer currentUser = basePlayerService.findById(nftFireBack.getPlayerId());
            if (nftFireBack.getStatus() != 1) {
                return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "alreadyExtracted"));
            } else {
                money = nftFireBack.getMoney();
                // The claim is a conditional update from status 1 to 2. If two draws read the same
                // pending record, only one update matches a row; the other gets false and returns
                // alreadyExtracted before any balance change.
                UpdateWrapper<NftFireBack> claim = new UpdateWrapper<>();
                claim.eq("id", nftFireBack.getId()).eq("status", 1);
                if (!update(NftFireBack.builder().status(2).build(), claim)) {
                    return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "alreadyExtracted"));
                }
                // optimistic-lock retry: reload the player until the versioned update succeeds
                while (true) {
                    // The new balance is always recomputed from the latest loaded balance. A retry
                    // therefore adds money once to the fresh value instead of reusing a stale
                    // total.
                    long vipMoney = currentUser.getBalance() + money;
                    BallPlayer editPlayer = BallPlayer.builder()
                            .balance(vipMoney)
                            .version(currentUser.getVersion())
                            .build();
                    // Type 1 maps to change type 6, and every other type also falls through with
                    // 6.
                    int balanceChangeType = 6;
                    switch (nftFireBack.getType()) {
                        case 1:
                            balanceChangeType = 6;
                            break;
                    }
                    editPlayer.setId(currentUser.getId());
                    boolean b = basePlayerService.editAndClearCache(editPlayer, currentUser);
                    if (b) {
                        // The change log is written only after the balance update succeeded.
                        // initMoney is the balance before the change and dnedMoney the balance
                        // after it.
                        ballBalanceChangeService.insert(BallBalanceChange.builder().playerId(currentUser.getId())
                                .accountType(currentUser.getAccountType())
                                .balanceChangeType(balanceChangeType)
                                .createdAt(System.currentTimeMillis())
                                .dnedMoney(editPlayer.getBalance())
                                .initMoney(currentUser.getBalance())
                                .changeMoney(money)
                                .build());

                        return BaseResponse.successWithMsg("ok");
                    } else {
                        currentUser = basePlayerService.findByIdNoCache(currentUser.getId());
                    }
                }
            }
        }
    }

    public int insertMult(List<NftFireBack> betBack) {
        int i = mapper.insertMult(betBack);
        return i;
    }

    /**
     * Sets status 3 whatever the current status is, including records that were already drawn.
     */
    public BaseResponse cancel(Long id) {
        edit(NftFireBack.builder().id(id).status(3).build());
        return BaseResponse.SUCCESS;
    }

    /**
     * Does nothing for a player without a superior (null or 0). All counting and granting target
     * the superior, not the given player.
     */
    public void hasFire(BallPlayer ballPlayer, Long realMoneySys) throws IOException {
        if (ballPlayer.getSuperiorId() != null && ballPlayer.getSuperiorId() != 0) {
            BallSystemConfig systemConfig = systemConfigService.getSystemConfig();
            long beginTime = 0;
            long end = 0;
            // The window comes from fireBegin and fireEnd only when both are set; otherwise it
            // runs from the start of the week until now. On a parse failure, any bound not yet
            // parsed stays 0.
            if (!StringUtils.isBlank(systemConfig.getFireBegin()) && !StringUtils.isBlank(systemConfig.getFireEnd())) {
                try {
                    beginTime = TimeUtil.stringToTimeStamp(systemConfig.getFireBegin(), "yyyy-MM-dd HH:mm:ss");
                    end = TimeUtil.stringToTimeStamp(systemConfig.getFireEnd(), "yyyy-MM-dd HH:mm:ss");
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                beginTime = TimeUtil.getBeginDayOfWeek().getTime();
                end = System.currentTimeMillis();
            }
            List<FireBackItem> fireBackItems =
                    JsonUtil.fromJsonToList(systemConfig.getFireConf(), FireBackItem.class);
            long min = 0;
            long max = 0;
            // Converts to whole money units with integer division, so 2.5 units counts as 2.
            long money = realMoneySys / BigDecimalUtil.PLAYER_MONEY_UNIT;
            FireBackItem fireBackItem = null;
            for (FireBackItem item : fireBackItems) {
                // Tier bounds are half-open, min inclusive and max exclusive, and the first
                // matching tier in config order wins. For example, with tiers [0,100) and
                // [100,500), an amount of 100 selects the second tier.
                if (money >= item.getMin() && money < item.getMax()) {
                    min = item.getMin() * BigDecimalUtil.PLAYER_MONEY_UNIT;
                    max = item.getMax() * BigDecimalUtil.PLAYER_MONEY_UNIT;
                    fireBackItem = item;
                    break;
                }
            }

            if (fireBackItem == null) {
                return;
            }
            // The tier bounds are scaled back to stored money units before being passed to
            // searchFire.
            int count = ballPlayerService.searchFire(beginTime, end, ballPlayer.getSuperiorId(), min, max);


            QueryWrapper queryWrapper = new QueryWrapper();
            queryWrapper.eq("player_id", ballPlayer.getSuperiorId());
            queryWrapper.ge("created_at", beginTime);
            queryWrapper.le("created_at", end);
            List<NftFireBack> list = list(queryWrapper);
            // rebates already granted in this period, keyed by min + max + money
            Map<Long, Integer> fireMap = new HashMap<>();
            // A record's min and max are the tier's unscaled bounds, while its money is scaled.
            // The lookup below rebuilds the same sum: tier 100–500 with step money 10 gives the
            // key 100 + 500 + 10 × PLAYER_MONEY_UNIT.
            for (NftFireBack fireBack : list) {
                fireMap.put(fireBack.getMin() + fireBack.getMax() + fireBack.getMoney(), 1);
            }
            // Steps are tried in config order. The first step whose count threshold is met and has
            // no granted record yields one new record, then the loop stops. A later step is
            // granted only on a later call.
            for (FireBackItem.FireBackData data : fireBackItem.getData()) {
                if (count >= data.getCount() && fireMap.get(fireBackItem.getMin() + fireBackItem.getMax() + data.getMoney() * BigDecimalUtil.PLAYER_MONEY_UNIT) == null) {
                    BallPlayer player = basePlayerService.findById(ballPlayer.getSuperiorId());
                    long saveMoney = data.getMoney() * BigDecimalUtil.PLAYER_MONEY_UNIT;
                    NftFireBack.NftFireBackBuilder builder = NftFireBack.builder().playerId(ballPlayer.getSuperiorId())
                            .step(player.getVipRank())
                            .accountType(player.getAccountType())
                            .topUsername(player.getTopUsername())
                            .parentUsername(player.getSuperiorName())
                            .playerName(player.getUsername())
                            .superTree(player.getSuperTree())
                            .type(1)
                            .money(saveMoney)
                            .status(1)
                            .createdAt(System.currentTimeMillis())
                            .min(fireBackItem.getMin())
                            .max(fireBackItem.getMax());
                    NftFireBack fireBack = builder.build();
                    // With fireAuto set to 1, the record is stored as already drawn and the
                    // balance is credited before the record is saved.
                    if (systemConfig.getFireAuto() == 1) {
                        fireBack.setStatus(2);
                        while (true) {
                            long vipMoney = player.getBalance() + saveMoney;
                            BallPlayer editPlayer = BallPlayer.builder()
                                    .balance(vipMoney)
                                    .version(player.getVersion())
                                    .build();
                            // fireBack's type is set to 1 just above, so this switch always picks
                            // change type 6.
                            int balanceChangeType = 0;
                            switch (fireBack.getType()) {
                                case 1:
                                    balanceChangeType = 6;
                                    break;
                            }
                            editPlayer.setId(player.getId());
                            boolean b = basePlayerService.editAndClearCache(editPlayer, player);
                            if (b) {
                                ballBalanceChangeService.insert(BallBalanceChange.builder().playerId(player.getId())
                                        .accountType(player.getAccountType())
                                        .balanceChangeType(balanceChangeType)
                                        .createdAt(System.currentTimeMillis())
                                        .dnedMoney(editPlayer.getBalance())
                                        .initMoney(player.getBalance())
                                        .changeMoney(fireBack.getMoney())
                                        .build());
                                break;
                            } else {
                                player = basePlayerService.findByIdNoCache(player.getId());
                            }
                        }
                    }
                    // Saves the record and sends the same WebSocket notice as a manual insert.
                    insert(fireBack);
                    break;
                }
            }
        }
    }
}
