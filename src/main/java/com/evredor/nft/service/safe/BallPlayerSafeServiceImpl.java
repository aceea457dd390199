/*
 * Keeps one safe-box balance row per player and handles recharge orders paid into it.
 * findByPlayerId creates the row on first access through init, and edit applies signed deltas to
 * it, re-reading and retrying until its update goes through; changeMoney builds on edit to write
 * an admin adjustment together with a change-log entry. rechargePre checks the payment
 * configuration, throttles each player in Redis, then picks an order-number prefix and channel
 * service from the callback path, and counts each successful order against a per-player limit. The
 * USDT path stores its own pending recharge record through getUsdtPayUrl, while repairPay writes
 * an already-completed recharge record by hand.
 */
package com.evredor.nft.service.safe;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.evredor.nft.auth.ToBalanceNotEnoughException;
import com.evredor.nft.bean.dao.BallAdmin;
import com.evredor.nft.bean.dao.BallLoggerSafeRecharge;
import com.evredor.nft.bean.dao.BallPaymentManagement;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dao.BallPlayerSafe;
import com.evredor.nft.bean.dao.BallProxyLogger;
import com.evredor.nft.bean.dao.BallSafeChange;
import com.evredor.nft.bean.dao.BallSystemConfig;
import com.evredor.nft.bean.dto.api.PayParamDto;
import com.evredor.nft.bean.dto.resp.BaseResponse;
import com.evredor.nft.bean.dto.resp.SearchResponse;
import com.evredor.nft.config.SomeConfig;
import com.evredor.nft.mapper.BallPlayerSafeMapper;
import com.evredor.nft.service.IBasePlayerService;
import com.evredor.nft.service.admin.IBallLoggerWithdrawalService;
import com.evredor.nft.service.admin.IBallPaymentManagementService;
import com.evredor.nft.service.admin.IBallSystemConfigService;
import com.evredor.nft.service.pay.IPlayerPayService;
import com.evredor.nft.service.pay.IPlayerPayServiceInPay;
import com.evredor.nft.service.pay.hi.IPlayerPayServiceHI;
import com.evredor.nft.service.pay.india.atp.IPlayerPayServiceATP;
import com.evredor.nft.service.pay.india.dt.PlayerPayServiceDt;
import com.evredor.nft.service.pay.india.eso.IPlayerPayServiceEso;
import com.evredor.nft.service.pay.india.global.IPlayerPayServiceGlobal;
import com.evredor.nft.service.pay.india.ht.PlayerPayServiceHt;
import com.evredor.nft.service.pay.india.m.IPlayerPayServiceM;
import com.evredor.nft.service.pay.india.mi.IPlayerPayServiceIM;
import com.evredor.nft.service.pay.india.rup.PlayerPayServiceRup;
import com.evredor.nft.service.pay.india.seven.IPlayerPayServiceSeven;
import com.evredor.nft.service.pay.india.snake.PlayerPayServiceImpSnake;
import com.evredor.nft.service.pay.india.we.IPlayerPayServiceMe;
import com.evredor.nft.service.pay.lay.IPlayerPayServiceLay;
import com.evredor.nft.service.pay.one.IPlayerPayServiceOne2;
import com.evredor.nft.service.pay.ph.base.IPlayerPayServiceBase;
import com.evredor.nft.service.pay.ph.be.PlayerPayServiceBE;
import com.evredor.nft.service.pay.ph.bf.PlayerPayServiceBF;
import com.evredor.nft.service.pay.ph.carry.PlayerPayServiceCarry;
import com.evredor.nft.service.pay.ph.fast.IPlayerPayServiceFAST2;
import com.evredor.nft.service.pay.ph.ha.PlayerPayServiceHA;
import com.evredor.nft.service.pay.ph.maya.IPlayerPayServiceMaya;
import com.evredor.nft.service.pay.ph.mgm.PlayerPayServiceMgm;
import com.evredor.nft.service.pay.ph.nc.PlayerPayServiceImplNC;
import com.evredor.nft.service.pay.ph.ts.PlayerPayServiceTS;
import com.evredor.nft.service.pay.pn.IPlayerPayServicePN;
import com.evredor.nft.service.pay.waka.IPlayerPayServiceWakai;
import com.evredor.nft.utils.BigDecimalUtil;
import com.evredor.nft.utils.JsonUtil;
import com.evredor.nft.utils.RedisUtil;
import com.evredor.nft.utils.ResponseMessageUtil;
import com.evredor.nft.utils.TgNoticeUtil;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Besides the generic mapper services inherited from ServiceImpl, every method here reads and
 * writes BallPlayerSafe rows, and the many channel service fields are used only by the path
 * dispatch in rechargePre.
 */
