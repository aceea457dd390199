/*
 * Holds the single ball_version_config row with a Long data version. The field has no @Version
 * annotation, so MyBatis-Plus applies no optimistic locking here. version is an ordinary column
 * that callers read and set themselves.
 */
package com.evredor.nft.bean.dao;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/**
 * 数据版本, 只有一行
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("ball_version_config")
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BallVersionConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(value = "id", type = IdType.AUTO)
    private Long id;

    /**
     * 数据版本
     */
    private Long version;
}
