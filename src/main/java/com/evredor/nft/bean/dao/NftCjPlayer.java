/*
 * Maps a row of table nft_cj_player via MyBatis-Plus, with Lombok-generated accessors,
 * constructors and builder.
 */
package com.evredor.nft.bean.dao;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@TableName("nft_cj_player")
public class NftCjPlayer extends BaseDAO {

    private Long playerId;

    private String playerName;
    /**
     * Integer wrappers, so unset columns stay null.
     */
    private Integer spins;
    private Integer status;

}
