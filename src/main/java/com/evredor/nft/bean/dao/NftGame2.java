/*
 * Maps nft_game2 with only its auto-increment id. Inserts and selects through this class read and
 * write that column alone; any other column the table has is invisible here.
 */
package com.evredor.nft.bean.dao;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/**
 * 赛事(第二列表); its users touch the id alone
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("nft_game2")
public class NftGame2 implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(value = "id", type = IdType.AUTO)
    private Long id;
}
