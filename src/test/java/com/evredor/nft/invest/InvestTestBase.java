/*
 * Base for the invest tests: it starts the application on a random port, saves players and plans
 * straight through the services, and sends form requests with a player's token. newPlayer stores
 * each token in tokens, which auth reads, so a player passed to call must have been made by
 * newPlayer in the same instance. Answers are parsed into JsonNode trees. key reads the error key
 * from an answer, and balance reads the stored balance.
 */
package com.evredor.nft.invest;

import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dao.NftPlan;
import com.evredor.nft.service.IBasePlayerService;
import com.evredor.nft.player.PlayerTestHelper;
import com.evredor.nft.service.nft.INftPlanService;
import com.evredor.nft.service.player.AuthPlayerService;
import com.evredor.nft.utils.PasswordUtil;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Players, plans and form calls shared by the invest and admin tests. Names are unique per run.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public abstract class InvestTestBase {
    /**
     * The pay password is saved as an MD5 through PasswordUtil on each player and sent in plain
     * text as payPwd by the tests.
     */
    protected static final String PAY_PWD = "pay123456";

    @Autowired
    protected TestRestTemplate rest;
    @Autowired
    protected IBasePlayerService basePlayerService;
    @Autowired
    INftPlanService nftPlanService;
    @Autowired
    AuthPlayerService authPlayerService;

    protected final ObjectMapper om = new ObjectMapper();
    /**
     * Maps a player id to its login token; JUnit creates a new instance for each test method, so
     * only players made in the current test are found.
     */
    protected final Map<Long, String> tokens = new HashMap<>();

    /**
     * A wallet player (account type 2) under the inviter when given, with the balance in stored
     * units, the pay password and a login token. It is saved directly: registrations that share a
     * second with another run on the shared database can collide on the generated user id.
     */
    protected BallPlayer newPlayer(BallPlayer inviter, long balance) {
        BallPlayer player = BallPlayer.builder()
                .username(PlayerTestHelper.newName("iv"))
                .password(PasswordUtil.genPasswordMd5(PlayerTestHelper.PASSWORD))
                .payPassword(PasswordUtil.genPasswordMd5(PAY_PWD))
                .superTree(inviter == null ? "_" : inviter.getSuperTree() + inviter.getId() + "_")
                .superiorId(inviter == null ? null : inviter.getId())
                .superiorName(inviter == null ? null : inviter.getUsername())
                .vipRank(inviter == null ? 0 : inviter.getVipRank() + 1)
                .accountType(2)
                .status(0)
                .actived(0)
                .balance(balance)
                .frozenBet(0L)
                .build();
        player.setCreatedAt(System.currentTimeMillis());
        basePlayerService.save(player);
        // The player is read back without the cache, so the returned object has the stored values,
        // including the generated id.
        BallPlayer db = basePlayerService.findByIdNoCache(player.getId());
        // The token is built from the stored row and kept under its id for auth.
        tokens.put(db.getId(), authPlayerService.buildToken(db));
        return db;
    }

    /**
     * A regular plan (type 1) with one tier: 30 days at rate 1.5 a day, 100 to 10000, 10 shares.
     */
    NftPlan newPlan() throws Exception {
        // The tier's min and max are in posted units, the same units the tests send as money.
        NftPlan plan = NftPlan.builder().name(PlayerTestHelper.newName("plan")).imgUrl("").incomeType(0).type(1).status(1)
                .description("test").moneyInit(0L).moneyIncome(0L).inviteRequire(0).curr("10")
                .rateConfig("[{\"id\":0,\"days\":30,\"rate\":1.5,\"fixed\":0,\"min\":100,\"max\":10000,\"validTime\":0,"
                        + "\"show\":1,\"showAuto\":1,\"sold\":0,\"maxInvest\":10,\"sort\":1,\"lock\":0,\"testing\":1}]")
                .build();
        plan.setCreatedAt(System.currentTimeMillis());
        nftPlanService.save(plan);
        return plan;
    }

    /**
     * The balance-treasure plan (type 2) the service picks, made when none is open.
     */
    NftPlan yebPlan() {
        // A plan created here is read back through the same findOne(2), so the test uses whichever
        // plan the service itself would pick.
        NftPlan one = nftPlanService.findOne(2);
        if (one != null) {
            return one;
        }
        NftPlan plan = NftPlan.builder().name(PlayerTestHelper.newName("yeb")).imgUrl("").incomeType(0).type(2).status(1)
                .description("yeb").moneyInit(0L).moneyIncome(0L).inviteRequire(0).curr("0")
                .rateConfig("[{\"id\":0,\"days\":1,\"rate\":0.5,\"fixed\":0,\"min\":10,\"max\":5000,\"validTime\":0,"
                        + "\"show\":1,\"showAuto\":1,\"sold\":0,\"maxInvest\":100,\"sort\":1,\"lock\":0}]")
                .build();
        plan.setCreatedAt(System.currentTimeMillis());
        nftPlanService.save(plan);
        return nftPlanService.findOne(2);
    }

    /**
     * The headers that carry the player's login token.
     */
    HttpHeaders auth(BallPlayer player) {
        return PlayerTestHelper.auth(tokens.get(player.getId()));
    }

    /**
     * A form call (query string for GET and PUT) as the player when given; the JSON answer.
     */
    protected JsonNode call(HttpMethod method, String path, BallPlayer player, String... form) throws Exception {
        // Without a player, no token header is sent.
        HttpHeaders headers = player == null ? new HttpHeaders() : auth(player);
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        MultiValueMap<String, String> body = new LinkedMultiValueMap<>();
        StringBuilder query = new StringBuilder();
        // form holds name and value pairs; the bound i + 1 drops a trailing name that has no
        // value.
        for (int i = 0; i + 1 < form.length; i += 2) {
            body.add(form[i], form[i + 1]);
            // Values are appended as given, without URL encoding.
            query.append(query.length() == 0 ? "?" : "&").append(form[i]).append("=").append(form[i + 1]);
        }
        // GET and PUT carry the pairs in the URL and send no body; other methods send them as a
        // form body.
        boolean inUrl = method == HttpMethod.GET || method == HttpMethod.PUT;
        String res = rest.exchange(inUrl ? path + query : path, method, new HttpEntity<>(inUrl ? null : body, headers), String.class).getBody();
        return om.readTree(res);
    }

    protected JsonNode post(String path, BallPlayer player, String... form) throws Exception {
        return call(HttpMethod.POST, path, player, form);
    }

    JsonNode get(String path, BallPlayer player, String... form) throws Exception {
        return call(HttpMethod.GET, path, player, form);
    }

    /**
     * The error key of a failed answer ("data":[{"msg":key}]).
     */
    static String key(JsonNode res) {
        // path never returns null, so an answer without that shape yields an empty string.
        return res.path("data").path(0).path("msg").asText();
    }

    protected long balance(BallPlayer player) {
        // The balance is read without the cache, so changes made by the endpoints are seen at
        // once.
        return basePlayerService.findByIdNoCache(player.getId()).getBalance();
    }
}
