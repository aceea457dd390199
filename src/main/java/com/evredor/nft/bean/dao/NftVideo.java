/*
 * One video entry in nft_video with title, cover image, duration and link, all text. times has no
 * format fixed here, so it cannot be assumed parseable. The id and timestamps come from BaseDAO.
 */
package com.evredor.nft.bean.dao;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * 视频(资讯), fields as the player video list documents them
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = false)
@TableName("nft_video")
public class NftVideo extends BaseDAO {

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
     * 时长
     */
    private String times;

    /**
     * 视频连接
     */
    private String videoUrl;
}
