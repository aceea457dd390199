/*
 * Subclasses' Lombok builders and all-args constructors cover only their own fields, so these
 * three must be set through the setters after build.
 */
package com.evredor.nft.bean.dao;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import lombok.Data;

import java.io.Serializable;

/**
 * The id and the times in milliseconds that the entities extending it share.
 */
@Data
public class BaseDAO implements Serializable {

    @TableId(value = "id", type = IdType.AUTO)
    private Long id;

    private Long createdAt;

    private Long updatedAt;
}
