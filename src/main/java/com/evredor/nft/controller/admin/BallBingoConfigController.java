/*
 * Admin endpoints for the bingo configuration at /ball/bingo/config. GET returns the record from
 * the service's findOne wrapped in a success response. POST binds the JSON body to BallBingoConfig
 * and passes it to the service's edit. The BaseResponse that edit returns goes back unchanged, so
 * success or failure is decided by the service.
 */
package com.evredor.nft.controller.admin;

import com.evredor.nft.bean.dao.BallBingoConfig;
import com.evredor.nft.bean.dto.resp.BaseResponse;
import com.evredor.nft.service.admin.IBallBingoConfigService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/ball/bingo")
public class BallBingoConfigController {


    @Autowired
    IBallBingoConfigService bingoConfigService;

    @GetMapping("config")
    public Object index(){
        BallBingoConfig one = bingoConfigService.findOne();
        return BaseResponse.successWithData(one);
    }

    @PostMapping("config")
    public Object editSave(@RequestBody BallBingoConfig bingoConfig){
        BaseResponse aBoolean = bingoConfigService.edit(bingoConfig);
        return aBoolean;
    }

}