@Service
public class BallPlayerSafeServiceImpl extends ServiceImpl<BallPlayerSafeMapper, BallPlayerSafe> implements IBallPlayerSafeService {

    @Autowired
    RedisUtil redisUtil;
    @Autowired
    private IBasePlayerService basePlayerService;

    @Autowired
    private IPlayerPayService playerPayService;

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

    /**
     * Prepended only to USDT order numbers on the /pay/callback/1 path; the other channel paths
     * use their own literal prefixes.
     */
    public static final String ORDER_PREFIX = "USSA";


    @Autowired
    private IBallSafeChangeService safeChangeService;

    @Resource
    private IPlayerPayServiceOne2 playerPayServiceOne2;
    @Resource
    private IPlayerPayServiceWakai playerPayServiceWakai;
    @Resource
    private IPlayerPayServicePN playerPayServicePN;
    @Resource
    private IPlayerPayServiceHI playerPayServiceHI;
    @Resource
    private IPlayerPayServiceLay playerPayServiceLay;
    @Resource
    private TgNoticeUtil tgNoticeUtil;
    @Resource
    private IPlayerPayServiceInPay playerPayServiceInPay;
    @Resource
    private IPlayerPayServiceATP playerPayServiceAt;
    @Resource
    private IPlayerPayServiceM playerPayServiceM;
    @Resource
    private IPlayerPayServiceIM playerPayServiceIM;
    @Resource
    private IPlayerPayServiceGlobal playerPayServiceGlobal;
    @Resource
    private IPlayerPayServiceEso playerPayServiceEso;
    @Resource
    private IPlayerPayServiceMe playerPayServiceMe;
    @Resource
    private IPlayerPayServiceFAST2 playerPayServiceFast;
    @Resource
    private IPlayerPayServiceMaya playerPayServiceMaya;
    @Resource
    private IPlayerPayServiceSeven playerPayServiceSeven;
    @Resource
    private IPlayerPayServiceBase playerPayServiceBase;
    @Resource
    private PlayerPayServiceImpSnake playerPayServiceSnake;
    @Resource
    private PlayerPayServiceHt playerPayServiceHt;
    @Resource
    private PlayerPayServiceRup playerPayServiceRup;
    @Resource
    private PlayerPayServiceDt playerPayServiceDt;
    @Resource
    private PlayerPayServiceImplNC playerPayServiceNc;
    @Resource
    private PlayerPayServiceCarry playerPayServiceCarry;
    @Resource
    private PlayerPayServiceTS playerPayServiceTS;
    @Resource
    private PlayerPayServiceMgm playerPayServiceMgm;
    @Resource
    private PlayerPayServiceHA playerPayServiceHa;
    @Resource
    private PlayerPayServiceBF playerPayServiceBF;
    @Resource
    private PlayerPayServiceBE playerPayServiceBE;

    @Override
    public SearchResponse<BallPlayerSafe> search(BallPlayerSafe paramQuery, Integer pageNo, Integer pageSize) {
        SearchResponse<BallPlayerSafe> response = new SearchResponse<>();
        // pageNo and pageSize go straight into the page object, and the response copies back the
        // values the paging query actually used.
        Page<BallPlayerSafe> page = new Page<>(pageNo, pageSize);
        QueryWrapper<BallPlayerSafe> query = new QueryWrapper<>();


        if (!StringUtils.isBlank(paramQuery.getPlayerName())) {
            // The name is resolved to an id because the filter works on player_id rather than on
            // the stored name.
            BallPlayer byUsername = basePlayerService.findByUsername(paramQuery.getPlayerName());
            if (byUsername != null) {
                query.eq("player_id", byUsername.getId());
            } else {
                // An unknown name still adds a filter, on id 0, so the caller gets a narrowed
                // result instead of the whole table.
                query.eq("player_id", 0);
            }
        }
        if (!StringUtils.isBlank(paramQuery.getSortColumn())) {
            // The first character of sortColumn is a direction sign and the rest is the column, so
            // "+money" orders by money descending and "-money" ascending.
            String sortColumn = paramQuery.getSortColumn().substring(1);
            // the column name goes into the SQL as is, so only plain identifiers are accepted
            if (sortColumn.matches("\\w+")) {
                // Only a leading "+" selects descending; any other first character gives
                // ascending.
                if (paramQuery.getSortColumn().startsWith("+")) {
                    query.orderByDesc(sortColumn);
                } else {
                    query.orderByAsc(sortColumn);
                }
            }
        }
        IPage<BallPlayerSafe> pages = page(page, query);
        response.setPageNo(pages.getCurrent());
        response.setPageSize(pages.getSize());
        response.setTotalCount(pages.getTotal());
        response.setTotalPage(pages.getPages());
        response.setResults(pages.getRecords());
        return response;
    }

