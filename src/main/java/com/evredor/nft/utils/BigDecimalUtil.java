/*
 * Helpers for money amounts. mul and div go through BigDecimal, so the decimal text of each double
 * is used rather than its binary form. The class also renders amounts as text, rounds to the money
 * scale, and reads whole numbers from loose input. PLAYER_MONEY_UNIT is computed once when the
 * class loads (100 for scale 2). It does not follow later changes to PLAYER_MONEY_UNIT_SCALE, so
 * the two must be set together.
 */
package com.evredor.nft.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * Exact arithmetic on amounts. Players' money is stored as a Long count of the smallest unit:
 * the amount times PLAYER_MONEY_UNIT.
 */
public class BigDecimalUtil {

    /**
     * The units of money by accuracy (the number of decimals kept): 1, 10, 100, ...
     */
    public static final Long[] MONEY_UNIT = {1L, 10L, 100L, 1000L, 10000L, 100000L, 1000000L, 10000000L, 100000000L};

    /**
     * The decimals of players' money; the start sets it from the accuracy setting.
     */
    public static Integer PLAYER_MONEY_UNIT_SCALE = 2;

    /**
     * How many stored units make one of money: MONEY_UNIT[PLAYER_MONEY_UNIT_SCALE].
     */
    public static Long PLAYER_MONEY_UNIT = MONEY_UNIT[PLAYER_MONEY_UNIT_SCALE];

    /**
     * Quotients keep 10 decimals and are rounded half up, so div never throws on a quotient that
     * doesn't end, such as 1/3.
     */
    private static final int DIV_SCALE = 10;

    public static double mul(double v1, double v2) {
        // valueOf reads the double's shortest decimal text, so mul(0.1, 3) gives 0.3 rather than
        // 0.30000000000000004.
        return BigDecimal.valueOf(v1).multiply(BigDecimal.valueOf(v2)).doubleValue();
    }

    public static double div(double v1, double v2) {
        // e.g. div(1, 3) is 0.3333333333. A v2 of 0 throws ArithmeticException.
        return BigDecimal.valueOf(v1).divide(BigDecimal.valueOf(v2), DIV_SCALE, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * The amount with two decimals, e.g. "1025.00".
     */
    public static String format2(double value) {
        // Half up on the decimal text: 2.345 gives "2.35". toPlainString keeps large or tiny
        // values out of exponent notation.
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * The amount with at most two decimals and no trailing zeros, e.g. "42" or "42.5".
     */
    public static String formatNumber(Double value) {
        // The # digits drop trailing zeros: 42.0 gives "42" and 3.456 gives "3.46". A null value
        // throws IllegalArgumentException.
        DecimalFormat format = new DecimalFormat("0.##");
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(value);
    }

    /**
     * The amount rounded to the decimals of players' money.
     */
    public static Double formatSys(Double value) {
        // With scale 2, 1.005 gives 1.01, because valueOf reads the text 1.005. A null value
        // throws NullPointerException on unboxing.
        return BigDecimal.valueOf(value).setScale(PLAYER_MONEY_UNIT_SCALE, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * The whole part of a number or numeric text; 0 for none.
     */
    public static int objToInt(Object value) {
        // Blank text counts as 0, just like null.
        if (value == null || value.toString().trim().isEmpty()) {
            return 0;
        }
        // intValue drops the fraction toward zero: "12.9" gives 12 and "-3.7" gives -3. Text that
        // isn't numeric throws NumberFormatException.
        return new BigDecimal(value.toString().trim()).intValue();
    }
}
