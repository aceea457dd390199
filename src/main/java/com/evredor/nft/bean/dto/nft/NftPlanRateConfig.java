/*
 * Binds one tier of a plan's rateConfig JSON and adds two derived, read-only values: getEndCount
 * and getBeginCount turn the end and begin strings into seconds remaining, worked out afresh on
 * every call. With allowGetters, endCount and beginCount are written when a tier is serialized but
 * dropped when JSON is read, so a client cannot set them. Every other field is a plain Lombok
 * property, boxed so a missing key stays null.
 */
package com.evredor.nft.bean.dto.nft;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.apache.commons.lang3.StringUtils;

/**
 * One tier of a plan's rateConfig JSON. Money limits (min, max, investMax, ban) are in whole
 * units; validTime is in hours; begin and end are "yyyy-MM-dd HH:mm:ss".
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(value = {"endCount", "beginCount"}, allowGetters = true)
public class NftPlanRateConfig {
    private Integer id;
    private Integer days;
    private Double rate;
    private Double fixed;
    private Long min;
    private Long max;
    private Double initInvest;
    private String ups;
    /** avatar and nickname shown with the tier (see the plans notes) */
    private String header;
    private String name;
    private Integer validTime;
    private Integer show;
    private Integer showAuto;
    private Integer showNormal;
    private Integer subPlayer;
    private Integer inDays;
    private Long investMax;
    private Integer activationNeed;
    private Integer activeDay;
    private Integer sold;
    private Integer maxInvest;
    private Integer current;
    private Integer apply;
    private Integer buy;
    private String fee;
    private String begin;
    private String end;
    private Integer total;
    private String sub;
    private Integer phase;
    private String ids;
    private Integer just1;
    private Long ban;
    private String whites;
    private String blacks;
    private Integer lock;
    private String msuperIn;
    private Integer sort;
    private Integer testing;

    /**
     * Seconds left until end, 0 once it has passed or when it is unset.
     */
    public Long getEndCount() {
        return secondsUntil(end);
    }

    /**
     * Seconds left until begin, 0 once it has passed or when it is unset.
     */
    public Long getBeginCount() {
        return secondsUntil(begin);
    }

    // Serves both count getters; blank, unparseable and past times all give 0, so callers cannot
    // tell them apart.
    private static long secondsUntil(String time) {
        if (StringUtils.isBlank(time)) {
            return 0L;
        }
        try {
            // A new SimpleDateFormat on each call because that class is not thread-safe; the text
            // is read in the JVM's default time zone, so servers set to different zones give
            // different counts.
            long left = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime() - System.currentTimeMillis();
            // Integer division truncates: 1999 ms left gives 1 second and 999 ms gives 0.
            return left > 0 ? left / 1000 : 0L;
        } catch (ParseException e) {
            // Text that does not match the whole pattern, such as a date without its time part,
            // ends here as 0.
            return 0L;
        }
    }
}
