/*
 * Checks the week screen HomeActivity shows after login. Rows are grouped under sticky day
 * headers, and each row shows its activity, its colour and either an active image or a cancelled
 * label. Left and right swipes move the screen a week at a time, and each week is recognised by
 * its Monday, found from the rows themselves. A second test logs in again and expects the week
 * loaded the first time to come back without a new app_myweek request.
 */
package com.ralrinia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrinia.activity.HomeActivity;
import com.ralrinia.models.AppTodayModel;
import com.ralrinia.sticky.StickyListHeadersListView;

import org.junit.Test;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import standin.StaffPortal;

public class MyWeekTest extends AppTest {

    private static StickyListHeadersListView week(HomeActivity home) {
        StickyListHeadersListView list = home.findViewById(R.id.lv_week);
        // The test takes a non-null adapter as the sign that the week has arrived.
        waitUntil("the week", () -> list.getAdapter() != null);
        return list;
    }

    /** The Monday of the week the list shows, checking that every row is in that week. */
    private static LocalDate monday(StickyListHeadersListView list) {
        StickyListHeadersAdapter rows = list.getAdapter();
        // The Monday is found by moving the first row's day back to the previous or same Monday; a
        // first row on a Wednesday gives the Monday two days earlier. Every row must then fall
        // from that Monday up to, but not including, the next one.
        LocalDate monday = day(((AppTodayModel) rows.getItem(0)).date).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        for (int i = 0; i < rows.getCount(); i++) {
            LocalDate day = day(((AppTodayModel) rows.getItem(i)).date);
            assertTrue(day + " in the week of " + monday, !day.isBefore(monday) && day.isBefore(monday.plusDays(7)));
        }
        return monday;
    }

    private static LocalDate swipeTo(StickyListHeadersListView list, boolean toLeft) {
        // The adapter shown before the swipe is kept because a new week comes with a new adapter
        // object; the wait compares identity to tell that the list has changed.
        Object shown = list.getAdapter();
        swipe(list, toLeft);
        waitUntil("the other week", () -> list.getAdapter() != shown);
        return monday(list);
    }

    @Test
    public void weekShowsRowsUnderDayHeadersWithColourAndStatusAndSwipesToTheNextAndPreviousWeek() throws Exception {
        HomeActivity home = home("jdoe", "secret1");
        StickyListHeadersListView list = week(home);
        List<String> asked = StaffPortal.REQUESTS;
        // The last two requests must be the activities list and then the week, in that order.
        assertEquals("/portalapp/views/app_activities", asked.get(asked.size() - 2));
        assertEquals("/portalapp/views/app_myweek", asked.get(asked.size() - 1));

        StickyListHeadersAdapter rows = list.getAdapter();
        assertTrue(rows.getCount() > 0);
        for (int i = 0; i < rows.getCount(); i++) {
            AppTodayModel row = (AppTodayModel) rows.getItem(i);
            TextView header = rows.getHeaderView(i, null, list).findViewById(R.id.tv_day);
            assertEquals(Html.fromHtml(row.date).toString(), header.getText().toString());
            // A row shares the previous row's header only when both carry the same date string;
            // the first row never shares.
            boolean sameDay = i > 0 && row.date.equals(((AppTodayModel) rows.getItem(i - 1)).date);
            assertEquals(sameDay, i > 0 && rows.getHeaderId(i) == rows.getHeaderId(i - 1));

            View shown = rows.getView(i, null, list);
            assertEquals(row.activity, ((TextView) shown.findViewById(R.id.tv_activity)).getText().toString());
            // A status of exactly "Active" shows the colour image; any other status shows the
            // cancelled label instead.
            boolean active = row.status.equals("Active");
            assertEquals(active, shown.findViewById(R.id.ivHome).getVisibility() == View.VISIBLE);
            assertEquals(!active, shown.findViewById(R.id.tvCanceled).getVisibility() == View.VISIBLE);
        }
        // Every week starts with Monday's ward round, blue in the portal's activities
        ImageView colour = rows.getView(0, null, list).findViewById(R.id.ivHome);
        assertEquals("Ward Round", ((AppTodayModel) rows.getItem(0)).activity);
        assertEquals(R.drawable.img_blue_fill, shadowOf(colour.getDrawable()).getCreatedFromResId());

        LocalDate thisWeek = monday(list);
        // A left swipe goes a week on and a right swipe a week back. On, back, back and on again
        // must therefore end on the starting Monday.
        assertEquals(thisWeek.plusWeeks(1), swipeTo(list, true));
        assertEquals(thisWeek, swipeTo(list, false));
        assertEquals(thisWeek.minusWeeks(1), swipeTo(list, false));
        assertEquals(thisWeek, swipeTo(list, true));
    }

    private static List<String> shown(StickyListHeadersListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            AppTodayModel row = (AppTodayModel) list.getAdapter().getItem(i);
            // Each row is reduced to one string of its fields, so comparing the lists compares
            // content rather than row objects.
            rows.add(row.date + " " + row.time + " " + row.activity + " " + row.color + " " + row.status + " " + row.location);
        }
        return rows;
    }

    @Test
    public void comingBackWithoutANewLoginShowsTheCachedWeek() throws Exception {
        List<String> loaded = shown(week(home("jdoe", "secret1")));
        // Requests are counted here so that only those sent after the second login are searched
        // for the week view.
        int asked = StaffPortal.REQUESTS.size();

        HomeActivity again = home(logIn(launch(), "jdoe", "secret1"));
        // Settling before the check gives any late week request time to be recorded.
        settle();
        assertEquals(loaded, shown(week(again)));
        assertFalse(requestsSince(asked).toString().contains("app_myweek"));
    }
}
