/*
 * Computes day, week and month boundaries, formats and parses dates in the shared TIME_ZONE, and
 * draws numbers from one shared Random. A new Calendar or SimpleDateFormat is made on each call. A
 * change to TIME_ZONE therefore applies from the next call on, and no formatter is shared between
 * threads.
 */
package com.evredor.nft.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

/**
 * Dates in the site's time zone, and the random numbers the services draw.
 */
public class TimeUtil {

    /**
     * The site's time zone; the start sets it from the active timezone row.
     */
    public static TimeZone TIME_ZONE = TimeZone.getDefault();

    /**
     * One generator serves all callers; java.util.Random is thread-safe.
     */
    public static final Random random = new Random();

    /**
     * Midnight today in TIME_ZONE, the base that the boundary methods build on.
     */
    private static Calendar today() {
        Calendar calendar = Calendar.getInstance(TIME_ZONE);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    private static SimpleDateFormat format(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        // Without this line the pattern would use the JVM's default zone instead of TIME_ZONE.
        format.setTimeZone(TIME_ZONE);
        return format;
    }

    /**
     * Today at 00:00:00.000.
     */
    public static Date getDayBegin() {
        return today().getTime();
    }

    /**
     * Today at 23:59:59.999.
     */
    public static Date getDayEnd() {
        // Adds 86,400,000 ms, one 24-hour day, less 1 ms.
        return new Date(getDayBegin().getTime() + 86400000L - 1);
    }

    public static Date getBeginDayOfYesterday() {
        Calendar calendar = today();
        // Calendar rolls back across month and year ends: on March 1 this gives the last day of
        // February.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return calendar.getTime();
    }

    public static Date getEndDayOfYesterday() {
        // One millisecond before today's midnight, i.e. yesterday at 23:59:59.999.
        return new Date(getDayBegin().getTime() - 1);
    }

    /**
     * Monday of this week at 00:00.
     */
    public static Date getBeginDayOfWeek() {
        Calendar calendar = today();
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs from Sunday 1 to Saturday 7, and (d + 5) % 7 counts days since Monday.
        // Monday 2 gives 0, Saturday 7 gives 5 and Sunday 1 gives 6.
        int fromMonday = (dayOfWeek + 5) % 7;
        calendar.add(Calendar.DAY_OF_MONTH, -fromMonday);
        return calendar.getTime();
    }

    /**
     * The first day of this month at 00:00.
     */
    public static Date getBeginDayOfMonth() {
        Calendar calendar = today();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }

    /**
     * The day of the month, 1 to 31, of the time in milliseconds.
     */
    public static int getDayOfMonth(long time) {
        Calendar calendar = Calendar.getInstance(TIME_ZONE);
        // The day is read in TIME_ZONE, so the same instant can fall on a different day than in
        // UTC.
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public static long getNowTimeMill() {
        return System.currentTimeMillis();
    }

    /**
     * The time in milliseconds of a date written in the pattern, e.g. "yyyy-MM-dd".
     */
    public static long stringToTimeStamp(String date, String pattern) throws ParseException {
        // Text that doesn't fit the pattern throws ParseException. With yyyy-MM-dd the answer is
        // that day's midnight in TIME_ZONE.
        return format(pattern).parse(date).getTime();
    }

    /**
     * The time in milliseconds written as "yyyy-MM-dd"; null for none.
     */
    public static String longToStringYmd(Long time) {
        return longToStringYmd(time, "yyyy-MM-dd");
    }

    public static String longToStringYmd(Long time, String pattern) {
        if (time == null) {
            return null;
        }
        return format(pattern).format(new Date(time));
    }

    public static String dateFormat(Date date, String pattern) {
        return format(pattern).format(date);
    }

    /**
     * A whole number from min to max, both included.
     */
    public static int getRandomNum(int min, int max) {
        // nextInt(n) draws 0 to n - 1, so adding min gives min to max: (3, 5) draws 3, 4 or 5. A
        // max below min throws IllegalArgumentException.
        return min + random.nextInt(max - min + 1);
    }

    /**
     * A number from min to max.
     */
    public static Double getRandomNumDouble(double min, double max) {
        // nextDouble is at least 0 and below 1, so max itself is never drawn: (2, 4) gives 2 up to
        // just under 4.
        return min + random.nextDouble() * (max - min);
    }

    /**
     * A position of the nine-prize bingo wheel, 0 to 8: the index of a prize in a bingo odds list.
     */
    public static int getRandomPer() {
        // Each of the nine positions is equally likely.
        return random.nextInt(9);
    }

    /**
     * The value as a number, or 0 when it is none.
     */
    public static Double isDouble(Object value) {
        if (value == null) {
            return 0d;
        }
        try {
            // Surrounding spaces are trimmed, so " 3.5 " gives 3.5. Double.valueOf also accepts
            // forms such as "1e3" and "NaN".
            return Double.valueOf(value.toString().trim());
        } catch (NumberFormatException e) {
            // Text that isn't numeric gives 0, as null does, so callers can't tell "0" from
            // unreadable input.
            return 0d;
        }
    }
}
