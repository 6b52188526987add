/*
 * Checks that a day picked in the calendar, opened from Teams, sets the weeks the screens show.
 * Teams then shows the seven days from the picked day, asks the portal for that span, and swipes
 * move it by a week. My Week afterwards shows two weeks starting from the week before. rowsIn and
 * showsDays do the waiting and checking.
 */
package com.ralrinia;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.ralrinia.activity.HomeActivity;
import com.ralrinia.calander.CalendarAdapter;
import com.ralrinia.models.AppTodayModel;
import com.ralrinia.sticky.StickyListHeadersListView;

import org.junit.Test;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.Locale;

import standin.StaffPortal;

public class CalendarTest extends AppTest {

    /** Rows of the list, if it shows some and all fall in [from, from + days). */
    private static ListAdapter rowsIn(HomeActivity home, int listId, LocalDate from, int days) {
        StickyListHeadersListView list = home.findViewById(listId);
        ListAdapter rows = list == null ? null : list.getAdapter();
        for (int i = 0; rows != null && i < rows.getCount(); i++) {
            LocalDate day = day(((AppTodayModel) rows.getItem(i)).date);
            // The range is half-open: from 10 March 2018 with 7 days accepts 10 to 16 March and
            // rejects 17 March.
            if (day.isBefore(from) || !day.isBefore(from.plusDays(days))) {
                return null;
            }
        }
        // Null keeps waitUntil polling, which also happens for an empty list or one not yet
        // inflated.
        return rows == null || rows.isEmpty() ? null : rows;
    }

    /** Waits for the list to show rows of [from, from + days) and checks the week in the bar. */
    private static void showsDays(HomeActivity home, int listId, LocalDate from, int days) {
        waitUntil("rows from " + from, () -> rowsIn(home, listId, from, days) != null);
        AppTodayModel first = (AppTodayModel) rowsIn(home, listId, from, days).getItem(0);
        // E.g. a first row on Saturday 10 March 2018 gives Monday 5 March 2018 for the bar.
        LocalDate monday = day(first.date).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        assertEquals("<  Week of " + monday.format(DateTimeFormatter.ofPattern("d MMMM yyyy", Locale.ENGLISH)) + "  >",
                HomeActivity.tv_week.getText().toString());
    }

    @Test
    public void pickedDayStartsTheWeeksOfTheScreenItCameFromAndOfTheWeekView() throws Exception {
        HomeActivity home = home("jdoe", "secret1");
        home.findViewById(R.id.ll_teams).performClick();
        waitUntil("the teams", () -> home.findViewById(R.id.lv_home) != null
                && ((StickyListHeadersListView) home.findViewById(R.id.lv_home)).getAdapter() != null);

        home.findViewById(R.id.iv_calander).performClick();
        waitUntil("the calendar", () -> home.findViewById(R.id.gv_calendar_days) != null);
        GridView days = home.findViewById(R.id.gv_calendar_days);
        int tenth = 0;
        // Scans the grid's items until one's text ends with 10; the loop has no bound of its own,
        // so it relies on such an item existing.
        while (!String.valueOf(days.getAdapter().getItem(tenth)).endsWith("10")) {
            tenth++;
        }
        days.performItemClick(days.getChildAt(tenth), tenth, tenth);
        // CalendarAdapter.dateNew holds the picked day as yyyyMMdd.
        LocalDate picked = LocalDate.parse(CalendarAdapter.dateNew, DateTimeFormatter.BASIC_ISO_DATE);
        assertEquals(10, picked.getDayOfMonth());

        showsDays(home, R.id.lv_home, picked, 7);
        // The request must be the portal's latest one and name the span exactly, from dateNew plus
        // zero weeks to dateNew plus one week.
        String asked = "/portalapp/views/app_teams?args[0]=" + CalendarAdapter.dateNew + "+0week--" + CalendarAdapter.dateNew + "+1week";
        assertEquals(asked, StaffPortal.REQUESTS.get(StaffPortal.REQUESTS.size() - 1));
        View swipes = home.findViewById(R.id.llSwipeLayout);
        swipe(swipes, true);
        showsDays(home, R.id.lv_home, picked.plusWeeks(1), 7);
        swipe(swipes, false);
        showsDays(home, R.id.lv_home, picked, 7);

        // The week view is in calendar mode too: the week before and the week from the picked day
        home.findViewById(R.id.ll_week).performClick();
        showsDays(home, R.id.lv_week, picked.minusWeeks(1), 14);
    }
}
