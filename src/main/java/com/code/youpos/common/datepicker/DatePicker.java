/*
 * Shows a date as three wheels (year, month, day), each followed by its unit label, and keeps the
 * year, month and day fields as the one record of the selection. Every change, whether from a
 * wheel, setDate or a new bound, goes through refresh, which clamps the date into min..max and
 * refills all three wheels with the values allowed for that year and month. Only userPicked and
 * boundsChanged call the listener.
 */
package com.code.youpos.common.datepicker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.code.youpos.ui.view.TimeView.DatePickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A year / month / day wheel picker bounded by a minimum and a maximum date (month 1 to 12).
 * The listener hears each date the user picks, and also the date a new bound moves the
 * selection to.
 */
public class DatePicker extends LinearLayout {

    public interface OnDateSelectedListener {
        void onDateSelected(int year, int month, int day);
    }

    private final DatePickerView yearView;
    private final DatePickerView monthView;
    private final DatePickerView dayView;
    /**
     * Unit labels in wheel order, kept so setIndicatorTextColor can recolour them later.
     */
    private final List<TextView> indicators = new ArrayList<>();
    /**
     * Bounds are read only as year, month and day; the time of day in them is ignored.
     */
    private final Calendar min = Calendar.getInstance();
    private final Calendar max = Calendar.getInstance();
    /**
     * Current selection, month 1 to 12; after each refresh it lies within the bounds.
     */
    private int year;
    private int month;
    private int day;
    private OnDateSelectedListener onDateSelectedListener;

    public DatePicker(Context context) {
        this(context, null);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The order of adding sets the layout from left to right, each wheel followed by its
        // label; the year wheel gets the wider weight.
        yearView = addWheel(context, "年", 1.4f);
        monthView = addWheel(context, "月", 1f);
        dayView = addWheel(context, "日", 1f);

        min.clear();
        min.set(1970, Calendar.JANUARY, 1);
        max.clear();
        max.set(2099, Calendar.DECEMBER, 31);
        Calendar today = Calendar.getInstance();
        year = today.get(Calendar.YEAR);
        month = today.get(Calendar.MONTH) + 1;
        day = today.get(Calendar.DAY_OF_MONTH);

        // Each wheel reports only its own value, joined with the other two fields as they stand
        // then; picking day 31 and then February 2023 ends at 28 February, because refresh clamps
        // the day.
        yearView.setOnSelectListener((index, text) -> userPicked(Integer.parseInt(text), month, day));
        monthView.setOnSelectListener((index, text) -> userPicked(year, Integer.parseInt(text), day));
        dayView.setOnSelectListener((index, text) -> userPicked(year, month, Integer.parseInt(text)));
        refresh();
    }

    private DatePickerView addWheel(Context context, String unit, float weight) {
        DatePickerView wheel = new DatePickerView(context);
        addView(wheel, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, weight));
        TextView indicator = new TextView(context);
        indicator.setText(unit);
        indicator.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        indicator.setTextColor(Color.parseColor("#5C5C5C"));
        indicator.setGravity(Gravity.CENTER);
        addView(indicator, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        indicators.add(indicator);
        return wheel;
    }

    /** Shows the given date (kept within the bounds); the listener is not called. */
    public void setDate(int year, int month, int day, boolean smoothScroll) {
        this.year = year;
        this.month = month;
        this.day = day;
        refresh();
    }

    public void setTextColor(int color) {
        yearView.setTextColor(color);
        monthView.setTextColor(color);
        dayView.setTextColor(color);
    }

    /** Colour of the 年 / 月 / 日 labels. */
    public void setIndicatorTextColor(int color) {
        for (TextView indicator : indicators) {
            indicator.setTextColor(color);
        }
    }

    public void setMinDate(long millis) {
        min.setTimeInMillis(millis);
        boundsChanged();
    }

    public void setMaxDate(long millis) {
        max.setTimeInMillis(millis);
        boundsChanged();
    }

    public void setShowCurtainBorder(boolean show) {
        yearView.setShowCurtainBorder(show);
        monthView.setShowCurtainBorder(show);
        dayView.setShowCurtainBorder(show);
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        onDateSelectedListener = listener;
    }

    /**
     * The date is captured before refresh so the listener hears only a real move: raising min to
     * 2024-05-10 while 2024-05-03 is shown makes the day 10 and fires onDateSelected(2024, 5, 10).
     */
    private void boundsChanged() {
        int oldYear = year;
        int oldMonth = month;
        int oldDay = day;
        refresh();
        if ((year != oldYear || month != oldMonth || day != oldDay) && onDateSelectedListener != null) {
            onDateSelectedListener.onDateSelected(year, month, day);
        }
    }

    /**
     * The listener gets the clamped values, which may differ from what the wheel showed.
     */
    private void userPicked(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
        refresh();
        if (onDateSelectedListener != null) {
            onDateSelectedListener.onDateSelected(this.year, this.month, this.day);
        }
    }

    /** Clamps the date into the bounds and rebuilds the three wheels around it. */
    private void refresh() {
        int minYear = min.get(Calendar.YEAR);
        // Taking the max keeps the year range non-empty when max lies before min; the month and
        // day ranges below do the same, so clamp and fill always get from <= to.
        int maxYear = Math.max(minYear, max.get(Calendar.YEAR));
        year = clamp(year, minYear, maxYear);
        // Months are cut only in a bound year: with min 2020-03-15, max in a later year and year
        // 2020, the months run 3..12; in a middle year they run 1..12.
        int firstMonth = year == minYear ? min.get(Calendar.MONTH) + 1 : 1;
        int lastMonth = year == maxYear ? max.get(Calendar.MONTH) + 1 : 12;
        lastMonth = Math.max(firstMonth, lastMonth);
        month = clamp(month, firstMonth, lastMonth);
        // Day 1 of the chosen month (Calendar months count from 0, hence month - 1) gives the
        // month's real length, 28 to 31, leap years included.
        Calendar monthStart = Calendar.getInstance();
        monthStart.clear();
        monthStart.set(year, month - 1, 1);
        // Days are cut only in a bound's own month: with max 2021-02-10 and a date of 2021-05-31,
        // the month clamps to 2 and then the day to 10.
        int firstDay = year == minYear && month == min.get(Calendar.MONTH) + 1 ? min.get(Calendar.DAY_OF_MONTH) : 1;
        int lastDay = year == maxYear && month == max.get(Calendar.MONTH) + 1
                ? max.get(Calendar.DAY_OF_MONTH) : monthStart.getActualMaximum(Calendar.DAY_OF_MONTH);
        lastDay = Math.max(firstDay, lastDay);
        day = clamp(day, firstDay, lastDay);

        fill(yearView, minYear, maxYear, year);
        fill(monthView, firstMonth, lastMonth, month);
        fill(dayView, firstDay, lastDay, day);
    }

    private static void fill(DatePickerView wheel, int from, int to, int selected) {
        List<String> values = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            values.add(String.valueOf(i));
        }
        wheel.setData(values);
        // The list starts at from, so the index is the offset: months 3..12 with 12 selected give
        // index 9.
        wheel.setSelected(selected - from);
    }

    private static int clamp(int value, int from, int to) {
        return Math.max(from, Math.min(to, value));
    }
}
