package com.evredor.nft.admin;

import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.player.PlayerTestHelper;
import com.evredor.nft.service.IBasePlayerService;
import com.evredor.nft.service.player.AuthPlayerService;
import com.evredor.nft.utils.PasswordUtil;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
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
 * Players, form and JSON calls, and the export's sheet, shared by the admin page tests.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
abstract class AdminTestBase {
    static final String PAY_PWD = "pay123456";

    @Autowired
    TestRestTemplate rest;
    @Autowired
    IBasePlayerService basePlayerService;
    @Autowired
    AuthPlayerService authPlayerService;

    final ObjectMapper om = new ObjectMapper();
    final Map<Long, String> tokens = new HashMap<>();

    /**
     * A wallet player (account type 2) under the inviter when given, with the balance in stored
     * units, the pay password and a login token.
     */
    BallPlayer newPlayer(BallPlayer inviter, long balance) {
        BallPlayer player = BallPlayer.builder()
                .username(PlayerTestHelper.newName("ad"))
                .password(PasswordUtil.genPasswordMd5(PlayerTestHelper.PASSWORD))
                .payPassword(PasswordUtil.genPasswordMd5(PAY_PWD))
                .superTree(inviter == null ? "_" : inviter.getSuperTree() + inviter.getId() + "_")
                .superiorId(inviter == null ? null : inviter.getId())
                .superiorName(inviter == null ? null : inviter.getUsername())
                .vipRank(inviter == null ? 0 : inviter.getVipRank() + 1)
                .accountType(2).status(0).actived(0).balance(balance).frozenBet(0L)
                .build();
        player.setCreatedAt(System.currentTimeMillis());
        basePlayerService.save(player);
        BallPlayer db = basePlayerService.findByIdNoCache(player.getId());
        tokens.put(db.getId(), authPlayerService.buildToken(db));
        return db;
    }

    /**
     * A form call (query string for GET and PUT) as the player when given; the JSON answer.
     */
    JsonNode call(HttpMethod method, String path, BallPlayer player, String... form) throws Exception {
        HttpHeaders headers = player == null ? new HttpHeaders() : PlayerTestHelper.auth(tokens.get(player.getId()));
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        MultiValueMap<String, String> body = new LinkedMultiValueMap<>();
        StringBuilder query = new StringBuilder();
        for (int i = 0; i + 1 < form.length; i += 2) {
            body.add(form[i], form[i + 1]);
            query.append(query.length() == 0 ? "?" : "&").append(form[i]).append("=").append(form[i + 1]);
        }
        boolean inUrl = method == HttpMethod.GET || method == HttpMethod.PUT;
        String res = rest.exchange(inUrl ? path + query : path, method, new HttpEntity<>(inUrl ? null : body, headers), String.class).getBody();
        return om.readTree(res);
    }

    JsonNode post(String path, BallPlayer player, String... form) throws Exception {
        return call(HttpMethod.POST, path, player, form);
    }

    JsonNode get(String path, String... form) throws Exception {
        return call(HttpMethod.GET, path, null, form);
    }

    /**
     * A JSON body POST (the plan pages take the plan as JSON).
     */
    JsonNode postJson(String path, Object body) throws Exception {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        return om.readTree(rest.exchange(path, HttpMethod.POST, new HttpEntity<>(om.writeValueAsString(body), headers), String.class).getBody());
    }

    /**
     * The export answer's workbook (Base64 data) as lines of cell texts, the header line first.
     */
    static List<List<String>> sheet(JsonNode export) throws Exception {
        byte[] bytes = Base64.getDecoder().decode(export.path("data").asText());
        List<List<String>> lines = new ArrayList<>();
        try (XSSFWorkbook workbook = new XSSFWorkbook(new ByteArrayInputStream(bytes))) {
            Sheet sheet = workbook.getSheetAt(0);
            int width = sheet.getRow(0).getLastCellNum();
            for (Row row : sheet) {
                List<String> cells = new ArrayList<>();
                for (int i = 0; i < width; i++) {
                    cells.add(row.getCell(i) == null ? "" : row.getCell(i).toString());
                }
                lines.add(cells);
            }
        }
        return lines;
    }

    long balance(BallPlayer player) {
        return basePlayerService.findByIdNoCache(player.getId()).getBalance();
    }
}
