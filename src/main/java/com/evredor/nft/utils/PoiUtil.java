/*
 * Builds Excel exports of admin search results. Each public method runs the matching service
 * search for page 1 with no size limit. It then passes the rows, a header array and a row-to-cells
 * function to export. export writes one sheet into an in-memory XSSFWorkbook and answers the
 * bytes. Headers and cells must list columns in the same order, since cell i lands under header i.
 */
package com.evredor.nft.utils;

import com.evredor.nft.bean.dao.BallLoggerBack;
import com.evredor.nft.bean.dao.NftPlanPlayer;
import com.evredor.nft.bean.dto.resp.BaseResponse;
import com.evredor.nft.service.admin.IBallLoggerBackService;
import com.evredor.nft.service.nft.INftPlanPlayerService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.function.Function;

import javax.annotation.Resource;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.stereotype.Component;

/**
 * Admin exports: every row the page's filters select, as an .xlsx workbook whose bytes are the
 * answer's data (Base64 in the JSON).
 */
@Component
public class PoiUtil {
    /**
     * Page size that MyBatis-Plus reads as "no limit".
     */
    private static final int ALL = -1;

    /**
     * Injected by Spring, so the exports work only on the Spring bean, not on a PoiUtil built with
     * new.
     */
    @Resource
    private IBallLoggerBackService ballLoggerBackService;
    @Resource
    private INftPlanPlayerService nftPlanPlayerService;

    /**
     * Shared by both commission exports, and its order must match BACK_ROW.
     */
    private static final String[] BACK_HEADERS = {"id", "playerId", "playerName", "accountType", "fromName", "fromStep",
            "money", "type", "status", "orderNo", "ymd", "createdAt"};

    /**
     * One cell for each header, in header order; e.g. the third cell is playerName.
     */
    private static final Function<BallLoggerBack, Object[]> BACK_ROW = back -> new Object[]{back.getId(),
            back.getPlayerId(), back.getPlayerName(), back.getAccountType(), back.getFromName(), back.getFromStep(),
            back.getMoney(), back.getType(), back.getStatus(), back.getOrderNo(), back.getYmd(), back.getCreatedAt()};

    /**
     * The commission logs the filters select.
     */
    public BaseResponse exportInvertsBack(BallLoggerBack query) {
        // Page 1 with size -1 brings every matching row back in a single page.
        List<BallLoggerBack> rows = ballLoggerBackService.search(query, 1, ALL).getResults();
        return export("back", BACK_HEADERS, rows, BACK_ROW);
    }

    /**
     * The wallet commission logs (as searchme selects them).
     */
    public BaseResponse exportInvertsBackme(BallLoggerBack query) {
        // Same columns as exportInvertsBack; only the search differs.
        List<BallLoggerBack> rows = ballLoggerBackService.searchme(query, 1, ALL).getResults();
        return export("backme", BACK_HEADERS, rows, BACK_ROW);
    }

    /**
     * The players' plan orders the filters select.
     */
    public BaseResponse exportReverses(NftPlanPlayer query) {
        List<NftPlanPlayer> rows = nftPlanPlayerService.search(query, 1, ALL).getResults();
        String[] headers = {"id", "planId", "playerId", "playerName", "accountType", "orderNo", "money", "moneyIncome",
                "rate", "fixed", "status", "type", "days", "autoInvest", "quantity", "investNext", "finishTime", "createdAt"};
        // Cells follow the headers one to one: money is at index 6 and finishTime at index 16.
        return export("reverses", headers, rows, order -> new Object[]{order.getId(), order.getPlanId(),
                order.getPlayerId(), order.getPlayerName(), order.getAccountType(), order.getOrderNo(), order.getMoney(),
                order.getMoneyIncome(), order.getRate(), order.getFixed(), order.getStatus(), order.getType(),
                order.getDays(), order.getAutoInvest(), order.getQuantity(), order.getInvestNext(),
                order.getFinishTime(), order.getCreatedAt()});
    }

    /**
     * One sheet: the header line, then a line a row; numbers stay numbers.
     */
    private <T> BaseResponse export(String name, String[] headers, List<T> rows, Function<T, Object[]> cells) {
        // try-with-resources closes both the workbook and the stream, even when writing fails.
        try (XSSFWorkbook workbook = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            // The sheet takes the export's name, e.g. "back".
            Sheet sheet = workbook.createSheet(name);
            Row head = sheet.createRow(0);
            for (int i = 0; i < headers.length; i++) {
                head.createCell(i).setCellValue(headers[i]);
            }
            // Row 0 holds the header, so data rows start at 1.
            int r = 1;
            for (T item : rows) {
                Row row = sheet.createRow(r++);
                Object[] values = cells.apply(item);
                for (int i = 0; i < values.length; i++) {
                    if (values[i] instanceof Number) {
                        // Numbers of every type, Long ids and millisecond times included, become
                        // numeric cells through doubleValue, so the spreadsheet can sort and sum
                        // them.
                        row.createCell(i).setCellValue(((Number) values[i]).doubleValue());
                    } else if (values[i] != null) {
                        // Any other value is written as its toString text. A null value creates no
                        // cell at all, rather than an empty text cell.
                        row.createCell(i).setCellValue(values[i].toString());
                    }
                }
            }
            workbook.write(out);
            // The answer's data is the whole workbook as bytes.
            return BaseResponse.successWithData(out.toByteArray());
        } catch (IOException e) {
            // An IOException while writing becomes a failed answer instead of an exception.
            return BaseResponse.failedWithMsg("export error");
        }
    }
}
