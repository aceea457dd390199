/*
 * Mirrors esports matches from an external match API into NftGame rows. Status 0 is upcoming, 1 is
 * running and 2 is past. Each fetch replaces every row of its status with the parsed first page,
 * but only when parsing yields at least one match. whenGameStart moves upcoming rows whose start
 * time has passed to running. gameStatus polls running matches one by one and marks them 2 once
 * the API reports them finished. search serves cached pages from "information_game"; no method
 * here evicts that cache.
 */
package com.evredor.nft.service.nft.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.evredor.nft.bean.dao.NftGame;
import com.evredor.nft.bean.dto.resp.SearchResponse;
import com.evredor.nft.config.SomeConfig;
import com.evredor.nft.mapper.NftGameMapper;
import com.evredor.nft.service.admin.IBallApiConfigService;
import com.evredor.nft.service.nft.INftGameService;
import com.evredor.nft.utils.HttpUtil;
import com.evredor.nft.utils.JsonUtil;
import com.evredor.nft.utils.TimeUtil;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;

@Service
public class NftGameServiceImpl extends ServiceImpl<NftGameMapper, NftGame> implements INftGameService {

    @Autowired
    IBallApiConfigService apiConfigService;

    @Autowired
    SomeConfig someConfig;

    @Resource
    NftGameMapper mapper;

    @Override
    public void gameNotStarted(long pageNo, long pageSize) throws IOException {
        // The upcoming request uses the lol-scoped path, while running and past use the path for
        // all games.
        String res = HttpUtil.doGet("https://api.pandascore.co/lol/matches/upcoming?page=" + pageNo + "&per_page=" + pageSize + "&token=" + someConfig.getGameApiToken(), doRequestHeader());
        List<NftGame> gameDataResponseSearchResponse = fromJsonString(res, 0);
        if (gameDataResponseSearchResponse != null && !gameDataResponseSearchResponse.isEmpty()) {
            // When the response is unparsable or empty, the existing rows are kept. The API id is
            // the row id, so saveOrUpdateBatch updates a match that already exists under another
            // status.
            clearData(0);
            saveOrUpdateBatch(gameDataResponseSearchResponse);
        }
    }

    private void clearData(int status) {
        // The wrapper serves only as a where clause: every row with that status is deleted.
        UpdateWrapper update = new UpdateWrapper();
        update.eq("status", status);
        remove(update);
    }

    @Override
    public void gameStarted(long pageNo, long pageSize) throws IOException {
        String res = HttpUtil.doGet("https://api.pandascore.co/matches/running?page=" + pageNo + "&per_page=" + pageSize + "&token=" + someConfig.getGameApiToken(), doRequestHeader());
        List<NftGame> gameDataResponseSearchResponse = fromJsonString(res, 1);
        if (gameDataResponseSearchResponse != null && !gameDataResponseSearchResponse.isEmpty()) {
            clearData(1);
            saveOrUpdateBatch(gameDataResponseSearchResponse);
        }
    }

    @Override
    public void gameStopped(long pageNo, long pageSize) throws IOException {

        String res = HttpUtil.doGet("https://api.pandascore.co/matches/past?page=" + pageNo + "&per_page=" + pageSize + "&token=" + someConfig.getGameApiToken(), doRequestHeader());
        List<NftGame> gameDataResponseSearchResponse = fromJsonString(res, 2);
        if (gameDataResponseSearchResponse != null && !gameDataResponseSearchResponse.isEmpty()) {
            clearData(2);
            saveOrUpdateBatch(gameDataResponseSearchResponse);
        }
    }