    @Override
    public BallPlayerSafe init(BallPlayer ballPlayer) {
        BallPlayerSafe build = BallPlayerSafe.builder().playerId(ballPlayer.getId()).playerName(ballPlayer.getUsername()).step(ballPlayer.getVipRank()).superTree(ballPlayer.getSuperTree()).build();
        String superTree = ballPlayer.getSuperTree();
        // A tree of "0" or "_" means the player has no upline, so topName stays unset.
        if (!superTree.equals("0") && !superTree.equals("_")) {
            // For a tree such as "_12_34_", the split yields "", "12", "34" (Java drops trailing
            // empty strings), so split[1] picks id 12, the first id in the chain.
            String[] split = superTree.split("_");
            BallPlayer superPlayer = basePlayerService.findById(Long.parseLong(split[1]));
            build.setTopName(superPlayer.getUsername());
        }
        // createdAt is epoch milliseconds, like the other timestamps in this class.
        build.setCreatedAt(System.currentTimeMillis());
        save(build);
        return build;
    }

    @Override
    public BallPlayerSafe findByPlayerId(Long playerId) {
        QueryWrapper queryWrapper = new QueryWrapper();
        queryWrapper.eq("player_id", playerId);
        BallPlayerSafe one = getOne(queryWrapper);
        if (one == null) {
            init(basePlayerService.findById(playerId));
            // The recursive call re-reads the row just saved so the returned object carries
            // database-filled values such as its id.
            one = findByPlayerId(playerId);
        }
        return one;
    }

    @Override
    public BallPlayerSafe edit(BallPlayerSafe playerSafe) throws ToBalanceNotEnoughException {
        BallPlayerSafe db = findByPlayerId(playerSafe.getPlayerId());
        // A fresh, otherwise empty object is sent to updateById so that only the fields set below
        // are written.
        BallPlayerSafe edit = BallPlayerSafe.builder().build();
        do {
            edit.setId(db.getId());
            edit.setUpdatedAt(System.currentTimeMillis());
            // The version read with the row goes into the update; a false result from updateById
            // sends the loop back to re-read the row and recompute every field from the new
            // values.
            edit.setVersion(db.getVersion());

            if (playerSafe.getMoney() != null) {
                long money = db.getMoney() + playerSafe.getMoney();
                // The balance check runs before any write, so with a stored 500 and a delta of
                // -800 the result -300 throws and nothing is changed.
                if (money < 0) {
                    throw new ToBalanceNotEnoughException();
                }
                edit.setMoney(db.getMoney() + playerSafe.getMoney());
            }

            if (playerSafe.getTodayIncome() != null) {
                // todayIncome, totalIncome and totalRecharge are added without a lower-bound
                // check, unlike money.
                edit.setTodayIncome(db.getTodayIncome() + playerSafe.getTodayIncome());
            }

            if (playerSafe.getTotalIncome() != null) {
                edit.setTotalIncome(db.getTotalIncome() + playerSafe.getTotalIncome());
            }
            if (playerSafe.getTotalRecharge() != null) {
                edit.setTotalRecharge(db.getTotalRecharge() + playerSafe.getTotalRecharge());
            }
            boolean updated = updateById(edit);
            if (updated) {
                return edit;
            }
            // Re-reading here means concurrent changes are stacked rather than overwritten: the
            // next pass adds the same delta to whatever the other writer left.
            db = findByPlayerId(playerSafe.getPlayerId());
        } while (true);
    }

    @Override
    public void dayStatisClear() {
        UpdateWrapper edit = new UpdateWrapper();
        edit.set("today_income", 0);
        update(edit);
    }

