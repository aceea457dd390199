/*
 * All filters are optional and unchecked; begin and end are plain strings, so their format is not
 * enforced here.
 */
package com.evredor.nft.bean.dto.req.report;

import lombok.Data;

/**
 * Report filters: a time choice or a begin/end range, and optionally the player (by userId or
 * username) whose team is reported.
 */
@Data
public class ReportDataRequest {
    private Integer time;
    private String begin;
    private String end;
    private Long userId;
    private String username;
}
