/*
 * Neither bound is validated, so a missing or malformed date gets through this class.
 */
package com.evredor.nft.bean.dto.req.report;

import lombok.Data;

/**
 * Request of the operation report: the begin and end dates ("yyyy-MM-dd" or
 * "yyyy-MM-dd HH:mm:ss") it covers.
 */
@Data
public class ReportOperateRequest {
    private String begin;
    private String end;
}
