/*
 * Holds daily lottery totals in ball_logger_bingo_ymd, one row per yyyy-MM-dd day: the total
 * spent, the total won and the number of players who took part. Like the other beans it is mapped
 * by MyBatis-Plus and drops null fields in JSON.
 */
package com.evredor.nft.bean.dao;

import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/**
 * 抽奖日统计
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("ball_logger_bingo_ymd")
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BallLoggerBingoYmd extends BaseDAO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 日期 yyyy-MM-dd, 每天一行
     */
    private String ymd;

    /**
     * 花费合计
     */
    private Long money;

    /**
     * 中奖合计
     */
    private Long bingoMoney;

    /**
     * 参与人数
     */
    private Integer bingoCount;
}
