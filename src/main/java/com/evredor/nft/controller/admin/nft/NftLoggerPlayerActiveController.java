/*
 * Admin endpoint on /ball/nft/active that pages through player activity log records. The records
 * an admin can see depend on the current admin's role. Role 1 searches with the filters exactly as
 * sent. Any other role has the superTree filter replaced with a value derived from the player
 * linked to the admin account, before the active-log service runs the search.
 */
package com.evredor.nft.controller.admin.nft;

import com.evredor.nft.bean.dao.BallAdmin;
import com.evredor.nft.bean.dao.BallPlayer;
import com.evredor.nft.bean.dao.NftLoggerPlayerActive;
import com.evredor.nft.bean.dto.resp.BaseResponse;
import com.evredor.nft.bean.dto.resp.SearchResponse;
import com.evredor.nft.service.IBasePlayerService;
import com.evredor.nft.service.admin.BallAdminService;
import com.evredor.nft.service.nft.INftLoggerPlayerActiveService;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 经典逆回购启动/停止
 */
@RestController
@RequestMapping("/ball/nft/active")
public class NftLoggerPlayerActiveController {
    @Resource
    INftLoggerPlayerActiveService loggerPlayerActiveService;
    @Resource
    private BallAdminService      adminService;
    @Resource
    IBasePlayerService basePlayerService;

    @PostMapping
    public Object index(NftLoggerPlayerActive query,
                        @RequestParam(defaultValue = "1") Integer pageNo,
                        @RequestParam(defaultValue = "20") Integer pageSize, final HttpServletRequest request) {
        // The admin is resolved from the request and must be present, because getRoleId is called
        // on it directly.
        final BallAdmin ballAdmin = adminService.getCurrentUser(request);
        // Only role id 1 keeps the superTree the client sent. Every other role has it overwritten
        // below, whatever the request contained.
        if(ballAdmin.getRoleId() != 1){
            if(!StringUtils.isBlank(ballAdmin.getPlayerName())){
                BallPlayer byUsername = basePlayerService.findByUsername(ballAdmin.getPlayerName());
                if(byUsername!=null) {
                    // This builds the linked player's own superTree, then its id, then a backslash
                    // and an underscore. For example, a superTree of X and an id of 42 gives the
                    // filter X42\_.
                    query.setSuperTree(byUsername.getSuperTree()+byUsername.getId()+"\\_");
                }else{
                    // A linked player name that matches no player falls back to the fixed filter
                    // value a.
                    query.setSuperTree("a");
                }
            }else{
                // An admin with a blank player name gets the same fixed value a.
                query.setSuperTree("a");
            }

        }
        SearchResponse<NftLoggerPlayerActive> search = loggerPlayerActiveService.search(query, pageNo, pageSize);
        return BaseResponse.successWithData(search);
    }
}
