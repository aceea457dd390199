/*
 * Records bingo draws, pays winnings into player balances, keeps a winners leaderboard and builds
 * the data a client shows before and after a draw. lotteryDraw first checks whether the player may
 * draw. The allowance comes from the player's NftBingoPlayer row if one exists, and from the
 * player's own bingoCount if not. It then picks a prize, writes a BallLoggerBingo row and credits
 * the balance. Player updates retry on version conflicts; each success is followed by a
 * balance-change record and the Redis and table rankings. lotteryDrawPre, isInvalid and the
 * statistics and ranking methods only read the bingo config, the log table or the Redis sorted set
 * "player_bingo_rank".
 */
package com.evredor.nft.service.impl.admin;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.evredor.nft.bean.dao.BallBalanceChange;
import com.evredor.nft.bean.dao.BallBingoConfig;
import com.evredor.nft.bean.dao.BallBingoRank;
import com.evredor.nft.bean.dao.BallLoggerBingo;
import com.evredor.nft.bean.dao.BallLoggerBingoPlayer;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dao.NftBingoPlayer;
import com.evredor.nft.bean.dto.model.BingoConfigDto;
import com.evredor.nft.bean.dto.model.BingoConfigMainDto;
import com.evredor.nft.bean.dto.model.BingoItemDto;
import com.evredor.nft.bean.dto.resp.BaseResponse;
import com.evredor.nft.bean.dto.resp.SearchResponse;
import com.evredor.nft.contant.ColumnsContant;
import com.evredor.nft.mapper.BallLoggerBingoMapper;
import com.evredor.nft.service.IBasePlayerService;
import com.evredor.nft.service.admin.IBallBalanceChangeService;
import com.evredor.nft.service.admin.IBallBingoConfigService;
import com.evredor.nft.service.admin.IBallBingoRankService;
import com.evredor.nft.service.admin.IBallLoggerBingoPlayerService;
import com.evredor.nft.service.admin.IBallLoggerBingoService;
import com.evredor.nft.service.nft.INftBingoPlayerService;
import com.evredor.nft.utils.BigDecimalUtil;
import com.evredor.nft.utils.JsonUtil;
import com.evredor.nft.utils.MapUtil;
import com.evredor.nft.utils.RedisUtil;
import com.evredor.nft.utils.ResponseMessageUtil;
import com.evredor.nft.utils.TimeUtil;
import com.evredor.nft.utils.UUIDUtil;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.DefaultTypedTuple;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class BallLoggerBingoServiceImpl extends ServiceImpl<BallLoggerBingoMapper, BallLoggerBingo> implements IBallLoggerBingoService {

    @Resource
    BallLoggerBingoMapper mapper;
    @Autowired
    IBallBingoConfigService bingoConfigService;
    @Autowired
    IBasePlayerService basePlayerService;
    @Autowired
    IBallBalanceChangeService ballBalanceChangeService;
    @Autowired
    RedisUtil redisUtil;
    @Autowired
    IBallLoggerBingoPlayerService ballLoggerBingoPlayerService;
    @Autowired
    IBallBingoRankService ballBingoRankService;
    @Resource
    INftBingoPlayerService nftBingoPlayerService;

    @Override
    public SearchResponse<BallLoggerBingo> search(BallLoggerBingo queryParam, Integer pageNo, Integer pageSize) {
        SearchResponse<BallLoggerBingo> response = new SearchResponse<>();
        Page<BallLoggerBingo> page = new Page<>(pageNo, pageSize);
        QueryWrapper<BallLoggerBingo> query = new QueryWrapper<BallLoggerBingo>();
        query.orderByDesc("id");
        IPage<BallLoggerBingo> pages = page(page, query);
        response.setPageNo(pages.getCurrent());
        response.setPageSize(pages.getSize());
        response.setTotalCount(pages.getTotal());
        response.setTotalPage(pages.getPages());
        response.setResults(pages.getRecords());
        return response;
    }

    @Override
    public BallLoggerBingo insert(BallLoggerBingo loggerBingo) {
        // lotteryDraw reads the generated id from the returned entity to decide whether the win is
        // paid.
        save(loggerBingo);
        return loggerBingo;
    }

    @Override
    public int dayCount(long playerId) {
        QueryWrapper queryWrapper = new QueryWrapper();
        queryWrapper.eq("player_id", playerId);
        queryWrapper.ge(ColumnsContant.CREATED_AT, TimeUtil.getDayBegin().getTime());
        // Aliasing the count as id makes the aggregate land in the entity's id field, which is
        // read back as the result.
        queryWrapper.select("count(id) id");
        // Passing false keeps getOne from throwing when more than one row is returned.
        BallLoggerBingo one = getOne(queryWrapper, false);
        if (one == null) {
            return 0;
        }
        return one.getId().intValue();
    }

    @Transactional(rollbackFor = Exception.class, isolation = Isolation.READ_UNCOMMITTED)
    @Override
    public BaseResponse lotteryDraw(BallPlayer ballPlayer) {
        BallBingoConfig one = bingoConfigService.findOne();
        NftBingoPlayer bingoPlayer = nftBingoPlayerService.findByPlayer(ballPlayer.getId());
        // If an NftBingoPlayer row exists, only its count decides; the player's own count is used
        // only when there is no such row. For example, a row with count 0 refuses a player whose
        // own count is 3.
        boolean canBingo = false;
        if (bingoPlayer != null && bingoPlayer.getBingoCount() > 0) {
            canBingo = true;
        }
        if (bingoPlayer == null && ballPlayer.getBingoCount() > 0) {
            canBingo = true;
        }

        if (!canBingo) {
            // The refusal returns code 103 and replaces the first message's msg with the
            // configured day-limit text.
            List<Map<String, Object>> messages = ResponseMessageUtil.responseMessage("", "dayDrawMax");
            Map<String, Object> messageItem = messages.get(0);
            messageItem.put("msg", one.getDayMaxMsg());
            return BaseResponse.failedWithData(103, messages);
        }

        // Only the player's own count is decremented here; an NftBingoPlayer count is decremented
        // after the win has been credited.
        if (bingoPlayer == null) {
            // optimistic-lock retry until the draw count is decremented or runs out
            while (true) {
                // The edit carries the version read earlier, so a concurrent update makes it fail.
                // For example, count 2 at version 5 is written as count 1 only while the version
                // is still 5.
                BallPlayer edit = BallPlayer.builder().version(ballPlayer.getVersion()).bingoCount(ballPlayer.getBingoCount() - 1).build();
                edit.setId(ballPlayer.getId());
                boolean b = basePlayerService.editAndClearCache(edit, ballPlayer);
                if (b) {
                    break;
                }
                // After a conflict the player is re-read past the cache, and the draw stops with
                // the same refusal once no draws remain.
                ballPlayer = basePlayerService.findByIdNoCache(ballPlayer.getId());
                if (ballPlayer.getBingoCount() == 0) {
                    List<Map<String, Object>> messages = ResponseMessageUtil.responseMessage("", "dayDrawMax");
                    Map<String, Object> messageItem = messages.get(0);
                    messageItem.put("msg", one.getDayMaxMsg());
                    return BaseResponse.failedWithData(103, messages);
                }
            }
        }

        BingoItemDto lotteryPool = null;
        // A type 1 row fixes the outcome: its own prize amount and index, with a stake of 100.
        // Every other case draws from the config pool.
        if (bingoPlayer != null && bingoPlayer.getType() == 1) {
            lotteryPool = new BingoItemDto();
            lotteryPool.setBingoMoney(bingoPlayer.getMoney());
            lotteryPool.setMoney(100);
            lotteryPool.setIndex(bingoPlayer.getBindex());
        } else {
            lotteryPool = bingoConfigService.getLotteryPool(0, 0);
        }

        // Both amounts are scaled by PLAYER_MONEY_UNIT before storage, and model 0 marks a
        // single-bet draw.
        BallLoggerBingo insert = insert(BallLoggerBingo.builder()
                .bingoMoney(lotteryPool.getBingoMoney() * BigDecimalUtil.PLAYER_MONEY_UNIT)
                .money(lotteryPool.getMoney() * BigDecimalUtil.PLAYER_MONEY_UNIT)
                .createdAt(System.currentTimeMillis())
                .model(0)
                .playerId(ballPlayer.getId())
                .playerName(ballPlayer.getUsername())
                .superTree(ballPlayer.getSuperTree())
                .step(ballPlayer.getVipRank())
                .accountType(ballPlayer.getAccountType())
                .build());
        // Reloading picks up the balance and version written by the decrement above, which the
        // balance update below must match.
        ballPlayer = basePlayerService.findById(ballPlayer.getId());
        // A row without a positive id skips the payout and reaches the RuntimeException, rolling
        // everything back.
        if (insert.getId() > 0) {
            long bingoMoney = lotteryPool.getBingoMoney() * BigDecimalUtil.PLAYER_MONEY_UNIT;


            // Retries until the credit is written. For example, a balance of 1000 and a win of 500
            // write 1500, logged as initMoney 1000, changeMoney 500 and dnedMoney 1500 with change
            // type 30.
            while (true) {
                BallPlayer edit = BallPlayer.builder().balance(ballPlayer.getBalance() + bingoMoney).version(ballPlayer.getVersion()).build();
                edit.setId(ballPlayer.getId());
                boolean entity = basePlayerService.editAndClearCache(edit, ballPlayer);
                if (entity) {
                    ballBalanceChangeService.insert(BallBalanceChange.builder()
                            .playerId(ballPlayer.getId())
                            .accountType(ballPlayer.getAccountType())
                            .balanceChangeType(30)
                            .createdAt(System.currentTimeMillis())
                            .dnedMoney(ballPlayer.getBalance() + bingoMoney)
                            .initMoney(ballPlayer.getBalance())
                            .changeMoney(bingoMoney)
                            .username(ballPlayer.getUsername())
                            .superTree(ballPlayer.getSuperTree())
                            .createdAt(System.currentTimeMillis())
                            .build());

                    // Writes this win as the player's score in the sorted set that lotteryRank
                    // reads.
                    bingoRank(ballPlayer, bingoMoney);
                    // Only account type 2 gets the per-player aggregate row (one draw, this
                    // amount, model 0), matching the account_type 2 filter in the statistics
                    // queries.
                    if (ballPlayer.getAccountType() == 2) {
                        BallLoggerBingoPlayer save = BallLoggerBingoPlayer.builder()
                                .playerId(ballPlayer.getId())
                                .playerName(ballPlayer.getUsername())
                                .superTree(ballPlayer.getSuperTree())
                                .step(ballPlayer.getVipRank())
                                .version(1L)
                                .build();
                        save.setBingoCount1(1);
                        save.setBingoMoney1(bingoMoney);
                        save.setModel(0);
                        ballLoggerBingoPlayerService.insertOrUpdate(save);
                    }

                    ballBingoRankService.insertOrUpdate(BallBingoRank.builder().playerName(ballPlayer.getUsername()).version(1L).score(bingoMoney).build());
                    // The decrement uses the count read at the start of the draw, minus one.
                    if (bingoPlayer != null) {
                        NftBingoPlayer editBingoPlayer = NftBingoPlayer.builder().bingoCount(bingoPlayer.getBingoCount() - 1).build();
                        editBingoPlayer.setId(bingoPlayer.getId());//如果不设置ID，更新条件变全部了
                        nftBingoPlayerService.edit(editBingoPlayer);
                    }
                    // The prize index lets the client stop on the matching slot.
                    Map<String, Object> data = MapUtil.newMap("id", lotteryPool.getIndex());
                    return BaseResponse.successWithData(data);
                }
                // On a version conflict the player is re-read uncached, so the next attempt adds
                // the win to the fresh balance.
                ballPlayer = basePlayerService.findByIdNoCache(ballPlayer.getId());
            }
        }
        throw new RuntimeException();
    }

    private void bingoRank(BallPlayer ballPlayer, long bingoMoney) {
        // Adds the username to the leaderboard sorted set with the given amount as its score.
        redisUtil.zsetAdd("player_bingo_rank", ballPlayer.getUsername(), bingoMoney);
    }

    private void bingoRankTest(String username, long bingoMoney) {
        // Removing the member first leaves exactly the given score for that username.
        redisUtil.zsetRemove("player_bingo_rank", username);
        redisUtil.zsetAdd("player_bingo_rank", username, bingoMoney);
    }

    @Override
    public BaseResponse lotteryDrawPre(BallPlayer ballPlayer) {
        BallBingoConfig one = bingoConfigService.findOne();
        if (one.getOpen() == 0) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "unLotteryDraw"));
        }
        Map<String, Object> bmap = new HashMap<>();
        bmap.put("model", one.getModel());
        bmap.put("balance", ballPlayer.getBalance());
        bmap.put("lucky", TimeUtil.getRandomNum(50, 95));
        bmap.put("switch", one.getShowh5());
        bmap.put("symbol", one.getSymbol());
        bmap.put("quantity", ballPlayer.getBingoCount());
        bmap.put("selfon", one.getSelfon());
        bmap.put("dayMax", one.getDayMax());
        bmap.put("recharge", one.getRecharge());
        bmap.put("theyon", one.getTheyon());
        bmap.put("recharge2", one.getRecharge2());
        bmap.put("subMax", one.getSubMax());

        List<Map<String, Object>> currBingoList = new ArrayList<>();
        List<Map<String, Object>> mapList = new ArrayList<>();
        // Model 0 has a single bet tier in oddsConfig0; any other model reads a list of tiers from
        // oddsConfig1.
        if (one.getModel() == 0) {

            Map<String, Object> data = new HashMap<>();
            String bouns = "";
            try {
                BingoConfigMainDto bingoConfigMainDto = JsonUtil.fromJson(one.getOddsConfig0(), BingoConfigMainDto.class);
                data.put("pay", bingoConfigMainDto.getBet());
                int i = 0;
                List<BingoConfigDto> bconfs = bingoConfigMainDto.getData();
                // Set when at least one prize reaches the bet; the display picks below are then
                // limited to such prizes.
                boolean hasBetPrize = false;
                for (BingoConfigDto conf : bconfs) {
                    if (conf.getBingoMoney() >= bingoConfigMainDto.getBet()) {
                        hasBetPrize = true;
                    }
                }
                for (BingoConfigDto item : bconfs) {
                    bouns += item.getBingoMoney();
                    bouns += ",";
                    // The post-increment limits the display winners to the first five items. Each
                    // winner's prize is picked at a random index from getRandomPer, which must
                    // fall inside bconfs. For example, with a bet of 10 and prizes 5 and 20, only
                    // 20 is shown; if no prize reaches the bet, any prize is accepted, so the loop
                    // ends.
                    if (i++ < 5) {
                        Integer bingoMoney = null;
                        while (true) {
                            bingoMoney = bconfs.get(TimeUtil.getRandomPer()).getBingoMoney();
                            if (!hasBetPrize || bingoMoney >= bingoConfigMainDto.getBet()) {
                                break;
                            }
                        }
                        // The names are random letters joined by "***" and lowercased, not read
                        // from any player record.
                        String name = UUIDUtil.getRandomUsernameNoNum(2) + "***" + UUIDUtil.getRandomUsernameNoNum(2);
                        Map<String, Object> map = MapUtil.newMap("playerName", name.toLowerCase());
                        map.put("money", bingoMoney);
                        currBingoList.add(map);
                    }
                }
                // Drops the trailing comma. An empty prize list would call substring(0, -1), which
                // throws StringIndexOutOfBoundsException; the IOException catch does not handle
                // that.
                bouns = bouns.substring(0, bouns.length() - 1);
            } catch (IOException e) {
                // A config that fails to parse is reported as the draw being unavailable.
                return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "unLotteryDraw"));
            }
            data.put("bouns", bouns);
            mapList.add(data);
            bmap.put("bingoPlayers", currBingoList);
            bmap.put("draw", mapList);
        } else {
            try {
                List<BingoConfigMainDto> list = JsonUtil.fromJsonToList(one.getOddsConfig1(), BingoConfigMainDto.class);
                // Sorts the tiers by ascending bet, turning the difference into -1, 0 or 1.
                Collections.sort(list, new Comparator<BingoConfigMainDto>() {
                    @Override
                    public int compare(BingoConfigMainDto o1, BingoConfigMainDto o2) {
                        int res = o1.getBet() - o2.getBet();
                        return res > 0 ? 1 : (res < 0 ? -1 : 0);
                    }
                });
                // Each tier becomes its pay amount plus its prizes joined by commas; prizes 1, 5
                // and 20 give "1,5,20".
                for (BingoConfigMainDto bingoConfigMainDto : list) {
                    Map<String, Object> data = new HashMap<>();
                    String bouns = "";
                    data.put("pay", bingoConfigMainDto.getBet());
                    for (BingoConfigDto item : bingoConfigMainDto.getData()) {
                        bouns += item.getBingoMoney();
                        bouns += ",";
                    }
                    bouns = bouns.substring(0, bouns.length() - 1);
                    data.put("bouns", bouns);
                    mapList.add(data);
                }
                bmap.put("draw", mapList);
            } catch (IOException e) {
                return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "unLotteryDraw"));
            }
        }

        return BaseResponse.successWithData(bmap);
    }

    @Override
    public BaseResponse lotteryRank() {
        // Reads up to 20 members of the leaderboard sorted set with their scores.
        Set<DefaultTypedTuple> set = redisUtil.zsetTop("player_bingo_rank", 20);
        List<Map<String, Object>> dataMap = new ArrayList<>();
        for (DefaultTypedTuple item : set) {


            String key = item.getValue().toString();

            // Masks the username to its first two and last two characters: "alice99" becomes
            // "al***99", and "abc" becomes "ab***bc". A name shorter than two characters makes
            // substring throw.
            String starString2 = key.substring(0, 2) + "***" + key.substring(key.length() - 2, key.length());

            Map map = MapUtil.newMap("value", starString2);
            map.put("score", item.getScore());
            dataMap.add(map);


        }

        return BaseResponse.successWithData(dataMap);

    }

    @Override
    public boolean isInvalid(Integer model, Integer money, BallBingoConfig one) {
        if (!model.equals(one.getModel())) {
            return true;
        }

        if (one.getOpen() == 0) {
            return true;
        }

        if (model == 1) {
            try {
                List<BingoConfigMainDto> confings = JsonUtil.fromJsonToList(one.getOddsConfig1(), BingoConfigMainDto.class);
                for (BingoConfigMainDto item : confings) {
                    // Integer.equals compares values, and a null money never matches, so a null
                    // money is rejected.
                    if (item.getBet().equals(money)) {
                        return false;
                    }
                }
                return true;
            } catch (IOException e) {
                return true;
            }
        } else {
            try {
                BingoConfigMainDto bingoConfigMainDto = JsonUtil.fromJson(one.getOddsConfig0(), BingoConfigMainDto.class);
                return !bingoConfigMainDto.getBet().equals(money);
            } catch (IOException e) {
                return true;
            }
        }

    }

    @Override
    public BallLoggerBingo statisYestoday() {
        QueryWrapper queryWrapper = new QueryWrapper();
        queryWrapper.select("sum(money) money,sum(bingo_money) bingo_money,count(distinct player_id) player_id");
        queryWrapper.between("created_at", TimeUtil.getBeginDayOfYesterday().getTime(), TimeUtil.getEndDayOfYesterday().getTime());
        queryWrapper.eq("account_type", 2);
        queryWrapper.orderByDesc("id");
        BallLoggerBingo one = getOne(queryWrapper);
        return one;
    }

    @Override
    public BallLoggerBingo statisDay(String ymd) throws ParseException {
        // Parses ymd as yyyy-MM-dd and queries the 86,400,000 ms that follow. SQL BETWEEN is
        // inclusive, so a row stamped exactly at the next midnight is counted as well.
        long start = TimeUtil.stringToTimeStamp(ymd, "yyyy-MM-dd");
        long end = start + 24 * 60 * 60 * 1000;
        QueryWrapper queryWrapper = new QueryWrapper();
        queryWrapper.select("sum(money) money,sum(bingo_money) bingo_money,count(distinct player_id) player_id");
        queryWrapper.between("created_at", start, end);
        queryWrapper.eq("account_type", 2);
        queryWrapper.orderByDesc("id");
        BallLoggerBingo one = getOne(queryWrapper);
        return one;
    }

    @Override
    public BaseResponse addBingoRank(String username, Long bingoMoney) {
        BallPlayer byUsername = basePlayerService.findByUsername(username);
        if (byUsername == null) {
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "e44"));
        }
        long realMoney = bingoMoney * BigDecimalUtil.PLAYER_MONEY_UNIT;
        bingoRankTest(byUsername.getUsername(), realMoney);
        ballBingoRankService.insertOrUpdateTest(BallBingoRank.builder().playerName(byUsername.getUsername()).version(1L).score(realMoney).utype(0).build());
        return BaseResponse.successWithMsg("ok");
    }

    @Override
    public void addBingoRankAuto(String playerName, Long score) {
        bingoRankTest(playerName, score);
        ballBingoRankService.insertOrUpdateTest(BallBingoRank.builder().playerName(playerName).version(1L).score(score).utype(0).build());
    }

    @Override
    public BaseResponse lotteryList(BallPlayer currentUser, Integer pageNo, Integer pageSize) {
        SearchResponse<BallLoggerBingo> response = new SearchResponse<>();
        Page<BallLoggerBingo> page = new Page<>(pageNo, pageSize);
        QueryWrapper<BallLoggerBingo> query = new QueryWrapper<BallLoggerBingo>();

        query.eq("player_id", currentUser.getId());
        query.orderByDesc("id");

        IPage<BallLoggerBingo> pages = page(page, query);
        response.setPageNo(pages.getCurrent());
        response.setPageSize(pages.getSize());
        response.setTotalCount(pages.getTotal());
        response.setTotalPage(pages.getPages());
        response.setResults(pages.getRecords());
        return BaseResponse.successWithData(response);
    }
}
