/*
 * Admin endpoints on /ball/nft/apply that page through plan applications, list the plans returned
 * by findAllReal, and save an edited application. The application service does the work
 * throughout. The edit handler first stamps the application with the username of the current
 * admin, so the applicant field always reflects the session rather than the request body.
 */
package com.evredor.nft.controller.admin.nft;

import com.evredor.nft.bean.dao.BallAdmin;
import com.evredor.nft.bean.dao.NftPlan;
import com.evredor.nft.bean.dao.NftPlanApply;
import com.evredor.nft.bean.dto.resp.BaseResponse;
import com.evredor.nft.bean.dto.resp.SearchResponse;
import com.evredor.nft.service.admin.BallAdminService;
import com.evredor.nft.service.nft.INftPlanService;
import com.evredor.nft.service.nft.uni.NftPlanApplyService;

import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/ball/nft/apply")
public class NftPlanApplyController {
    @Resource
    NftPlanApplyService nftPlanApplyService;
    @Resource
    private BallAdminService adminService;
    @Resource
    private INftPlanService  nftPlanService;

    @PostMapping
    public Object index(NftPlanApply query, @RequestParam(defaultValue = "1") Integer pageNo,
                        @RequestParam(defaultValue = "20") Integer pageSize, final HttpServletRequest request) {

        // The filters come from the bound NftPlanApply fields. Paging defaults to page 1 with 20
        // rows.
        SearchResponse<NftPlanApply> search = nftPlanApplyService.search(query, pageNo, pageSize);
        return BaseResponse.successWithData(search);
    }

    @GetMapping
    public Object plansList() {
        // Same plan list source as the plan controller's GET. Both call findAllReal.
        List<NftPlan> search = nftPlanService.findAllReal();
        return BaseResponse.successWithData(search);
    }
    @PostMapping(value = "edit")
    public Object add(@RequestBody NftPlanApply sysUserRequest, final HttpServletRequest request) {
        final BallAdmin ballAdmin = adminService.getCurrentUser(request);
        // Any applyUser sent in the body is replaced by the username of the admin resolved from
        // the request.
        sysUserRequest.setApplyUser(ballAdmin.getUsername());
        final boolean insert = nftPlanApplyService.edit(sysUserRequest);
        // A false result from edit returns the fixed review-error message.
        return insert ? BaseResponse.SUCCESS : BaseResponse.failedWithMsg("审核出现错误");
    }
}
