/*
 * Admin endpoints for SMS under /ball/sms. GET code returns the list from the SMS service's
 * smsList, and GET config returns the API configuration. POST config saves a new configuration
 * only if its SMS message template contains the {0} placeholder. It then turns the Boolean from
 * edit into a success or error response.
 */
package com.evredor.nft.controller.admin;

import com.evredor.nft.bean.dao.BallApiConfig;
import com.evredor.nft.bean.dto.resp.BaseResponse;
import com.evredor.nft.service.admin.IBallApiConfigService;
import com.evredor.nft.service.sms.ISmsService;
import com.evredor.nft.utils.ResponseMessageUtil;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/ball/sms")
public class BallPlayerSMSController {
    @Resource
    ISmsService smsService;

    @Resource
    private IBallApiConfigService apiConfigService;

    @GetMapping("code")
    public Object index(){
        List<String> search = smsService.smsList();
        return BaseResponse.successWithData(search);
    }

    @GetMapping("config")
    public Object getConfig(){
        return BaseResponse.successWithData(apiConfigService.getApiConfig());
    }

    @PostMapping("config")
    public Object edit(@RequestBody BallApiConfig systemConfig){
        // A template without {0} is rejected with code 103 and the e4 message before edit runs, so
        // nothing is saved.
        if(!systemConfig.getSmsMessage().contains("{0}")){
            return BaseResponse.failedWithData(103, ResponseMessageUtil.responseMessage("","e4"));
        }

        Boolean aBoolean = apiConfigService.edit(systemConfig);

        // Unboxing the Boolean: true gives SUCCESS, and false gives failedWithMsg("error").
        return aBoolean?BaseResponse.SUCCESS:BaseResponse.failedWithMsg("error");
    }

}
