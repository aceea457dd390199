package com.evredor.nft.bean.dto.req.report;

import lombok.Data;

/**
 * Request of the operation report; no member of it is read by the code that takes it.
 */
@Data
public class ReportOperateRequest {
}
