/*
 * Builds one cell per position of a month grid: leading blank cells, then days 1 to the month's
 * length, with no trailing blanks. All month figures are fixed in the constructor from a clone of
 * the given Calendar, so later changes to the caller's Calendar do not move this grid. getDay maps
 * a position to a day, and getItem, isEnabled and getView all build on it. Today is drawn bold and
 * coloured, the selected day gets a background, and the static dateNew is shared with the calendar
 * screens.
 */
package com.ralrinia.calander;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrinia.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Day grid of one month for the calendar screen, seven columns from Monday to Sunday. The first
 * cells are blanks up to the weekday of the 1st. Each day cell's item is its date as yyyyMMdd.
 */
public class CalendarAdapter extends BaseAdapter {

    /**
     * The day the calendar-mode screens count their weeks from, as yyyyMMdd (e.g. "20180305").
     * It starts as today and is set to the day picked in the calendar.
     */
    public static String dateNew = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());

    private static final int TODAY_COLOR = Color.rgb(0x1E, 0x88, 0xE5);

    private static final int SELECTED_BACKGROUND = Color.rgb(0xBB, 0xDE, 0xFB);

    private final LayoutInflater mInflater;

    private final int year;

    /** 0-based, as in Calendar. */
    private final int month;

    /**
     * Empty cells before the 1st: March 2018 starts on a Thursday, so (5 - 2 + 7) % 7 = 3.
     */
    private final int leadingBlanks;

    private final int daysInMonth;

    private final String today;

    /** Day shown as chosen (yyyyMMdd), or null for none. */
    private final String selected;

    /**
     * @param monthShown any day of the month to show
     * @param selected   day to mark as chosen (yyyyMMdd), or null
     */
    public CalendarAdapter(Context context, Calendar monthShown, String selected) {
        mInflater = LayoutInflater.from(context);
        Calendar first = (Calendar) monthShown.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        year = first.get(Calendar.YEAR);
        month = first.get(Calendar.MONTH);
        // getActualMaximum gives the real length, 28 or 29 for February.
        daysInMonth = first.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Monday is column 0: Monday gives 0 blanks, Sunday 6.
        leadingBlanks = (first.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY + 7) % 7;
        // Read once per adapter; the fragment builds a new adapter for each month shown.
        today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        this.selected = selected;
    }

    @Override
    public int getCount() {
        // No trailing blanks: March 2018 gives 3 + 31 = 34 cells, so the last row may be short.
        return leadingBlanks + daysInMonth;
    }

    /** The cell's date as yyyyMMdd, or null for a blank cell. */
    @Override
    public String getItem(int position) {
        int day = getDay(position);
        if (day == 0) {
            return null;
        }
        // month is 0-based, hence + 1: position 3 of March 2018 gives "20180301".
        return String.format(Locale.US, "%04d%02d%02d", year, month + 1, day);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Tells the grid that some cells, the blanks, are disabled.
        return false;
    }

    /** Blank cells cannot be picked. */
    @Override
    public boolean isEnabled(int position) {
        return getDay(position) != 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tvDay;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_calendar_day, parent, false);
        }
        tvDay = (TextView) convertView.findViewById(R.id.tv_calendar_day);

        int day = getDay(position);
        String date = getItem(position);
        tvDay.setText(day == 0 ? "" : String.valueOf(day));

        // Recycled cells are reset before today and the chosen day are marked.
        boolean isToday = date != null && date.equals(today);
        tvDay.setTypeface(null, isToday ? Typeface.BOLD : Typeface.NORMAL);
        tvDay.setTextColor(isToday ? TODAY_COLOR : Color.BLACK);
        boolean isSelected = date != null && date.equals(selected);
        tvDay.setBackgroundColor(isSelected ? SELECTED_BACKGROUND : Color.TRANSPARENT);
        return convertView;
    }

    /** Day of month at this position, 0 for a leading blank. */
    private int getDay(int position) {
        // Positions past the last day also count as blanks, though getCount never offers them.
        if (position < leadingBlanks || position >= leadingBlanks + daysInMonth) {
            return 0;
        }
        return position - leadingBlanks + 1;
    }
}
