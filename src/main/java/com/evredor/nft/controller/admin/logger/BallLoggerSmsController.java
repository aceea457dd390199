/*
 * Admin endpoint that answers a POST to /ball/sms/log with one page of SMS log records. The
 * records are filtered by whatever BallLoggerSms fields the request carries, and the page defaults
 * to page 1 with 20 rows. The work is delegated to the SMS log service, whose result is wrapped as
 * success.
 */
package com.evredor.nft.controller.admin.logger;

import com.evredor.nft.bean.dao.BallLoggerSms;
import com.evredor.nft.bean.dto.resp.BaseResponse;
import com.evredor.nft.bean.dto.resp.SearchResponse;
import com.evredor.nft.service.sms.IBallLoggerSmsService;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/ball/sms/log")
public class BallLoggerSmsController {
    @Resource
    IBallLoggerSmsService loggerSmsService;
    
    @PostMapping
    public Object index(BallLoggerSms query,
                        @RequestParam(defaultValue = "1") Integer pageNo,
                        @RequestParam(defaultValue = "20") Integer pageSize) {
        SearchResponse<BallLoggerSms> search = loggerSmsService.search(query, pageNo, pageSize);
        return BaseResponse.successWithData(search);
    }
}
