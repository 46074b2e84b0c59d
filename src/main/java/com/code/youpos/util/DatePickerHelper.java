package com.code.youpos.util;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.code.youpos.ui.view.TimeView.DatePickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The validity-period picker of the ID card screens. A tap on the start or end date field opens
 * the picker panel (selectYear) with three wheels; ok writes the picked date into the field as
 * yyyy-MM-dd and back just closes the panel. The end date may also be "长期" (no end): it is the
 * last item of the year wheel. The static methods convert between the end date the server
 * sends or expects and the text of the end field.
 */
public class DatePickerHelper {

    /** The end date the server uses for "长期". */
    private static final String LONG_TERM_DATE = "99991231";
    private static final String LONG_TERM = "长期";
    private static final Pattern DATE = Pattern.compile("(\\d{4})\\D?(\\d{1,2})\\D?(\\d{1,2})");
    private static final Pattern YEARS = Pattern.compile("(\\d{1,2})年");

    private final FrameLayout selectYear;
    private final TextView selectTitle;
    private final DatePickerView yearView;
    private final DatePickerView monthView;
    private final DatePickerView dayView;
    private final TextView startTime;
    private final TextView endTime;
    /** The field the open panel writes to. */
    private TextView target;

    public DatePickerHelper(Activity activity, ImageView backAdd, TextView okAdd, DatePickerView year,
                            DatePickerView month, DatePickerView day, TextView selectTitle,
                            FrameLayout selectYear, TextView startTime, TextView endTime) {
        this.selectYear = selectYear;
        this.selectTitle = selectTitle;
        this.yearView = year;
        this.monthView = month;
        this.dayView = day;
        this.startTime = startTime;
        this.endTime = endTime;

        selectYear.setVisibility(View.GONE);
        startTime.setOnClickListener(v -> open(startTime));
        endTime.setOnClickListener(v -> open(endTime));
        backAdd.setOnClickListener(v -> close());
        okAdd.setOnClickListener(v -> {
            if (target != null) {
                target.setText(pickedText());
            }
            close();
        });
        // A new year or month changes the number of days (or, for "长期", removes them).
        yearView.setOnSelectListener((index, text) -> fillMonthAndDay(monthView.getSelectedText(), dayView.getSelectedText()));
        monthView.setOnSelectListener((index, text) -> fillDays(dayView.getSelectedText()));
    }

    private void open(TextView field) {
        target = field;
        boolean start = field == startTime;
        selectTitle.setText(start ? "请选择开始日期" : "请选择结束日期");
        Calendar today = Calendar.getInstance();
        int thisYear = today.get(Calendar.YEAR);
        List<String> years = new ArrayList<>();
        if (start) {
            // A validity period cannot start in the future.
            for (int y = thisYear - 40; y <= thisYear; y++) {
                years.add(String.valueOf(y));
            }
        } else {
            for (int y = thisYear - 20; y <= thisYear + 60; y++) {
                years.add(String.valueOf(y));
            }
            years.add(LONG_TERM);
        }
        yearView.setData(years);

        String current = field.getText() == null ? "" : field.getText().toString();
        Matcher date = DATE.matcher(current);
        String pickedYear;
        String pickedMonth;
        String pickedDay;
        if (current.contains(LONG_TERM)) {
            pickedYear = LONG_TERM;
            pickedMonth = "";
            pickedDay = "";
        } else if (date.find()) {
            pickedYear = date.group(1);
            pickedMonth = String.valueOf(Integer.parseInt(date.group(2)));
            pickedDay = String.valueOf(Integer.parseInt(date.group(3)));
        } else {
            pickedYear = String.valueOf(thisYear);
            pickedMonth = String.valueOf(today.get(Calendar.MONTH) + 1);
            pickedDay = String.valueOf(today.get(Calendar.DAY_OF_MONTH));
        }
        yearView.setSelected(years.size() - 1);
        yearView.setSelected(pickedYear);
        fillMonthAndDay(pickedMonth, pickedDay);
        selectYear.setVisibility(View.VISIBLE);
    }

