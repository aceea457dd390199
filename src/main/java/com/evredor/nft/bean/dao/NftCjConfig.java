/*
 * Maps a row of table nft_cj_config via MyBatis-Plus; Lombok generates the accessors, constructors
 * and builder.
 */
package com.evredor.nft.bean.dao;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@TableName("nft_cj_config")
public class NftCjConfig extends BaseDAO implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Integer wrappers let an empty column read back as null.
     */
    private Integer open;

    private Integer recharge;

    private Integer activeDays;
}