    @Override
    public BaseResponse rechargePre(BallPlayer currentUser, Double money, Long payId) {
        BallPaymentManagement payType = paymentManagementService.findById(payId);
        if (payType == null) {
            // A missing payment id and a username on the payment's blacklist give the same
            // payTypeDisabled reply.
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "payTypeDisabled"));
        }
        if (payType.inBlack(currentUser.getUsername())) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "payTypeDisabled"));
        }
        // The day order number is fetched before the remaining checks, so it is also taken on
        // requests that fail them.
        String dayOrderNo = loggerWithdrawalService.getDayOrderNo();
        if (payType.getUnhold() == 1) {
            // A held payment answers with code 107 and its own message, or "invalid" when that
            // message is blank.
            return BaseResponse.failedWithData(107, StringUtils.isBlank(payType.getUnholdMessage()) ? "invalid" : payType.getUnholdMessage());
        }
        if (!StringUtils.isBlank(payType.getMinMax())) {
            // minMax has the form "min-max" and both bounds are inclusive: with "100-5000", 50 is
            // rejected while 100 and 5000 are accepted.
            String[] split = payType.getMinMax().split("-");
            Long min = Long.parseLong(split[0]);
            Long max = Long.parseLong(split[1]);
            if (money < min || money > max) {
                return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "payMoneyTooMinOrMax"));
            }
        }

        // One key per player acts as a short lock against repeated submissions.
        String key = "player_pay_callback_req:" + currentUser.getId();
        long expire = redisUtil.getExpire(key);
        // A result of -1 or more is treated as the key already being there, so the request is
        // refused.
        if (expire >= -1) {
            if (expire == -1) {
                // A key found with no expiry (-1) is given 3 seconds, so it cannot block the
                // player for good.
                redisUtil.expire(key, 3L);
            }
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "payFrequently"));
        }
        // The increment plus 5-second expiry takes the lock; a count above 1 means another request
        // took it between the check and here.
        long incr = redisUtil.incr(key, 1L);
        redisUtil.expire(key, 5L);
        if (incr > 1) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "payFrequently"));
        }

        //次数校验
        BallSystemConfig systemConfig = systemConfigService.getSystemConfig();
        // key1 and o are kept for after the channel call, where a successful order raises this
        // counter.
        String key1 = "";
        Object o = null;
        // USDT orders and all other channels are counted under separate per-player keys, each
        // capped by the same reMax.
        if ("/pay/callback/1".equals(payType.getUstdCallbackPath())) {
            key1 = "player_pay_minmax_2:" + currentUser.getId();
            // A reMax that is null, zero or negative turns the cap off; o then stays null, so each
            // successful order writes the counter back to 1 with a fresh expiry.
            if (systemConfig.getReMax() != null && systemConfig.getReMax() > 0) {
                o = redisUtil.get(key1);
                if (o != null) {
                    int i = Integer.parseInt(o.toString());
                    // With reMax 5, a stored count of 5 refuses the sixth order inside the current
                    // window.
                    if (i >= systemConfig.getReMax()) {
                        return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "payFrequently"));
                    }
                }
            }
        } else {
            key1 = "player_pay_minmax_1:" + currentUser.getId();
            if (systemConfig.getReMax() != null && systemConfig.getReMax() > 0) {
                o = redisUtil.get(key1);
                if (o != null) {
                    int i = Integer.parseInt(o.toString());
                    if (i >= systemConfig.getReMax()) {
                        return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "payFrequently"));
                    }
                }
            }
        }


        //主流程->获取充值订单
        BaseResponse baseResponse = null;
        // Each branch gives the order number a channel prefix and calls that channel's safe-box
        // URL method; a path matched by no branch leaves baseResponse null.
        if ("/pay/callback/1".equals(payType.getUstdCallbackPath())) {
            dayOrderNo = ORDER_PREFIX + dayOrderNo;
            // Only the USDT path checks that the prefixed number is unused among safe recharge
            // logs, drawing new day numbers until one is free.
            while (true) {
                BallLoggerSafeRecharge byOrderId = loggerSafeRechargeService.findByOrderNo(dayOrderNo);
                if (byOrderId == null) {
                    break;
                }
                dayOrderNo = ORDER_PREFIX + loggerWithdrawalService.getDayOrderNo();
            }
            baseResponse = getUsdtPayUrl(currentUser, money, dayOrderNo, payType);
        } else if ("/pay/callback/6".equals(payType.getUstdCallbackPath())) {
            dayOrderNo = "SAONE" + dayOrderNo;
            baseResponse = playerPayServiceOne2.getPayUrlSafe(currentUser, money, dayOrderNo, payType);
        } else if ("/pay/callback/8".equals(payType.getUstdCallbackPath())) {
            dayOrderNo = "SAWK" + dayOrderNo;
            // The trailing number is passed through as given; the same service is called with
            // other numbers on other paths, such as 4 on /pay/callback/42 and 5 on
            // /pay/callback/44.
            baseResponse = playerPayServiceWakai.getPayUrlSafe(currentUser, money, dayOrderNo, payType, 1);
        } else if ("/pay/callback/10".equals(payType.getUstdCallbackPath())) {
            dayOrderNo = "SAPN" + dayOrderNo;
            baseResponse = playerPayServicePN.getPayUrlSafe(currentUser, money, dayOrderNo, payType, 1);
        } else if ("/pay/callback/12".equals(payType.getUstdCallbackPath())) {
            dayOrderNo = "SAHI" + dayOrderNo;
            baseResponse = playerPayServiceHI.getPayUrlSafe(currentUser, money, dayOrderNo, payType, 1);
        } else if ("/pay/callback/14".equals(payType.getUstdCallbackPath())) {
            dayOrderNo = "SAAI" + dayOrderNo;
            baseResponse = playerPayServiceWakai.getPayUrlSafe(currentUser, money, dayOrderNo, payType, 1);
        } else if ("/pay/callback/16".equals(payType.getUstdCallbackPath())) {
            dayOrderNo = "SALAY" + dayOrderNo;
            baseResponse = playerPayServiceLay.getPayUrlSafe(currentUser, money, dayOrderNo, payType, 1);
        } else if ("/pay/callback/28".equals(payType.getUstdCallbackPath())) {
            dayOrderNo = "SANN" + dayOrderNo;
            baseResponse = playerPayServiceInPay.getPayUrlSafe(currentUser, money, dayOrderNo, payType);
        } else if ("/pay/callback/18".equals(payType.getUstdCallbackPath())) {
            dayOrderNo = "SAIAT" + dayOrderNo;
            baseResponse = playerPayServiceAt.getPayUrlSafe(currentUser, money, dayOrderNo, payType);
        } else if ("/pay/callback/20".equals(payType.getUstdCallbackPath())) {
            dayOrderNo = "SAIMM" + dayOrderNo;
            baseResponse = playerPayServiceM.getPayUrlSafe(currentUser, money, dayOrderNo, payType);
        } else if ("/pay/callback/22".equals(payType.getUstdCallbackPath())) {
            // This path uses the same prefix and service as /pay/callback/6.
            dayOrderNo = "SAONE" + dayOrderNo;
            baseResponse = playerPayServiceOne2.getPayUrlSafe(currentUser, money, dayOrderNo, payType);
        } else if ("/pay/callback/24".equals(payType.getUstdCallbackPath())) {
            dayOrderNo = "SAIIM" + dayOrderNo;
            baseResponse = playerPayServiceIM.getPayUrlSafe(currentUser, money, dayOrderNo, payType);
        } else if ("/pay/callback/26".equals(payType.getUstdCallbackPath())) {
            dayOrderNo = "SAGOL" + dayOrderNo;
            baseResponse = playerPayServiceGlobal.getPayUrlSafe(currentUser, money, dayOrderNo, payType);
        } else if ("/pay/callback/30".equals(payType.getUstdCallbackPath())) {
            dayOrderNo = "SAESO" + dayOrderNo;
            baseResponse = playerPayServiceEso.getPayUrlSafe(currentUser, money, dayOrderNo, payType);
        } else if ("/pay/callback/32".equals(payType.getUstdCallbackPath())) {
            dayOrderNo = "SAME" + dayOrderNo;
            baseResponse = playerPayServiceMe.getPayUrlSafe(currentUser, money, dayOrderNo, payType);
        } else if ("/pay/callback/34".equals(payType.getUstdCallbackPath())) {
            dayOrderNo = "SAFAT" + dayOrderNo;
            baseResponse = playerPayServiceFast.getPayUrlSafe(currentUser, money, dayOrderNo, payType, 1);
        } else if ("/pay/callback/36".equals(payType.getUstdCallbackPath())) {
            dayOrderNo = "SAMAY" + dayOrderNo;
            baseResponse = playerPayServiceMaya.getPayUrlSafe(currentUser, money, dayOrderNo, payType);
        } else if ("/pay/callback/38".equals(payType.getUstdCallbackPath())) {
            dayOrderNo = "SASEV" + dayOrderNo;
            baseResponse = playerPayServiceSeven.getPayUrlSafe(currentUser, money, dayOrderNo, payType);
        } else if ("/pay/callback/40".equals(payType.getUstdCallbackPath())) {
            dayOrderNo = "SABA" + dayOrderNo;
            baseResponse = playerPayServiceBase.getPayUrlSafe(currentUser, money, dayOrderNo, payType);
        } else if ("/pay/callback/42".equals(payType.getUstdCallbackPath())) {
            dayOrderNo = "SAPWK" + dayOrderNo;
            baseResponse = playerPayServiceWakai.getPayUrlSafe(currentUser, money, dayOrderNo, payType, 4);
        } else if ("/pay/callback/44".equals(payType.getUstdCallbackPath())) {
            dayOrderNo = "SAIWK" + dayOrderNo;
            baseResponse = playerPayServiceWakai.getPayUrlSafe(currentUser, money, dayOrderNo, payType, 5);
        } else if ("/pay/callback/46".equals(payType.getUstdCallbackPath())) {
            dayOrderNo = "SAISN" + dayOrderNo;
            baseResponse = playerPayServiceSnake.getPayUrlSafe(currentUser, money, dayOrderNo, payType);
        } else if ("/pay/callback/48".equals(payType.getUstdCallbackPath())) {
            dayOrderNo = "SAIWE" + dayOrderNo;
            baseResponse = playerPayServiceMe.getPayUrlSafe(currentUser, money, dayOrderNo, payType);
        } else if ("/pay/callback/50".equals(payType.getUstdCallbackPath())) {
            dayOrderNo = "SAPHG" + dayOrderNo;
            baseResponse = playerPayServiceGlobal.getPayUrlSafe(currentUser, money, dayOrderNo, payType);
        } else if ("/pay/callback/52".equals(payType.getUstdCallbackPath())) {
            dayOrderNo = "SAIDZ" + dayOrderNo;
            baseResponse = playerPayServiceMe.getPayUrlSafe(currentUser, money, dayOrderNo, payType);
        } else if ("/pay/callback/54".equals(payType.getUstdCallbackPath())) {
            // Shares the prefix of /pay/callback/34 but passes 2 instead of 1 to the same service.
            dayOrderNo = "SAFAT" + dayOrderNo;
            baseResponse = playerPayServiceFast.getPayUrlSafe(currentUser, money, dayOrderNo, payType, 2);
        } else if ("/pay/callback/56".equals(payType.getUstdCallbackPath())) {
            dayOrderNo = "SAHT" + dayOrderNo;
            baseResponse = playerPayServiceHt.getPayUrlSafe(currentUser, money, dayOrderNo, payType);
        } else if ("/pay/callback/58".equals(payType.getUstdCallbackPath())) {
            dayOrderNo = "SARUP" + dayOrderNo;
            baseResponse = playerPayServiceRup.getPayUrlSafe(currentUser, money, dayOrderNo, payType);
        } else if ("/pay/callback/60".equals(payType.getUstdCallbackPath())) {
            dayOrderNo = "SADT" + dayOrderNo;
            baseResponse = playerPayServiceDt.getPayUrlSafe(currentUser, money, dayOrderNo, payType);
        } else if ("/pay/callback/62".equals(payType.getUstdCallbackPath())) {
            dayOrderNo = "SANC" + dayOrderNo;
            baseResponse = playerPayServiceNc.getPayUrlSafe(currentUser, money, dayOrderNo, payType);
        } else if ("/pay/callback/64".equals(payType.getUstdCallbackPath())) {
            dayOrderNo = "SACY" + dayOrderNo;
            baseResponse = playerPayServiceCarry.getPayUrlSafe(currentUser, money, dayOrderNo, payType);
        } else if ("/pay/callback/66".equals(payType.getUstdCallbackPath())) {
            dayOrderNo = "SATS" + dayOrderNo;
            baseResponse = playerPayServiceTS.getPayUrlSafe(currentUser, money, dayOrderNo, payType);
        } else if ("/pay/callback/68".equals(payType.getUstdCallbackPath())) {
            dayOrderNo = "SAMGM" + dayOrderNo;
            baseResponse = playerPayServiceMgm.getPayUrlSafe(currentUser, money, dayOrderNo, payType);
        } else if ("/pay/callback/70".equals(payType.getUstdCallbackPath())) {
            dayOrderNo = "SAHA" + dayOrderNo;
            baseResponse = playerPayServiceHa.getPayUrlSafe(currentUser, money, dayOrderNo, payType);
        } else if ("/pay/callback/72".equals(payType.getUstdCallbackPath())) {
            dayOrderNo = "SABF" + dayOrderNo;
            baseResponse = playerPayServiceBF.getPayUrlSafe(currentUser, money, dayOrderNo, payType);
        } else if ("/pay/callback/74".equals(payType.getUstdCallbackPath())) {
            dayOrderNo = "SABE" + dayOrderNo;
            baseResponse = playerPayServiceBE.getPayUrlSafe(currentUser, money, dayOrderNo, payType);
        }

        // Only a code of 200 counts as a created order; other channel replies are passed back
        // unchanged and do not raise the counter.
        if (baseResponse != null && baseResponse.getCode().equals(200)) {
            if (o != null) {
                int i = Integer.parseInt(o.toString());
                // An existing counter keeps its remaining lifetime, so the window is fixed from
                // the first order rather than extended by each one.
                long remainExpire = redisUtil.getExpire(key1);
                redisUtil.set(key1, i + 1, remainExpire);
            } else {
                // The first order opens a window of 60 times reTime, so reTime 30 gives 1800, and
                // a reTime of 0 or less falls back to 3600.
                redisUtil.set(key1, 1, 60l * (systemConfig.getReTime() <= 0 ? 60 : systemConfig.getReTime()));
            }
            return baseResponse;
        } else {
            if (baseResponse == null) {
                return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "payTypeNotUse"));
            }
            return baseResponse;
        }

    }

    @Override
    @Transactional(rollbackFor = Exception.class, isolation = Isolation.READ_UNCOMMITTED)
    public BaseResponse changeMoney(BallPlayerSafe requestParam, BallAdmin currentUser, HttpServletRequest request) {
        // A null or zero amount and a missing step are rejected before the row is touched.
        if (requestParam.getChangeMoney() == null || requestParam.getChangeMoney() == 0) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "e55"));
        }

        if (requestParam.getStep() == null) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "e77"));
        }

        // Loading the row here also creates it for a player who has none yet.
        BallPlayerSafe playerSafe = findByPlayerId(requestParam.getPlayerId());

        // The entered amount is scaled by PLAYER_MONEY_UNIT into stored units and truncated toward
        // zero by longValue.
        Long realMoney = Double.valueOf(BigDecimalUtil.mul(requestParam.getChangeMoney().doubleValue(), BigDecimalUtil.PLAYER_MONEY_UNIT.longValue())).longValue();
        // Steps 2 and 4 are deductions, so the amount is negated; any other step adds.
        if (requestParam.getStep() == 2 || requestParam.getStep() == 4) {
            realMoney = realMoney * -1;
        }
        BallPlayerSafe edit = BallPlayerSafe.builder()
                .version(playerSafe.getVersion())
                .money(realMoney)
                .playerId(playerSafe.getPlayerId())
                .build();
        // edit reads only playerId and money from this object, so the id and version set on it do
        // not select the row.
        edit.setId(requestParam.getId());

        try {
            BallPlayerSafe edited = edit(edit);
            BallSafeChange save = BallSafeChange.builder()
                    .initMoney(edited.getMoney() + (realMoney * -1))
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
            safeChangeService.insert(save);
            // The notice is recorded only after both the balance update and the change log
            // succeed.
            tgNoticeUtil.addAdminList(request, "保险柜[" + playerSafe.getPlayerName() + "]上/下分[" + requestParam.getChangeMoney() + "]");
        } catch (ToBalanceNotEnoughException e) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "e57"));
        }

        // The row is read again so the reply shows the balance as stored after this change.
        return BaseResponse.successWithData(findByPlayerId(requestParam.getPlayerId()));
    }

    @Override
    public Long totalBalance() {
        QueryWrapper queryWrapper = new QueryWrapper();
        queryWrapper.select("sum(money) money");
        BallPlayerSafe one = getOne(queryWrapper);
        return one == null ? 0L : one.getMoney();
    }

    @Override
    public List<BallPlayerSafe> searchProxy(BallProxyLogger queryParam, BallPlayer proxyUser) {
        QueryWrapper<BallPlayerSafe> query = new QueryWrapper<>();
        // Depth limiting applies only when proxyLine is 0; for a proxy of rank 2 and level 3 it
        // keeps steps below 6, that is, up to three levels down.
        if (queryParam.getLevel() != null && queryParam.getProxyLine() == 0) {
            //下线层级
            query.lt("step", proxyUser.getVipRank() + queryParam.getLevel() + 1);
        }
        // The prefix is the proxy's own tree plus its id; the underscore is escaped so LIKE
        // matches it literally instead of as any single character.
        query.likeRight("super_tree", proxyUser.getSuperTree() + proxyUser.getId() + "\\_");

        int pageNo = 1;
        List<BallPlayerSafe> list = new ArrayList<>();
        do {
            // The same query object is reused for each page, so only the page number changes
            // between rounds.
            IPage<BallPlayerSafe> page = page(new Page<>(pageNo++, 1000L), query);
            if (page.getRecords().isEmpty()) {
                return list;
            }
            list.addAll(page.getRecords());
        } while (true);
    }

    @Override
    public BaseResponse repairPay(BallLoggerSafeRecharge param, BallAdmin currentUser, HttpServletRequest request) throws ParseException, IOException, ToBalanceNotEnoughException {
        BallPlayer player = basePlayerService.findById(param.getPlayerId());
        if (player == null) {
            return BaseResponse.failedWithMsg("player not found~");
        }
        BallPaymentManagement paymentManagement = paymentManagementService.findByType(1);
        if (paymentManagement == null) {
            return BaseResponse.failedWithMsg("payment not found~");
        }

        // The entered amount is parsed by Double.valueOf, scaled by PLAYER_MONEY_UNIT and
        // truncated into stored units.
        Double moneySysd = BigDecimalUtil.mul(Double.valueOf(param.getMoneyParam()), BigDecimalUtil.PLAYER_MONEY_UNIT.longValue());
        long money = moneySysd.longValue();
        // moneySys applies the payment's rate to the stored amount, so 10000 at a rate of "0.95"
        // gives 9500 after truncation.
        Double moneyd = BigDecimalUtil.mul(money , Double.parseDouble(paymentManagement.getRate()));
        long moneySys = moneyd.longValue();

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

        BallLoggerSafeRecharge insert = loggerSafeRechargeService.insert(save);
        // The follow-up only runs when the insert produced a positive id; the reply is success
        // either way.
        if (insert.getId() > 0) {
            insert.setMoneyParam(param.getMoneyParam());
            loggerSafeRechargeService.editRe(insert);
            // The admin notice is sent only for players whose account type is 2.
            if (player.getAccountType() == 2) {
                tgNoticeUtil.addAdminList(request, "补充值-保险柜[" + player.getUsername() + "]");
            }
        }

        return BaseResponse.successWithMsg("success");
    }

    /**
     * 三方USDT充值
     */
    private BaseResponse getUsdtPayUrl(BallPlayer currentUser, Double money, String orderId, BallPaymentManagement payType) {
        BallLoggerSafeRecharge build = BallLoggerSafeRecharge.builder()
                .playerId(currentUser.getId())
                .playerName(currentUser.getUsername())
                .superTree(currentUser.getSuperTree())
                .step(currentUser.getVipRank())
                .money(Double.valueOf(BigDecimalUtil.mul(money.doubleValue(), BigDecimalUtil.PLAYER_MONEY_UNIT.longValue())).longValue())
                .orderNo(orderId)
                .status(1)
                .payId(payType.getId())
                .build();
        build.setCreatedAt(System.currentTimeMillis());
        // With apiSwitch set, a fixed JSON reply is parsed in place of a call to the provider, and
        // the flow after it matches the live branch.
        if (someConfig.getApiSwitch() != null) {
            try {
                Map map = JsonUtil.fromJson("{\"UrlAddress\": \"http://203.0.113.10:7777/static/pay/#/?Address=TExampleWalletAddress000000000000&RechargeType=USDT&AccountOrders=2000.00&PlatformOrder=6271000011\"}", Map.class);
                build.setPayUrl(map);
                BallLoggerSafeRecharge insert = loggerSafeRechargeService.insert(build);
                if (insert.getId() == null) {
                    return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "rechargeUrlError"));
                }
                return BaseResponse.successWithData(map);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            String payUrl = playerPayService.requestPayUrl(payType, PayParamDto.builder()
                    .accountOrders(Double.valueOf(money).floatValue())
                    .backUrl(someConfig.getServerUrl() + payType.getUstdCallback())
                    .platformOrder(String.valueOf(orderId))
                    .username(currentUser.getUsername())
                    .rechargeType(PayParamDto.PAY_TYPE_USDT)
                    .build());
            // A blank reply from the provider fails before any record is inserted.
            if (StringUtils.isBlank(payUrl)) {
                return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "rechargeUrlError"));
            }
            try {
                Map map = JsonUtil.fromJson(payUrl, Map.class);
                build.setPayUrl(map);
                BallLoggerSafeRecharge insert = loggerSafeRechargeService.insert(build);
                // A null id after insert is treated as a failed save and reported with the same
                // error as a bad URL.
                if (insert.getId() == null) {
                    return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "rechargeUrlError"));
                }
                return BaseResponse.successWithData(map);
            } catch (IOException e) {
                // A parse failure is only printed; control then falls through to the generic
                // rechargeUrlError reply below.
                e.printStackTrace();
            }
        }
        return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "rechargeUrlError"));
    }
}