    private void close() {
        selectYear.setVisibility(View.GONE);
        target = null;
    }

    private void fillMonthAndDay(String pickedMonth, String pickedDay) {
        List<String> months = new ArrayList<>();
        if (!LONG_TERM.equals(yearView.getSelectedText())) {
            for (int m = 1; m <= 12; m++) {
                months.add(String.valueOf(m));
            }
        }
        monthView.setData(months);
        monthView.setSelected(pickedMonth);
        fillDays(pickedDay);
    }

    private void fillDays(String pickedDay) {
        List<String> days = new ArrayList<>();
        if (!LONG_TERM.equals(yearView.getSelectedText())) {
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(Integer.parseInt(yearView.getSelectedText()),
                    Integer.parseInt(monthView.getSelectedText()) - 1, 1);
            int last = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            for (int d = 1; d <= last; d++) {
                days.add(String.valueOf(d));
            }
        }
        dayView.setData(days);
        dayView.setSelected(days.size() - 1);
        dayView.setSelected(pickedDay);
    }

    private String pickedText() {
        if (LONG_TERM.equals(yearView.getSelectedText())) {
            return LONG_TERM;
        }
        return String.format(Locale.US, "%s-%02d-%02d", yearView.getSelectedText(),
                Integer.parseInt(monthView.getSelectedText()), Integer.parseInt(dayView.getSelectedText()));
    }

    /**
     * The text the end field shows for a validity period read from a card or the server: "长期"
     * for a long-term card, otherwise the end date as yyyy-MM-dd. Gives "" when there is no end
     * date or it lies before the start date.
     */
    public static String displayEndTime(String begin, String end) {
        if (end == null || end.trim().isEmpty()) {
            return "";
        }
        if (end.contains(LONG_TERM) || end.replace("-", "").startsWith("9999")) {
            return LONG_TERM;
        }
        String endDate = normalize(end);
        if (endDate == null) {
            return end.trim();
        }
        String beginDate = begin == null ? null : normalize(begin);
        if (beginDate != null && endDate.compareTo(beginDate) < 0) {
            return "";
        }
        return endDate;
    }

    /**
     * The end date to send for the start and end field texts, as yyyy-MM-dd (callers remove the
     * dashes): "长期" gives 9999-12-31, a length such as "20年" is counted from the start date,
     * and "" stays "".
     */
    public static String submitEndTime(String start, String end) {
        if (end == null || end.trim().isEmpty()) {
            return "";
        }
        if (end.contains(LONG_TERM)) {
            return "9999-12-31";
        }
        Matcher years = YEARS.matcher(end);
        String startDate = start == null ? null : normalize(start);
        if (years.matches() && startDate != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(Integer.parseInt(startDate.substring(0, 4)), Integer.parseInt(startDate.substring(5, 7)) - 1,
                    Integer.parseInt(startDate.substring(8, 10)));
            calendar.add(Calendar.YEAR, Integer.parseInt(years.group(1)));
            return String.format(Locale.US, "%04d-%02d-%02d", calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        }
        String endDate = normalize(end);
        return endDate != null ? endDate : end.trim();
    }

    /** A yyyyMMdd end date for display: "长期" for a long-term one, "" for none. */
    public static String formatEndDate(String end) {
        if (end == null || end.trim().isEmpty()) {
            return "";
        }
        if (LONG_TERM_DATE.equals(end.trim()) || end.contains(LONG_TERM)) {
            return LONG_TERM;
        }
        return end.trim();
    }

    /** yyyy-MM-dd for a date written as yyyyMMdd, yyyy-MM-dd or yyyy.MM.dd; null otherwise. */
    private static String normalize(String text) {
        Matcher m = DATE.matcher(text.trim());
        if (!m.matches()) {
            return null;
        }
        return String.format(Locale.US, "%s-%02d-%02d", m.group(1), Integer.parseInt(m.group(2)),
                Integer.parseInt(m.group(3)));
    }
}
