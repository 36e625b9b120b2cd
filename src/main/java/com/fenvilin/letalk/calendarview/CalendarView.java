/*
 * Renders one month as a vertical stack of week rows made of plain TextViews, and rebuilds every
 * child view whenever the shown month, the selection, the marks or the collapsed state change. The
 * state lives in a few fields: the shown year and month, the selected day, the expanded flag and a
 * map of marks keyed by yyyyMMdd. build reads all of them, while setExpanded, setSchemeDate and
 * select each change one and then rebuild. Selection always passes through select, which clamps
 * the day into the shown month before reporting it.
 */
package com.fenvilin.letalk.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * A month of days in week rows (Sunday first). Tapping a day selects it; marked days show their
 * mark colour. Collapsed, only the week of the selected day is shown.
 */
public class CalendarView extends LinearLayout {

    public interface OnCalendarSelectListener {
        /** A day outside the shown range was picked. */
        void onCalendarOutOfRange(CalendarScheme calendar);

        /** A day was selected, by a tap (isClick) or by {@link #scrollToCalendar}. */
        void onCalendarSelect(CalendarScheme calendar, boolean isClick);
    }

    public interface OnYearChangeListener {
        void onYearChanged(int year);
    }

    /**
     * Taken from the clock once in the constructor, so these keep that day's values for the life
     * of the view.
     */
    private final int curYear;
    private final int curMonth;
    private int shownYear;
    private int shownMonth;
    private int selectedDay;
    private boolean expanded = true;
    /**
     * Never null: setSchemeDate replaces null with an empty map, so build and day look up without
     * checks. The caller's map is kept by reference, so later changes to it show on the next
     * rebuild.
     */
    private Map<String, CalendarScheme> schemes = new HashMap<>();
    private OnCalendarSelectListener selectListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        Calendar today = Calendar.getInstance();
        curYear = today.get(Calendar.YEAR);
        // Calendar months are 0-based; adding 1 gives the 1-12 months that this view and
        // CalendarScheme use.
        curMonth = today.get(Calendar.MONTH) + 1;
        shownYear = curYear;
        shownMonth = curMonth;
        selectedDay = today.get(Calendar.DAY_OF_MONTH);
        build();
    }

    /** This year (of today). */
    public int getCurYear() {
        return curYear;
    }

    /** This month (of today), 1-12. */
    public int getCurMonth() {
        return curMonth;
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        this.selectListener = listener;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        // Rebuilding is enough, because when collapsed build skips every row but the one holding
        // the selected day.
        build();
    }

    /** Shows the month of the day, selects the day and reports it (not as a click). */
    public void scrollToCalendar(int year, int month, int day) {
        // The month is set before select, so select clamps the day against the new month's length.
        shownYear = year;
        shownMonth = month;
        select(day, false);
    }

    /** Marks the days given, keyed by {@link CalendarScheme#toString()}; earlier marks go. */
    public void setSchemeDate(Map<String, CalendarScheme> schemes) {
        this.schemes = schemes == null ? new HashMap<String, CalendarScheme>() : schemes;
        build();
    }

    private void select(int day, boolean isClick) {
        // Clamps the day into the month: 31 in a 30-day month selects 30, and 0 or below selects
        // 1. The listener receives the clamped day.
        selectedDay = Math.min(Math.max(day, 1), daysInShownMonth());
        build();
        if (selectListener != null) {
            selectListener.onCalendarSelect(day(selectedDay), isClick);
        }
    }

    private CalendarScheme day(int day) {
        CalendarScheme scheme = new CalendarScheme();
        scheme.setYear(shownYear);
        scheme.setMonth(shownMonth);
        scheme.setDay(day);
        // Copies any mark of that day onto a fresh object, so the listener never gets the stored
        // map entry itself.
        CalendarScheme marked = schemes.get(scheme.toString());
        if (marked != null) {
            scheme.setScheme(marked.getScheme());
            scheme.setSchemeColor(marked.getSchemeColor());
        }
        return scheme;
    }

    private int daysInShownMonth() {
        Calendar c = Calendar.getInstance();
        // clear() drops the time fields, so set() gives exactly day 1 of the month and
        // getActualMaximum measures that month; February 2024 gives 29.
        c.clear();
        c.set(shownYear, shownMonth - 1, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private void build() {
        removeAllViews();
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(shownYear, shownMonth - 1, 1);
        // Blank cells before day 1, since DAY_OF_WEEK counts from SUNDAY = 1: a month starting on
        // Wednesday (4) gives 3.
        int lead = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int days = daysInShownMonth();
        // Row of the selected day: with lead 3 and day 10, (3 + 9) / 7 = 1, the second row.
        int selectedRow = (lead + selectedDay - 1) / 7;
        // Ceiling of (lead + days) / 7: lead 3 with 31 days fills 34 cells, and (34 + 6) / 7 = 5
        // rows.
        int rows = (lead + days + 6) / 7;
        for (int row = 0; row < rows; row++) {
            if (!expanded && row != selectedRow) {
                continue;
            }
            LinearLayout week = new LinearLayout(getContext());
            week.setOrientation(HORIZONTAL);
            for (int col = 0; col < 7; col++) {
                // Values below 1 or above the month length are padding cells, which get no text
                // and no click handler.
                final int dayNumber = row * 7 + col - lead + 1;
                TextView cell = new TextView(getContext());
                cell.setGravity(Gravity.CENTER);
                cell.setPadding(0, 12, 0, 12);
                if (dayNumber >= 1 && dayNumber <= days) {
                    cell.setText(String.valueOf(dayNumber));
                    // The key is built through CalendarScheme so it has the same yyyyMMdd form as
                    // the keys given to setSchemeDate.
                    CalendarScheme marked = schemes.get(day(dayNumber).toString());
                    cell.setTextColor(marked != null ? marked.getSchemeColor() : Color.DKGRAY);
                    if (dayNumber == selectedDay) {
                        cell.setTypeface(Typeface.DEFAULT_BOLD);
                        cell.setBackgroundColor(0xFFDDF2E6);
                    }
                    cell.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // dayNumber is a fresh final for each cell, so each listener selects
                            // its own day.
                            select(dayNumber, true);
                        }
                    });
                }
                // Zero width with weight 1 splits each row into seven equal columns.
                week.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            addView(week, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }
}
