package com.ralrinia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.ralrinia.activity.HomeActivity;
import com.ralrinia.activity.StaffCardActivity;
import com.ralrinia.activity.StaffMemberActivity;
import com.ralrinia.models.AppTodayModel;
import com.ralrinia.utils.StaffService;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.StaffPortal;

public class StaffTest extends AppTest {

    private static AppTodayModel person(String name) {
        for (AppTodayModel model : RalriNiaApplication.getInstance().arrayList) if (model.name.equals(name)) return model;
        throw new AssertionError(name);
    }

    /** Opens Info Cards from the drawer: the list of its groups. */
    private static ExpandableListView infoCards(HomeActivity home) {
        home.findViewById(R.id.iv_menu).performClick();
        home.findViewById(R.id.ll_upcoming_drw).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return home.findViewById(R.id.lv_home);
    }

    @Test
    public void infoCardsGroupTheStaffOpenAPersonAndReloadOnPull() throws Exception {
        HomeActivity home = home("jdoe", "secret1");
        ExpandableListView list = infoCards(home);
        assertEquals("Info Cards", text(home, R.id.tv_header));

        JSONArray staff = portal("/portalapp/views/medical_staff");
        List<String> types = new ArrayList<>();
        for (int i = 0; i < staff.length(); i++) {
            if (!types.contains(staff.getJSONObject(i).getString("position type"))) types.add(staff.getJSONObject(i).getString("position type"));
        }
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals(types.size(), adapter.getGroupCount());
        int people = 0;
        for (int g = 0; g < types.size(); g++) {
            assertEquals(types.get(g), text(adapter.getGroupView(g, false, null, list), R.id.lblListHeader));
            for (int c = 0; c < adapter.getChildrenCount(g); c++, people++) {
                assertEquals(types.get(g), ((AppTodayModel) adapter.getChild(g, c)).position_type);
            }
        }
        assertEquals(staff.length(), people);

        int registrars = types.indexOf("Registrar");
        View jane = adapter.getChildView(registrars, 0, false, null, list);
        assertEquals("Dr Jane Doe", text(jane, R.id.tvName));
        jane.findViewById(R.id.ivProfilePic).performClick();
        Activity member = Robolectric.buildActivity(StaffMemberActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("Jane Doe", text(member, R.id.tv_header));
        assertEquals("jdoe@hospital.example", text(member, R.id.et_email));
        assertEquals("021 555 0111", text(member, R.id.et_phone));
        assertEquals("Registrar", text(member, R.id.etPositionType));
        assertEquals("Blue Team", text(member, R.id.etTeam));
        assertEquals("General Medicine", text(member, R.id.etSpeciality));
        assertEquals("Advanced trainee, General Medicine", text(member, R.id.et_address));

        Activity nobody = Robolectric.buildActivity(StaffMemberActivity.class,
                new Intent(home, StaffMemberActivity.class).putExtra("name", "Nobody Here")).setup().get();
        for (int id : new int[]{R.id.et_email, R.id.et_phone, R.id.etPositionType, R.id.etTeam, R.id.etSpeciality, R.id.et_address}) {
            assertEquals("", text(nobody, id));
        }

        // Pull the list down: the staff are fetched again and grouped as before.
        Object cached = RalriNiaApplication.getInstance().arrayList;
        int before = StaffPortal.REQUESTS.size();
        pull(home);
        waitUntil("the reload", () -> RalriNiaApplication.getInstance().arrayList != cached);
        assertTrue(requestsSince(before).contains("/portalapp/views/medical_staff"));
        assertEquals(types.size(), list.getExpandableListAdapter().getGroupCount());
    }

    /** Pulls the Info Cards list down as a finger would, until the spinner turns. */
    private static SwipeRefreshLayout pull(HomeActivity home) throws Exception {
        SwipeRefreshLayout pull = home.findViewById(R.id.swipeLayout);
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 20; y <= 800; y += 20) pull.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, 100, 800, 0));
        assertTrue(pull.isRefreshing());
        // Robolectric ends the spinner's animation without View.onAnimationEnd(), which the pull waits for.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(pull.getChildAt(pull.getChildAt(0) == home.findViewById(R.id.lv_home) ? 1 : 0));
        return pull;
    }

    @Test
    public void infoCardsPullDropsGroupsNoLongerListedAndStopsTurningOffline() throws Exception {
        HomeActivity home = home("jdoe", "secret1");
        AppTodayModel locum = new AppTodayModel(); // in the list cached at login, gone from the portal since
        locum.position_type = "Locum";
        RalriNiaApplication.getInstance().arrayList.add(locum);
        ExpandableListView list = infoCards(home);
        int groups = list.getExpandableListAdapter().getGroupCount();

        Object cached = RalriNiaApplication.getInstance().arrayList;
        pull(home);
        waitUntil("the reload", () -> RalriNiaApplication.getInstance().arrayList != cached);
        assertEquals(groups - 1, list.getExpandableListAdapter().getGroupCount());

        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(pull(home).isRefreshing());
    }

    @Test
    public void aReusedInfoCardShowsOnlyItsOwnPersonsDetailsAndPhoto() throws Exception {
        HomeActivity home = home("jdoe", "secret1");
        ExpandableListView list = infoCards(home);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> types = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) types.add(((AppTodayModel) adapter.getChild(g, 0)).position_type);
        int registrars = types.indexOf("Registrar"), medicine = types.indexOf("Department");
        ((AppTodayModel) adapter.getChild(registrars, 0)).staff_picture = RecycledRow.photo();
        // The department has neither position nor team, nor a picture.
        assertEquals(R.drawable.pro2, RecycledRow.pictureAfterPhoto(v -> adapter.getChildView(registrars, 0, false, v, list),
                v -> adapter.getChildView(medicine, 0, false, v, list), R.id.ivProfilePic));
        View row = adapter.getChildView(medicine, 0, false, adapter.getChildView(registrars, 0, false, null, list), list);
        for (int id : new int[]{R.id.tvPosition, R.id.tvDate, R.id.tvInfo, R.id.tvTeam}) assertEquals("", text(row, id));
    }

    @Test
    public void staffCardShowsThePersonGiven() throws Exception {
        home("jdoe", "secret1");
        Intent card = new Intent().putExtra("Detail", person("Jane"));
        Activity screen = Robolectric.buildActivity(StaffCardActivity.class, card).setup().get();
        assertEquals("Dr Jane Doe", text(screen, R.id.tvName));
        assertEquals("Registrar", text(screen, R.id.tvPosition));
        assertEquals("6 February 2017", text(screen, R.id.tvDate));
        assertEquals("General Medicine", text(screen, R.id.tvSpeciality));
        assertEquals("Blue Team", text(screen, R.id.tvTeam));
        assertEquals("Advanced trainee, General Medicine", text(screen, R.id.tvGeneralInfo));
    }

    @Test
    public void staffServiceStoresEachPersonOnce() throws Exception {
        home("jdoe", "secret1");
        Activity login = launch();
        logIn(login, "jdoe", "secret1");
        Intent start = shadowOf(login).getNextStartedService();
        assertEquals(StaffService.class.getName(), start.getComponent().getClassName());

        JSONArray staff = portal("/portalapp/views/medical_staff");
        Set<String> people = new HashSet<>();
        for (int i = 0; i < staff.length(); i++) {
            people.add(staff.getJSONObject(i).getString("name") + " " + staff.getJSONObject(i).optString("surname"));
        }
        // Ion answers a service only while the system lists it as running.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = start.getComponent();
        shadowOf((ActivityManager) login.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        DBHelper db = new DBHelper(login);
        for (int run = 0; run < 2; run++) {
            int before = StaffPortal.REQUESTS.size();
            Robolectric.buildService(StaffService.class, start).create();
            waitUntil("the staff", () -> StaffPortal.REQUESTS.size() > before
                    && DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "userLists") == people.size());
        }
        settle();
        assertEquals(people.size(), DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "userLists"));
        assertEquals("Blue Team", db.getUser("Jane Doe").team);
        assertEquals("021 555 0111", db.getUser("Jane Doe").mobile_number);
    }
}
