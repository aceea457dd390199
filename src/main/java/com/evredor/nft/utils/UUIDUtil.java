/*
 * Static helpers with no shared state except one Random. They build random strings from digit and
 * letter alphabets, convert nulls to "" or 0, and check mail and IPv4 text with regexes. getIds
 * slices the tail of a comma list. The rest handle month views: a comma list with one entry per
 * day of the month. getToMonthView builds an all-"0" view for the current month in TimeUtil's
 * zone. setMonthView writes one mark into a day's entry and grows the list and the entry as
 * needed.
 */
package com.evredor.nft.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Random ids and names, checks of text, and the month view strings of the calendar rows.
 */
public class UUIDUtil {

    private static final Random RANDOM = new Random();

    private static final String DIGITS = "0123456789";

    /**
     * Lower-case only; getRandomUser4 joins it with DIGITS into a 36-symbol alphabet.
     */
    private static final String LETTERS = "abcdefghijklmnopqrstuvwxyz";

    private static final Pattern MAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    private static final Pattern IP = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

    /**
     * Each of the length characters is drawn uniformly from chars. Length 0 gives "", and an empty
     * chars makes nextInt throw IllegalArgumentException.
     */
    private static String random(String chars, int length) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return text.toString();
    }

    /**
     * A random UUID's 32 hex digits.
     */
    public static String getUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Random digits only.
     */
    public static String getRandomUsernameNoChar(int length) {
        return random(DIGITS, length);
    }

    /**
     * Random letters only.
     */
    public static String getRandomUsernameNoNum(int length) {
        return random(LETTERS, length);
    }

    /**
     * A random user name of four letters and digits.
     */
    public static String getRandomUser4() {
        // 36 symbols over 4 places give 36^4 = 1,679,616 possible names; repeats are not checked
        // here.
        return random(LETTERS + DIGITS, 4);
    }

    /**
     * The value's text, or "" for none.
     */
    public static String emptyStr(Object value) {
        return value == null ? "" : value.toString();
    }

    /**
     * The number's whole value, or 0 for none.
     */
    public static long getIntValue(Number value) {
        return value == null ? 0 : value.longValue();
    }

    public static boolean isMail(String text) {
        return text != null && MAIL.matcher(text).matches();
    }

    /**
     * Whether the text is an IPv4 address.
     */
    public static boolean isIp(String text) {
        return text != null && IP.matcher(text.trim()).matches();
    }

    /**
     * The last count ids of a comma list of ids, as a comma list.
     */
    public static String getIds(String ids, int count) {
        // For example, ids "a,b,c,d" with count 2 give "c,d", and a count larger than the list
        // gives the whole list. split drops trailing empty strings, so "a,b," counts as two ids. A
        // negative count puts fromIndex past toIndex, and subList throws.
        List<String> list = Arrays.asList(ids.split(","));
        return String.join(",", list.subList(Math.max(0, list.size() - count), list.size()));
    }

    /**
     * This month's view: one entry "0" for each of its days, separated by commas.
     */
    public static String getToMonthView() {
        Calendar calendar = Calendar.getInstance(TimeUtil.TIME_ZONE);
        // getActualMaximum gives 28 to 31 for the current month, e.g. 30 entries in April.
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < days; i++) {
            entries.add("0");
        }
        return String.join(",", entries);
    }

    /**
     * The month view with the mark type set at position index of the entry of time's day. An
     * entry is a run of marks, padded with "0" up to the position.
     */
    public static String setMonthView(long time, String dayView, String type, int index) {
        // Limit -1 keeps trailing empty entries, so the list keeps the stored view's length.
        List<String> entries = new ArrayList<>(Arrays.asList(dayView.split(",", -1)));
        // Days are counted from 1 and entries from 0.
        int day = TimeUtil.getDayOfMonth(time) - 1;
        // A view shorter than the day, e.g. one built in a shorter month, is padded with "0"
        // entries.
        while (entries.size() <= day) {
            entries.add("0");
        }
        StringBuilder entry = new StringBuilder(entries.get(day));
        // Example: entry "1", index 3, type "2". Padding gives "1000", and position 3 then becomes
        // "2", giving "1002".
        while (entry.length() <= index) {
            entry.append('0');
        }
        // The whole type string replaces one character, so a type longer than one character pushes
        // the later marks to the right.
        entry.replace(index, index + 1, type);
        entries.set(day, entry.toString());
        return String.join(",", entries);
    }
}
