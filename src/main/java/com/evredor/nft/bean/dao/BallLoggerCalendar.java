/*
 * Tracks a player's month in ball_logger_calendar. There is one row per player and month, keyed by
 * the month's start in milliseconds, and dayView holds a comma-separated mark per day that is read
 * and rewritten as text.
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
 * 玩家日历
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("ball_logger_calendar")
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BallLoggerCalendar implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Database auto-increment key.
     */
    @TableId(value = "id", type = IdType.AUTO)
    private Long id;

    private Long playerId;

    /**
     * 月初(毫秒), 每玩家每月一行
     */
    private Long ymdStamp;

    /**
     * 当月每天的标记, 逗号分隔
     */
    private String dayView;
}