    @Override
    public void refreshGameData() {
        // The fetches run in order. An IOException in one skips the fetches after it.
        try {
            gameNotStarted(1, 100);
            gameStarted(1, 100);
            gameStopped(1, 100);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    @Cacheable(value = "information_game", key = "#status+'_'+#pageNo+'_'+#pageSize", unless = "#result==null")
    public SearchResponse<NftGame> search(Integer status, long pageNo, long pageSize) throws IOException {
        SearchResponse<NftGame> response = new SearchResponse<>();

        Page<NftGame> page = new Page<>(pageNo, pageSize);

        QueryWrapper<NftGame> query = new QueryWrapper<>();
        query.eq("status", status);
        // Upcoming and running pages are sorted by start time ascending, past pages by end time
        // descending. Any other status gets no ordering.
        switch (status) {
            case 0:
            case 1:
                query.orderByAsc("start_time");
                break;
            case 2:
                query.orderByDesc("end_time");
        }
        IPage<NftGame> pages = this.page(page, query);

        response.setPageNo(pages.getCurrent());
        response.setPageSize(pages.getSize());
        response.setTotalCount(pages.getTotal());
        response.setTotalPage(pages.getPages());
        response.setResults(pages.getRecords());
        return response;
    }

    @Override
    public void whenGameStart() {
        UpdateWrapper update = new UpdateWrapper();
        // Only rows still at status 0 are moved. Running or past rows are untouched even if their
        // start time has passed.
        update.lt("start_time", TimeUtil.getNowTimeMill());
        update.eq("status", 0);
        NftGame edit = NftGame.builder().status(1).build();
        update(edit, update);
    }

    @Override
    public void gameStatus() {
        QueryWrapper queryWrapper = new QueryWrapper();
        queryWrapper.eq("status", 1);
        List<NftGame> list = list(queryWrapper);
        for (NftGame item : list) {
            // only check matches that started more than an hour ago
            if (System.currentTimeMillis() > item.getStartTime() + 60 * 60 * 1000) {
                String res = HttpUtil.doGet("https://api.pandascore.co/matches/" + item.getId() + "?token=" + someConfig.getGameApiToken(), doRequestHeader());
                Map map = null;
                try {
                    map = JsonUtil.fromJson(res, Map.class);
                    Object status = map.get("status");
                    // Only the exact value "finished" ends a match. A parse failure leaves the row
                    // running, so it is checked again on the next call.
                    if (status != null && "finished".equals(status)) {
                        NftGame build = NftGame.builder().id(item.getId()).status(2).build();
                        updateById(build);
                    }
                } catch (IOException e) {

                }
            }
        }
    }

    private Map<String, String> doRequestHeader() {
        Map<String, String> header = new HashMap<>();
        header.put("accept", "application/json");
        return header;
    }

    /**
     * Turns an API match list into rows with the given status. It returns null when the body is
     * not a JSON list or when no item survives. An exception inside one item, such as a missing
     * field, skips only that item.
     */
    private List<NftGame> fromJsonString(String res, int status) {
        List<Map> map = null;
        try {
            map = JsonUtil.fromJsonToList(res, Map.class);
        } catch (IOException e) {
            return null;
        }
        List<NftGame> gamesList = new ArrayList<>();
        for (Map item : map) {
            try {
                NftGame data = new NftGame();
                data.setId(Long.valueOf(item.get("id").toString()));
                data.setStatus(status);
                Object opponents = item.get("opponents");
                if (opponents instanceof List) {
                    List<Map> teams = (List<Map>) opponents;
                    // Matches with fewer than two opponents are skipped. The first opponent
                    // becomes main and the second guest.
                    if (teams.size() < 2) continue;
                    Map t1 = (Map) teams.get(0);
                    Map t2 = (Map) teams.get(1);
                    Map opponentMain = (Map) t1.get("opponent");
                    Map opponentGuest = (Map) t2.get("opponent");
                    data.setMain(opponentMain.get("name").toString());
                    data.setMainImg(opponentMain.get("image_url").toString());
                    data.setT1Id(opponentMain.get("id").toString());
                    data.setGuest(opponentGuest.get("name").toString());
                    data.setGuestImg(opponentGuest.get("image_url").toString());
                    data.setT2Id(opponentGuest.get("id").toString());

                    Object begin_at = item.get("begin_at");
                    if (begin_at == null) continue;
                    // The ISO "T" separator and trailing "Z" are removed to fit the yyyy-MM-dd
                    // HH:mm:ss pattern. If parsing fails, the start time stays unset but the match
                    // is still kept.
                    String t = begin_at.toString().replace("T", " ");
                    t = t.replace("Z", "");
                    try {
                        long l = TimeUtil.stringToTimeStamp(t, "yyyy-MM-dd HH:mm:ss");
                        data.setStartTime(l);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if (item.get("end_at") != null) {
                        String end_at = item.get("end_at").toString();
                        t = end_at.replace("T", " ");
                        t = t.replace("Z", "");
                        try {
                            long l = TimeUtil.stringToTimeStamp(t, "yyyy-MM-dd HH:mm:ss");
                            data.setEndTime(l);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    if (item.get("results") != null) {
                        Object results = item.get("results");
                        if (results instanceof List) {
                            List<Map> resMap = (List<Map>) results;
                            Map tt1 = resMap.get(0);
                            Map tt2 = resMap.get(1);
                            // Scores are matched to sides by team_id, not list position, so scorea
                            // always belongs to the main team.
                            if (data.getT1Id().equals(tt1.get("team_id").toString())) {
                                data.setScorea(tt1.get("score").toString());
                                data.setScoreb(tt2.get("score").toString());
                            } else {
                                data.setScorea(tt2.get("score").toString());
                                data.setScoreb(tt1.get("score").toString());
                            }
                        }
                    } else {
                        // no results: count won games per team
                        List<Map> games = (List<Map>) item.get("games");
                        int sa = 0;
                        int sb = 0;
                        for (Map itemc : games) {
                            Map winner = (Map) itemc.get("winner");
                            // Games without a winner id count for neither side. Any winner other
                            // than the main team counts for guest.
                            if (winner.get("id") == null) continue;
                            if (data.getT1Id().equals(winner.get("id").toString())) {
                                sa++;
                            } else {
                                sb++;
                            }
                        }
                        data.setScorea(sa + "");
                        data.setScoreb(sb + "");
                    }
                    gamesList.add(data);
                }
            }catch (Exception e){}
        }
        // Returning null rather than an empty list makes the callers skip clearing their status.
        if (gamesList.size() > 0) {
            return gamesList;
        }
        return null;
    }
}
