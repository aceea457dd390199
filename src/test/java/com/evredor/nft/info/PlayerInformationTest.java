/*
 * Checks the player information endpoints under /player/information over HTTP, with rows written
 * straight through the services. Each test saves a few rows and reads the whole list through
 * allIds(), which walks pages of two using the totalPage each reply gives. It then asserts that
 * the new rows appear once each, with hidden or other-status rows left out, and some tests ask for
 * one row's detail. The game and deal tests first drop Redis keys by prefix so the new rows are
 * read from the table. The last test runs the deal init and checks what it leaves in both deal
 * tables.
 */
package com.evredor.nft.info;

import static org.assertj.core.api.Assertions.assertThat;

import com.evredor.nft.bean.dao.NftDeal;
import com.evredor.nft.bean.dao.NftDeal2;
import com.evredor.nft.bean.dao.NftDetection;
import com.evredor.nft.bean.dao.NftGame;
import com.evredor.nft.bean.dao.NftVideo;
import com.evredor.nft.service.nft.INftDeal2Service;
import com.evredor.nft.service.nft.INftDealService;
import com.evredor.nft.service.nft.INftDetectionService;
import com.evredor.nft.service.nft.INftGameService;
import com.evredor.nft.service.nft.INftVideoService;
import com.evredor.nft.utils.RedisUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpMethod;

