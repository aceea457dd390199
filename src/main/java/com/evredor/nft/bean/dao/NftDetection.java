/*
 * One article in nft_detection with title, image, author and a display status. equals and hashCode
 * compare only these four fields, so two articles with the same fields but different ids are
 * equal.
 */
package com.evredor.nft.bean.dao;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * 发现(资讯文章)
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = false)
@TableName("nft_detection")
public class NftDetection extends BaseDAO {

    private static final long serialVersionUID = 1L;

    /**
     * 标题
     */
    private String title;

    /**
     * 标题图片
     */
    private String imageUrl;

    /**
     * 作者
     */
    private String author;

    /**
     * 状态 1显示
     */
    private Integer status;
}
