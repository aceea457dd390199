/*
 * Admin endpoints under /ball/mail that read and save the mail configuration, list the strings
 * returned by the mail service, and page through mail log records. Saving checks the template text
 * before the config service is called, so only text containing the literal {0} is stored.
 */
package com.evredor.nft.controller.admin.mail;

import com.evredor.nft.bean.dao.BallLoggerMail;
import com.evredor.nft.bean.dao.BallMailConfig;
import com.evredor.nft.bean.dto.resp.BaseResponse;
import com.evredor.nft.bean.dto.resp.SearchResponse;
import com.evredor.nft.service.mail.IBallLoggerMailService;
import com.evredor.nft.service.mail.IBallMailConfigService;
import com.evredor.nft.service.mail.IMailService;
import com.evredor.nft.utils.ResponseMessageUtil;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/ball/mail")
public class BallMailConfigController {
    @Resource
    IBallMailConfigService mailConfigService;
    @Resource
    IMailService mailService;
    @Resource
    IBallLoggerMailService loggerMailService;

    @GetMapping(value = "config")
    public Object getConfig() {
        return BaseResponse.successWithData(mailConfigService.getApiConfig());
    }

    @PostMapping(value = "config")
    public Object edit(@RequestBody BallMailConfig systemConfig) {
        // getText() must be non-null, because contains is called on it directly. Text without {0}
        // is refused with code 103 and the message that ResponseMessageUtil resolves for key e4.
        if(!systemConfig.getText().contains("{0}")){
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("", "e4"));
        }
        Boolean aBoolean = mailConfigService.edit(systemConfig);
        // The Boolean returned by edit selects between the shared SUCCESS response and a failure
        // carrying the message error.
        return aBoolean ? BaseResponse.SUCCESS : BaseResponse.failedWithMsg("error");
    }

    @GetMapping(value = "code")
    public Object index() {
        // Returns the mail service's list of strings as-is inside a success response.
        List<String> search = mailService.mailList();
        return BaseResponse.successWithData(search);
    }

    @PostMapping(value = "log")
    public Object index(BallLoggerMail query,
                        @RequestParam(defaultValue = "1") Integer pageNo,
                        @RequestParam(defaultValue = "20") Integer pageSize) {
        // The paging defaults are page 1 and 20 rows. Log filters come from the BallLoggerMail
        // fields bound from the request.
        SearchResponse<BallLoggerMail> search = loggerMailService.search(query, pageNo, pageSize);
        return BaseResponse.successWithData(search);
    }
}
