package com.code.youpos.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Time arithmetic on epoch milliseconds and date strings. */
public class TimeUtils {

    /** How long a stored timestamp stays valid when no window is given. */
    public static final int DEFAULT_VALID_HOURS = 12;

    private static final long HOUR = 60L * 60 * 1000;
    private static final long DAY = 24 * HOUR;

    private TimeUtils() {
    }

    /** True when then is DEFAULT_VALID_HOURS or more before now. */
    public static boolean isExpired(long now, long then) {
        return isExpired(now, then, DEFAULT_VALID_HOURS);
    }

    /**
     * True when then is the given number of hours or more before now. A then later than now (the
     * clock was set back) also counts as expired.
     */
    public static boolean isExpired(long now, long then, int hours) {
        return then > now || now - then >= hours * HOUR;
    }

    /** The start of the given date in epoch milliseconds; 0 when it does not parse. */
    public static long stringToMillis(String date, String pattern) {
        Date parsed = parse(date, pattern);
        return parsed == null ? 0 : parsed.getTime();
    }

    /** Whole days from start to end, negative when start is after end; 0 when either does not parse. */
    public static long getDaysBetween(String end, String start, String pattern) {
        Date endDate = parse(end, pattern);
        Date startDate = parse(start, pattern);
        if (endDate == null || startDate == null) {
            return 0;
        }
        // Rounded, so a daylight-saving hour does not cut a day short.
        return Math.round((endDate.getTime() - startDate.getTime()) / (double) DAY);
    }

    /** The number of days in a month; month runs from 1 (January) to 12. */
    public static int getDaysInMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** The date the given number of days after date, in the same pattern; date itself when it does not parse. */
    public static String addDays(String date, int days, String pattern) {
        Date parsed = parse(date, pattern);
        if (parsed == null) {
            return date;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(parsed);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat(pattern, Locale.CHINA).format(calendar.getTime());
    }

    private static Date parse(String date, String pattern) {
        if (date == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        format.setLenient(false);
        try {
            return format.parse(date.trim());
        } catch (ParseException e) {
            return null;
        }
    }
}