/**
 * The player information pages over HTTP: each list pages through the table's rows and each detail
 * answers the row asked for.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class PlayerInformationTest {

    @Autowired
    TestRestTemplate rest;
    @Autowired
    INftDetectionService detectionService;
    @Autowired
    INftVideoService videoService;
    @Autowired
    INftGameService gameService;
    @Autowired
    INftDealService dealService;
    @Autowired
    INftDeal2Service deal2Service;
    @Autowired
    RedisUtil redisUtil;

    /**
     * Every call is sent with no entity, so no token header, and must answer code 200. The raw Map
     * is returned for the caller to unpack.
     */
    private Map call(HttpMethod method, String path) {
        Map body = rest.exchange("/player/information/" + path, method, null, Map.class).getBody();
        assertThat(body.get("code")).isEqualTo(200);
        return body;
    }

    /** Every id the list answers, page by page with pages of 2. */
    private List<String> allIds(String path) {
        List<String> ids = new ArrayList<>();
        // totalPage starts at 1 so page 1 is always fetched, and each reply then resets it. For
        // example, 5 rows give 3 and the loop fetches pages 1 to 3, while 0 ends it after page 1.
        long totalPage = 1;
        for (int pageNo = 1; pageNo <= totalPage; pageNo++) {
            // Appends the paging with & when the path already has a query, as game?status=0 does.
            Map data = (Map) call(HttpMethod.POST, path + (path.contains("?") ? "&" : "?") + "pageSize=2&pageNo=" + pageNo).get("data");
            // The reply must echo the page asked for.
            assertThat(((Number) data.get("pageNo")).intValue()).isEqualTo(pageNo);
            totalPage = ((Number) data.get("totalPage")).longValue();
            for (Object row : (List) data.get("results")) {
                // Ids are compared as strings because some tables use numeric ids and others text
                // ids.
                ids.add(((Map) row).get("id").toString());
            }
        }
        return ids;
    }

    private Object detail(HttpMethod method, String path) {
        return call(method, path).get("data");
    }

    @Test
    void detectionListShowsOnlyShownRowsAndTheDetailAnswersOne() {
        long now = System.currentTimeMillis();
        NftDetection a = NftDetection.builder().title("det-a-" + now).author("a").status(1).build();
        NftDetection b = NftDetection.builder().title("det-b-" + now).author("b").status(1).build();
        NftDetection hidden = NftDetection.builder().title("det-h-" + now).author("h").status(0).build();
        // All three rows share one createdAt, so any order on it has ties; doesNotHaveDuplicates
        // then catches a page boundary that repeats a row.
        a.setCreatedAt(now);
        b.setCreatedAt(now);
        hidden.setCreatedAt(now);
        // save fills in the ids that are read back below.
        detectionService.save(a);
        detectionService.save(b);
        detectionService.save(hidden);

        // decetion is the endpoint's path as it stands.
        List<String> ids = allIds("decetion");
        assertThat(ids).contains(a.getId().toString(), b.getId().toString()).doesNotContain(hidden.getId().toString());
        assertThat(ids).doesNotHaveDuplicates();
        assertThat(((Map) detail(HttpMethod.GET, "decetion/" + a.getId())).get("title")).isEqualTo(a.getTitle());
    }

    @Test
    void videoList() {
        NftVideo a = NftVideo.builder().title("vid-a").times("3:00").build();
        NftVideo b = NftVideo.builder().title("vid-b").times("4:00").build();
        a.setCreatedAt(System.currentTimeMillis());
        b.setCreatedAt(System.currentTimeMillis());
        videoService.save(a);
        videoService.save(b);

        List<String> ids = allIds("video");
        assertThat(ids).contains(a.getId().toString(), b.getId().toString()).doesNotHaveDuplicates();
    }

    @Test
    void gameListByStatus() {
        // Millisecond time times ten leaves room for id + 1 and id + 2 without colliding with the
        // next run's ids.
        long id = System.currentTimeMillis() * 10;
        gameService.save(NftGame.builder().id(id).main("A").guest("B").startTime(id).status(0).build());
        gameService.save(NftGame.builder().id(id + 1).main("C").guest("D").startTime(id).status(0).build());
        gameService.save(NftGame.builder().id(id + 2).main("E").guest("F").endTime(id).status(2).build());
        // Drops the Redis keys starting with information_game, so a list stored there before these
        // saves can't hide the new rows.
        redisUtil.delKeys("information_game*");

        List<String> upcoming = allIds("game?status=0");
        // Status 0 lists the two upcoming games and not the status 2 one, and status 2 lists the
        // reverse.
        assertThat(upcoming).contains(id + "", (id + 1) + "").doesNotContain((id + 2) + "").doesNotHaveDuplicates();
        assertThat(allIds("game?status=2")).contains((id + 2) + "").doesNotContain(id + "");
    }

    @Test
    void dealListAndDetail() {
        // Deal ids are text, made unique with random UUIDs.
        String a = "deal-" + UUID.randomUUID();
        String b = "deal-" + UUID.randomUUID();
        dealService.save(NftDeal.builder().id(a).title("a").money("3000").createTime(System.currentTimeMillis()).status(1).build());
        dealService.save(NftDeal.builder().id(b).title("b").money("10").createTime(System.currentTimeMillis()).status(1).build());
        redisUtil.delKeys("information_deal*");

        assertThat(allIds("deal")).contains(a, b).doesNotHaveDuplicates();
        // The deal detail is fetched with POST, and money comes back as the string that was saved.
        assertThat(((Map) detail(HttpMethod.POST, "deal/" + a)).get("money")).isEqualTo("3000");
    }

    @Test
    void dealSoldListAndDetail() {
        String a = "sold-" + UUID.randomUUID();
        String b = "sold-" + UUID.randomUUID();
        // Sold deals are written with add rather than save.
        deal2Service.add(NftDeal2.builder().id(a).title("a").createTime(System.currentTimeMillis()).status(1).build());
        deal2Service.add(NftDeal2.builder().id(b).title("b").createTime(System.currentTimeMillis()).status(1).build());

        assertThat(allIds("deal/sold")).contains(a, b).doesNotHaveDuplicates();
        assertThat(((Map) detail(HttpMethod.POST, "deal/sold/" + a)).get("title")).isEqualTo("a");
    }

    /**
     * The market fetch of init can't reach its server here: it fails through its own path and no
     * deal is added; the sold list is still filled from the deals the table holds.
     */
    @Test
    void dealInitWithoutMarket() {
        // Saves one deal so the table holds at least one row for the sold list to be built from.
        dealService.save(NftDeal.builder().id("deal-" + UUID.randomUUID()).title("init").createTime(System.currentTimeMillis()).status(1).build());
        // Records the deal count before init, to show that init added none.
        long deals = dealService.count();

        dealService.init();

        assertThat(dealService.count()).isEqualTo(deals);
        assertThat(deal2Service.count()).isPositive();
    }
}
