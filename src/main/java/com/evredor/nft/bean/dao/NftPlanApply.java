/*
 * A player's request in nft_plan_apply for one tier of a plan. itemId is an Integer while playerId
 * and planId are Long, so an Integer and a Long holding the same number never equal() each other.
 * The id and timestamps come from BaseDAO.
 */
package com.evredor.nft.bean.dao;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * 方案档位购买申请
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = false)
@TableName("nft_plan_apply")
public class NftPlanApply extends BaseDAO {

    private static final long serialVersionUID = 1L;

    private Long playerId;

    private Long planId;

    /**
     * 档位id (NftPlanRateConfig.id)
     */
    private Integer itemId;

    /**
     * 状态 0申请中 1通过
     */
    private Integer status;

    /**
     * 审核人
     */
    private String applyUser;
}
