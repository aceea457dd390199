/*
 * Admin endpoints under /ball/mail/invalid that page through the invalid-mail records of players
 * and delete one record by id. Both handlers delegate to the invalid-mail service. Search results
 * are wrapped as success, while the delete returns the service's own response.
 */
package com.evredor.nft.controller.admin.mail;

import com.evredor.nft.bean.dao.BallPlayerInvalidMail;
import com.evredor.nft.bean.dto.resp.BaseResponse;
import com.evredor.nft.bean.dto.resp.SearchResponse;
import com.evredor.nft.service.mail.IBallPlayerInvalidMailService;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/ball/mail/invalid")
public class BallMailInvalidController {
    @Resource
    IBallPlayerInvalidMailService invalidMailService;

    /**
     * The filters are the BallPlayerInvalidMail fields bound from request parameters. Paging
     * defaults to page 1 with 20 rows.
     */
    @PostMapping
    public Object index(BallPlayerInvalidMail query,
                        @RequestParam(defaultValue = "1") Integer pageNo,
                        @RequestParam(defaultValue = "20") Integer pageSize) {
        SearchResponse<BallPlayerInvalidMail> search = invalidMailService.search(query, pageNo, pageSize);
        return BaseResponse.successWithData(search);
    }

    @GetMapping(value = "del")
    public Object indexDel(Long id) {
        BaseResponse del = invalidMailService.del(id);
        return del;
    }
}
