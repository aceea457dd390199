/*
 * Adds the admin-side calls to InvestTestBase: a GET without a player, a POST with a JSON body,
 * and reading an export answer's Excel sheet. call, post, om and rest come from the base class.
 */
package com.evredor.nft.admin;

import com.evredor.nft.invest.InvestTestBase;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;

/**
 * The calls without a player, the JSON calls and the export's sheet shared by the admin page tests.
 */
abstract class AdminTestBase extends InvestTestBase {

    /**
     * Calls with no player; the form pairs go to call unchanged.
     */
    JsonNode get(String path, String... form) throws Exception {
        return call(HttpMethod.GET, path, null, form);
    }

    /**
     * A JSON body POST (the plan pages take the plan as JSON).
     */
    JsonNode postJson(String path, Object body) throws Exception {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        // The body is serialised with the shared ObjectMapper and the answer is parsed back into a
        // tree; an answer that is not JSON makes readTree throw.
        return om.readTree(rest.exchange(path, HttpMethod.POST, new HttpEntity<>(om.writeValueAsString(body), headers), String.class).getBody());
    }

    /**
     * The export answer's workbook (Base64 data) as lines of cell texts, the header line first.
     */
    static List<List<String>> sheet(JsonNode export) throws Exception {
        // The export answer carries the .xlsx file as Base64 in data.
        byte[] bytes = Base64.getDecoder().decode(export.path("data").asText());
        List<List<String>> lines = new ArrayList<>();
        try (XSSFWorkbook workbook = new XSSFWorkbook(new ByteArrayInputStream(bytes))) {
            Sheet sheet = workbook.getSheetAt(0);
            // Width comes from the header row. getLastCellNum is one past the last cell index, so
            // every row is read to the header's width and cells beyond it are dropped.
            int width = sheet.getRow(0).getLastCellNum();
            for (Row row : sheet) {
                List<String> cells = new ArrayList<>();
                for (int i = 0; i < width; i++) {
                    // Missing cells become "" so indexes line up with the header. Numeric cells
                    // print as doubles, e.g. "50000.0", so callers parse them.
                    cells.add(row.getCell(i) == null ? "" : row.getCell(i).toString());
                }
                lines.add(cells);
            }
        }
        return lines;
    }
}
