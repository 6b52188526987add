/*
 * Tests the roster settings screen opened from the week view's calendar icon. Its four spinners
 * choose the doctor, service, timeframe and location, which are either saved as the default or
 * used for one search. openSettings builds RostersActivity from the intent home started and stops
 * the home controller. choose picks each spinner item by its text, taps a button and restarts home
 * so it loads a new week. The request path StaffPortal recorded last shows which arguments the
 * choices became.
 */
package com.ralrinia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.Adapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.koushikdutta.async.http.SimpleMiddleware;
import com.koushikdutta.ion.Ion;
import com.ralrinia.activity.HomeActivity;
import com.ralrinia.activity.RostersActivity;
import com.ralrinia.models.AppTodayModel;
import com.ralrinia.sticky.StickyListHeadersListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import standin.StaffPortal;

public class RostersTest extends AppTest {

    /**
     * The order matches the choices passed to choose: doctor, service, timeframe, location.
     */
    private static final int[] SPINNERS = {R.id.sp_doctor, R.id.sp_services, R.id.sp_timeframe, R.id.sp_location};

    /**
     * Copies every adapter item, so a choice can be found by its text with indexOf.
     */
    private static Object[] items(Spinner spinner) {
        Adapter adapter = spinner.getAdapter();
        Object[] items = new Object[adapter.getCount()];
        for (int i = 0; i < items.length; i++) {
            items[i] = adapter.getItem(i);
        }
        return items;
    }

    /** Taps the calendar icon of the week view and waits for the settings screen's lists. */
    private static RostersActivity openSettings(ActivityController<HomeActivity> home) {
        home.get().findViewById(R.id.iv_calander).performClick();
        ActivityController<RostersActivity> settings = Robolectric.buildActivity(RostersActivity.class,
                shadowOf(home.get()).getNextStartedActivity());
        // Home is paused and stopped before settings start, so choose's restart and resume take
        // home through the path it follows on returning.
        home.pause().stop();
        RostersActivity screen = settings.setup().get();
        // Both lists fill from portal answers, so the screen is usable only once both adapters
        // exist.
        waitUntil("the lists", () -> ((Spinner) screen.findViewById(R.id.sp_doctor)).getAdapter() != null
                && ((Spinner) screen.findViewById(R.id.sp_location)).getAdapter() != null);
        return screen;
    }

    /** Picks the four choices by their text, taps the button and goes back to the week view. */
    private static StickyListHeadersListView choose(ActivityController<HomeActivity> home, RostersActivity screen,
                                                    int button, String... choices) {
        for (int i = 0; i < SPINNERS.length; i++) {
            Spinner spinner = screen.findViewById(SPINNERS[i]);
            // A choice not found gives -1, so the texts passed in must match the items exactly.
            spinner.setSelection(Arrays.asList(items(spinner)).indexOf(choices[i]));
        }
        screen.findViewById(button).performClick();
        // Both buttons must finish the settings screen.
        assertTrue(screen.isFinishing());
        StickyListHeadersListView list = home.get().findViewById(R.id.lv_week);
        // Home's adapter before the restart is kept, so the wait ends only once a new week is
        // bound.
        Object before = list.getAdapter();
        home.restart().resume();
        waitUntil("the week", () -> list.getAdapter() != before);
        return list;
    }

    private static String lastWeekRequest() {
        List<String> asked = StaffPortal.REQUESTS;
        return asked.get(asked.size() - 1);
    }

    @Test
    public void savedAndSearchSettingsChooseWhatTheWeekShows() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR, Manifest.permission.GET_ACCOUNTS);
        ActivityController<HomeActivity> home = phone("jdoe", "secret1");

        RostersActivity screen = openSettings(home);
        assertEquals("All Staff", items(screen.findViewById(R.id.sp_doctor))[0]);
        assertEquals("All Locations", items(screen.findViewById(R.id.sp_location))[0]);
        assertArrayEquals(screen.getResources().getStringArray(R.array.services), items(screen.findViewById(R.id.sp_services)));
        StickyListHeadersListView list = choose(home, screen, R.id.tv_Save_as_default, "Dr Mark Lee", "Cardiology", "2 Weeks", "Ward 7");
        // The saved choices become the request arguments: the 2 Weeks timeframe as a date range,
        // then the doctor's, service's and location's values.
        assertEquals("/portalapp/views/app_myweek?args[0]=Monday-1week--Monday+2week&args[1]=4712&args[2]=203681&args[3]=302",
                lastWeekRequest());
        assertTrue(list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            AppTodayModel row = (AppTodayModel) list.getAdapter().getItem(i);
            // Every row is the chosen doctor at the chosen location.
            assertEquals("Mark Lee Ward 7", row.full_name + " " + row.location);
        }
        // HomeActivity.tv_week is static, so it is read without the activity.
        assertEquals("Cardiology for next 2 Weeks", HomeActivity.tv_week.getText().toString());

        screen = openSettings(home);
        for (int i = 0; i < SPINNERS.length; i++) {
            // The saved default comes back preselected in all four spinners.
            assertEquals(new String[]{"Dr Mark Lee", "Cardiology", "2 Weeks", "Ward 7"}[i],
                    ((Spinner) screen.findViewById(SPINNERS[i])).getSelectedItem());
        }
        // Dr Tran has no cardiology work: the search finds nothing, and there is nothing to sync
        list = choose(home, screen, R.id.tv_use_for_search_only, "Dr Emily Tran", "Cardiology", "Today", "All Locations");
        // Today gives a one-day range, and the header names the doctor who was searched.
        assertEquals("/portalapp/views/app_myweek?args[0]=today--tomorrow&args[1]=4721&args[2]=203681&args[3]=all",
                lastWeekRequest());
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("Dr Emily Tran", ((TextView) home.get().findViewById(R.id.tv_header)).getText().toString());
        home.get().findViewById(R.id.iv_edit).performClick();
        // With an empty week, the edit icon finds nothing to sync.
        assertEquals("No data for syncing.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchWithoutTheListsClosesTheSettings() {
        // With no active network the lists are never filled, yet the search button must still
        // finish the screen.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        RostersActivity screen = Robolectric.setupActivity(RostersActivity.class);
        screen.findViewById(R.id.tv_use_for_search_only).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void defaultWithoutTheLocationsAsksForASelection() throws Exception {
        HomeActivity home = home("jdoe", "secret1");
        // The middleware for app_locations is removed in finally because Ion's default client is
        // shared by later tests.
        SimpleMiddleware noLocations = failing(home, "app_locations");
        try {
            home.findViewById(R.id.iv_calander).performClick();
            RostersActivity screen = Robolectric.buildActivity(RostersActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
            // The doctor list still loads while the location list fails with a server-error toast.
            waitUntil("the doctors and the failed locations", () -> ((Spinner) screen.findViewById(R.id.sp_doctor)).getAdapter() != null
                    && "Server error, please try again.".equals(ShadowToast.getTextOfLatestToast()));
            screen.findViewById(R.id.tv_Save_as_default).performClick();
            // Saving without a location shows an alert asking for a selection.
            assertEquals("Please make selection", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        } finally {
            Ion.getDefault(home).getHttpClient().getMiddleware().remove(noLocations);
        }
    }
}
