/*
 * Shared names of the creation and update timestamp columns.
 */
package com.evredor.nft.contant;

public class ColumnsContant {
    /**
     * 创建时间字段
     */
    public static String CREATED_AT = "created_at";
    /**
     * 更新时间字段
     */
    public static String UPDATED_AT = "updated_at";

}
