/*
 * Holds the single ball_safe_config row. rewardConfig is the stored JSON text of the reward tiers,
 * and odds is the parsed list. odds is not a column, so saving a row whose odds alone changed
 * leaves the table as it was. Whoever edits the tiers must write them back into rewardConfig.
 */
package com.evredor.nft.bean.dao;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.evredor.nft.bean.dto.model.SafeRewardConfigDto;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.List;

/**
 * 保险柜配置, 只有一行
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("ball_safe_config")
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BallSafeConfig extends BaseDAO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 利率
     */
    private String rate;

    /**
     * 收益档位, SafeRewardConfigDto 的 JSON 列表
     */
    private String rewardConfig;

    /**
     * 收益档位
     */
    @TableField(exist = false)
    private List<SafeRewardConfigDto> odds;
}
