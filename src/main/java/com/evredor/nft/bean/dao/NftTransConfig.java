/*
 * Maps table nft_trans_config, adding only a fromSub column to the fields it inherits.
 */
package com.evredor.nft.bean.dao;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@TableName("nft_trans_config")
public class NftTransConfig extends BaseDAO implements Serializable  {
    /**
     * A fixed serialization version, as in NftTransChange.
     */
    private static final long serialVersionUID = 1L;
    /**
     * 关联人
     */
    private String fromSub;
}
