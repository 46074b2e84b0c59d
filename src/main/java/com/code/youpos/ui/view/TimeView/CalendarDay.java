/*
 * An immutable date value. The fields are stored as given, with no range check.
 */
package com.code.youpos.ui.view.TimeView;

import java.util.Calendar;
import java.util.Locale;

/** A calendar date; month runs from 1 to 12. toString() gives "yyyy-MM-dd". */
public class CalendarDay {

    private final int year;
    private final int month;
    private final int day;

    public CalendarDay(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public static CalendarDay today() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so January becomes 1 here.
        return new CalendarDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    @Override
    public String toString() {
        // Locale.US keeps ASCII digits, and the zero padding gives fixed widths: year 7, month 3,
        // day 5 becomes "0007-03-05".
        return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
    }
}
