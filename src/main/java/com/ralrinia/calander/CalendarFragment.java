/*
 * Shows one month at a time in a grid and lets the user page between months or pick a day.
 * onAttach keeps the context, onCreateView finds the views and starts on the month of
 * CalendarAdapter.dateNew, and each month change builds a new CalendarAdapter. A pick stores the
 * day in dateNew, sets two boolean preferences and pops the back stack; whether the calendar-mode
 * preference is set decides if that day is marked the next time the grid is built.
 */
package com.ralrinia.calander;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrinia.R;
import com.ralrinia.constants.AppConstants;
import com.ralrinia.utils.CommonUtils;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Month calendar opened from the calendar icon of the home screen. Picking a day makes it the
 * start of the weeks the screens show (CalendarAdapter.dateNew), switches calendar mode on and
 * goes back to the screen the calendar was opened from, which then reloads from that day.
 */
public class CalendarFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private View view;

    private Context mContext;

    private TextView tv_header, tvMonth, tvPrevious, tvNext;

    private GridView gvDays;

    private LinearLayout llWeekdays;

    /** Any day of the month shown. */
    private Calendar month;

    /** Set once a day is picked, so a second tap cannot pop the screen below as well. */
    private boolean dayPicked;

    public CalendarFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_calendar, container, false);
        findIds();

        // The month of the day chosen last (today until one is picked) is shown first.
        if (month == null) {
            // Only on the first view of this fragment object: a view rebuilt later keeps the month
            // last browsed.
            month = Calendar.getInstance();
            try {
                // If the stored day cannot be parsed, month stays at now, so today's month is
                // shown.
                month.setTime(new SimpleDateFormat("yyyyMMdd", Locale.US).parse(CalendarAdapter.dateNew));
            } catch (ParseException | NullPointerException e) {
                e.printStackTrace();
            }
        }
        addWeekdayNames();
        showMonth();
        return view;
    }

    private void findIds() {
        // The header belongs to the activity's layout, not this fragment's, so it is looked up
        // through getActivity().
        tv_header = (TextView) getActivity().findViewById(R.id.tv_header);
        tv_header.setText("Calendar");

        tvMonth = (TextView) view.findViewById(R.id.tv_calendar_month);
        tvPrevious = (TextView) view.findViewById(R.id.tv_calendar_previous);
        tvNext = (TextView) view.findViewById(R.id.tv_calendar_next);
        llWeekdays = (LinearLayout) view.findViewById(R.id.ll_calendar_weekdays);
        gvDays = (GridView) view.findViewById(R.id.gv_calendar_days);

        tvPrevious.setOnClickListener(this);
        tvNext.setOnClickListener(this);
        gvDays.setOnItemClickListener(this);
    }

    /** Short weekday names from Monday to Sunday, in the columns of the day grid. */
    private void addWeekdayNames() {
        llWeekdays.removeAllViews();
        // The array is indexed by Calendar's weekday constants with index 0 unused, so
        // names[Calendar.MONDAY] is Monday's short name in the default locale.
        String[] names = new DateFormatSymbols().getShortWeekdays();
        int[] days = {Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY,
                Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};
        for (int day : days) {
            TextView tvName = new TextView(mContext);
            tvName.setText(names[day]);
            tvName.setGravity(Gravity.CENTER);
            // Width 0 with weight 1 gives seven equal columns.
            llWeekdays.addView(tvName, new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
    }

    private void showMonth() {
        tvMonth.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(month.getTime()));
        // Outside calendar mode no day gets the chosen background.
        String selected = CommonUtils.getPreferencesBoolean(mContext, AppConstants.PREF_IS_CALENDER)
                ? CalendarAdapter.dateNew : null;
        gvDays.setAdapter(new CalendarAdapter(mContext, month, selected));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_calendar_previous) {
            // Calendar.add carries into the year and clamps the day: 31 March 2018 minus one month
            // is 28 February 2018.
            month.add(Calendar.MONTH, -1);
            showMonth();
        } else if (v.getId() == R.id.tv_calendar_next) {
            month.add(Calendar.MONTH, 1);
            showMonth();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Blank cells give null and are ignored here as well as being disabled in the adapter.
        String date = ((CalendarAdapter) parent.getAdapter()).getItem(position);
        if (date == null || dayPicked) {
            return;
        }
        dayPicked = true;
        CalendarAdapter.dateNew = date;
        // These flags stay set after this screen is gone; the first one makes the next calendar
        // mark this day.
        CommonUtils.savePreferencesBoolean(mContext, AppConstants.PREF_IS_CALENDER, true);
        CommonUtils.savePreferencesBoolean(mContext, AppConstants.IS_FROM_CALENDER, true);
        // Back to the screen this calendar replaced; it rebuilds its view in calendar mode.
        getActivity().getSupportFragmentManager().popBackStack();
    }
}
