/*
 * Exercises the roster screens reached from HomeActivity's footer tabs and drawer: all on-calls,
 * consultant and registrar on-calls, medical teams, single teams and single doctors. Each tap or
 * swipe first counts StaffPortal.REQUESTS, then waits with awaitView for the portal view it should
 * load, so the returned request can be checked for its arguments. Week screens must move one week
 * per swipe, and in calendar mode they start from the picked day. Team and doctor screens step
 * through a list; the doctor list lives in the static HomeActivity.names and staff_nid, which
 * these tests share and must leave cleared.
 */
package com.ralrinia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ralrinia.activity.HomeActivity;
import com.ralrinia.fragments.DoctorsFragment;
import com.ralrinia.fragments.HomeFragment;
import com.ralrinia.fragments.MedicalTeamsFragment;
import com.ralrinia.fragments.OnCallsFragment;
import com.ralrinia.fragments.TeamsFragment;
import com.ralrinia.models.AppTodayModel;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.ToIntFunction;

import standin.StaffPortal;

public class OnCallsAndTeamsTest extends AppTest {

    private static List<AppTodayModel> rows(HomeActivity home) {
        List<AppTodayModel> rows = new ArrayList<>();
        // The list is new, but the row objects are the adapter's own, so setting a field on one
        // changes what the adapter binds.
        for (int i = 0; i < list(home).getAdapter().getCount(); i++) rows.add((AppTodayModel) list(home).getAdapter().getItem(i));
        return rows;
    }

    private static View row(HomeActivity home, int position) {
        // The view is built fresh, with no view to reuse and with the wrapped inner list as its
        // parent.
        return list(home).getAdapter().getView(position, null, list(home).getWrappedList());
    }

    /** Swipes over the target and waits for the portal view that the swipe loads. */
    private static String swipe(View target, String view, boolean left) {
        // The count taken before the swipe lets awaitView pick out the request for this view sent
        // after it; its text is returned.
        int before = StaffPortal.REQUESTS.size();
        swipe(target, left);
        return awaitView(view, before);
    }

    /** Swipes over the screen's swipe layout and returns the week then shown. */
    private static LocalDate swipeWeek(HomeActivity home, String view, boolean left) {
        swipe(home.findViewById(R.id.llSwipeLayout), view, left);
        return weekOf();
    }

    /** From the week shown, a left swipe goes one week on, then two right swipes one week back of it. */
    private static void swipesAWeekAtATime(HomeActivity home, String view, LocalDate shown) {
        assertEquals(shown.plusWeeks(1), swipeWeek(home, view, true));
        assertEquals(shown, swipeWeek(home, view, false));
        // The third swipe leaves the screen one week before where it started.
        assertEquals(shown.minusWeeks(1), swipeWeek(home, view, false));
    }

    /** Taps a footer tab, or with {@code drawer} a row of the drawer, and waits for the view it loads. */
    private static String tap(HomeActivity home, int id, boolean drawer, String view) {
        int before = StaffPortal.REQUESTS.size();
        // Drawer rows are reachable only after the menu icon opens the drawer; footer tabs are
        // tapped directly.
        if (drawer) home.findViewById(R.id.iv_menu).performClick();
        home.findViewById(id).performClick();
        return awaitView(view, before);
    }

    @Test
    public void allOnCallsLeaveTeamRowsOutShowTeamIconsAndMoveByWeeks() throws Exception {
        HomeActivity home = home("jdoe", "secret1");
        String request = tap(home, R.id.ll_oncalls, false, "app_oncalls");
        assertEquals("All OnCalls", text(home, R.id.tv_header));

        // portal(request) gives the JSON array the portal returned for that request, so the screen
        // can be checked against its source.
        JSONArray portal = portal(request);
        int teams = 0;
        // Entries of type "Team" are counted; the screen must show every other entry and none of
        // these, and at least one must exist for the check to mean anything.
        for (int i = 0; i < portal.length(); i++) if (portal.getJSONObject(i).getString("type").equals("Team")) teams++;
        assertTrue(teams > 0);
        assertEquals(portal.length() - teams, rows(home).size());
        for (int i = 0; i < rows(home).size(); i++) {
            String team = rows(home).get(i).team;
            TextView tvTeam = row(home, i).findViewById(R.id.tv_team);
            // A team named after one of the six colours uses that colour's icon, so "Red Team"
            // gives red_team_icon. Any other team gets purple_team_icon, and its label shows the
            // shift instead of the team name.
            String icon = team.matches("(Blue|Red|Yellow|Green|Black|Orange) Team") ? team.split(" ")[0].toLowerCase() : "purple";
            assertEquals(icon + "_team_icon", home.getResources().getResourceEntryName(
                    shadowOf(tvTeam.getCompoundDrawables()[1]).getCreatedFromResId()));
            assertEquals(icon.equals("purple") ? rows(home).get(i).shift : team, tvTeam.getText().toString());
        }

        LocalDate shown = weekOf();
        swipesAWeekAtATime(home, "app_oncalls", shown);

        // Calendar mode: the picked day starts the weeks.
        home.findViewById(R.id.iv_calander).performClick();
        // Idling the main looper lets the calendar grid appear before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        GridView days = home.findViewById(R.id.gv_calendar_days);
        // The item ten places from the end of the grid is picked; its text must be a day in
        // BASIC_ISO_DATE form, as the parse below requires.
        int position = days.getAdapter().getCount() - 10;
        String day = (String) days.getAdapter().getItem(position);
        int before = StaffPortal.REQUESTS.size();
        days.performItemClick(null, position, position);
        // The request asks for the span from the picked day to one week after it, written as
        // day+0week--day+1week.
        assertTrue(awaitView("app_oncalls", before).endsWith("?args[0]=" + day + "+0week--" + day + "+1week&"));
        // The week shown starts on the Monday on or before the picked day, and the swipes then
        // move from that Monday.
        LocalDate monday = LocalDate.parse(day, DateTimeFormatter.BASIC_ISO_DATE).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        assertEquals(monday, weekOf());
        swipesAWeekAtATime(home, "app_oncalls", monday);
    }

    /** Gives the first row a photo and binds the second into its view once the photo shows: the picture then shown. */
    private static int pictureAfterPhoto(HomeActivity home) throws Exception {
        rows(home).get(0).staff_pic = RecycledRow.photo();
        // The first function binds row 0, into a given view or a fresh one, and the second binds
        // row 1 into a given view. R.id.iv_propic names the image whose drawable is reported.
        return RecycledRow.pictureAfterPhoto(v -> list(home).getAdapter().getView(0, v, list(home).getWrappedList()),
                v -> list(home).getAdapter().getView(1, v, list(home).getWrappedList()), R.id.iv_propic);
    }

    @Test
    public void aReusedRowDoesNotShowTheEarlierPersonsPhoto() throws Exception {
        HomeActivity home = home("jdoe", "secret1");
        tap(home, R.id.ll_oncalls, false, "app_oncalls");
        // pro1 is expected: when a view that showed row 0's photo is reused for row 1, it must
        // fall back to that picture and not keep the photo. The same holds after switching to the
        // teams screen.
        assertEquals(R.drawable.pro1, pictureAfterPhoto(home));
        tap(home, R.id.ll_teams, false, "app_teams");
        assertEquals(R.drawable.pro1, pictureAfterPhoto(home));
    }

    @Test
    public void consultantsAndRegistrarsOnCallsComeFromTheDrawer() throws Exception {
        HomeActivity home = home("jdoe", "secret1");
        tap(home, R.id.ll_oncalls, false, "app_oncalls");

        // Consultant and registrar on-calls request the same app_oncalls view with a different
        // second argument. Every row then shown must carry the matching name.
        assertTrue(tap(home, R.id.ll_cunsultant_oncalls, true, "app_oncalls").endsWith("&args[1]=94337"));
        assertEquals("Consultants OnCalls", text(home, R.id.tv_header));
        assertTrue(rows(home).size() > 0);
        for (AppTodayModel row : rows(home)) assertEquals("Consultant OnCall", row.name);

        assertTrue(tap(home, R.id.ll_registrar_oncalls, true, "app_oncalls").endsWith("&args[1]=251804"));
        assertEquals("Registrars OnCall", text(home, R.id.tv_header));
        assertTrue(rows(home).size() > 0);
        for (AppTodayModel row : rows(home)) assertEquals("Registrar OnCall", row.name);
    }

    @Test
    public void medicalTeamsShowEachActivityUnderItsDayAndMoveByWeeks() throws Exception {
        HomeActivity home = home("jdoe", "secret1");
        tap(home, R.id.ll_teams, false, "app_teams");
        assertEquals("Medical Teams", text(home, R.id.tv_header));

        List<AppTodayModel> rows = rows(home);
        assertTrue(rows.size() > 1);
        for (int i = 0; i < rows.size(); i++) {
            assertEquals(rows.get(i).activity, text(row(home, i), R.id.tv_title));
            // Team headers are compared with the raw date string, with no HTML conversion as on
            // the week screen.
            assertEquals(rows.get(i).date, text(list(home).getAdapter().getHeaderView(i, null, list(home)), R.id.tv_day));
            if (i > 0) {
                // A row shares the previous header exactly when it has the same date.
                assertEquals(rows.get(i).date.equals(rows.get(i - 1).date),
                        list(home).getAdapter().getHeaderId(i) == list(home).getAdapter().getHeaderId(i - 1));
            }
        }

        LocalDate shown = weekOf();
        swipesAWeekAtATime(home, "app_teams", shown);
    }

    @Test
    public void teamsShowOneTeamAtATimeAndSwipesGoRoundTheEight() throws Exception {
        HomeActivity home = home("jdoe", "secret1");
        tap(home, R.id.ll_teams, false, "app_teams");
        // The drawer's team entry asks app_teamdoctor for the first team, the Black Team, and the
        // bar shows the next team's name with an arrow.
        assertTrue(tap(home, R.id.ll_team, true, "app_teamdoctor").endsWith("?args[0]=all&args[1]=94162"));
        View bar = home.findViewById(R.id.ll_navigation_team);
        assertEquals("Black Team", text(bar, R.id.tv_team));
        assertEquals("Blue Team  >", text(bar, R.id.tv_next_team));
        for (AppTodayModel row : rows(home)) assertEquals("Black Team", row.team);

        // A left swipe moves to the next team and requests that team's id; the team left behind
        // then shows as the previous name.
        assertTrue(swipe(list(home).getWrappedList(), "app_teamdoctor", true).endsWith("&args[1]=94165"));
        assertEquals("Blue Team", text(bar, R.id.tv_team));
        assertEquals("<  Black Team", text(bar, R.id.tv_pre_team));
        for (AppTodayModel row : rows(home)) assertEquals("Blue Team", row.team);

        swipe(list(home).getWrappedList(), "app_teamdoctor", false); // Black Team's rows are in before the next swipe
        // Two right swipes from Blue pass Black and wrap round to the last team, Reliever. At the
        // end of the list no next name is shown, and Annual Leave is the team before it.
        assertTrue(swipe(list(home).getWrappedList(), "app_teamdoctor", false).endsWith("&args[1]=203554"));
        assertEquals("Reliever", text(bar, R.id.tv_team));
        assertEquals("<  Annual Leave", text(bar, R.id.tv_pre_team));
        assertEquals("", text(bar, R.id.tv_next_team));
        assertTrue(rows(home).size() > 0);
        for (AppTodayModel row : rows(home)) assertEquals("Reliever", row.team);
    }

    @Test
    public void doctorsShowOneDoctorAtATimeFromTheStaffList() throws Exception {
        HomeActivity home = home("jdoe", "secret1");
        tap(home, R.id.ll_teams, false, "app_teams");
        tap(home, R.id.ll_doctor, true, "app_doctor");
        View bar = home.findViewById(R.id.ll_navigation_team);
        // The doctor screen starts on the first of HomeActivity.names, and each swipe requests the
        // matching staff_nid entry.
        assertEquals(HomeActivity.names.get(0), text(bar, R.id.tv_team));

        assertTrue(swipe(list(home).getWrappedList(), "app_doctor", true).endsWith("&args[1]=" + HomeActivity.staff_nid.get(1)));
        assertEquals(HomeActivity.names.get(1), text(bar, R.id.tv_team));
        assertTrue(rows(home).size() > 0);
        for (int i = 0; i < rows(home).size(); i++) {
            View row = row(home, i);
            assertEquals(HomeActivity.names.get(1), text(row, R.id.tv_name));
            assertEquals(View.VISIBLE, row.findViewById(R.id.tv_description).getVisibility());
            assertNotEquals("", text(row, R.id.tv_description));
        }
    }

    @Test
    public void doctorsWaitForTheStaffListAndShowAListOfOneAlone() throws Exception {
        HomeActivity home = home("jdoe", "secret1");
        tap(home, R.id.ll_teams, false, "app_teams");
        View bar = home.findViewById(R.id.ll_navigation_team);
        // Clearing the static lists makes the doctor screen fetch the staff again. The swipes are
        // made while that answer is held back, and once it lands the screen must still show the
        // first doctor.
        HomeActivity.names.clear();
        HomeActivity.staff_nid.clear();
        int before = StaffPortal.REQUESTS.size();
        synchronized (StaffPortal.REQUESTS) { // the portal holds the staff list back while the user swipes
            home.findViewById(R.id.iv_menu).performClick();
            home.findViewById(R.id.ll_doctor).performClick();
            swipe(list(home).getWrappedList(), true);
            swipe(list(home).getWrappedList(), false);
        }
        awaitView("app_doctor", before);
        assertEquals(HomeActivity.names.get(0), text(bar, R.id.tv_team));

        // The lists as the rosters screen leaves them when the portal lists no staff.
        HomeActivity.names.clear();
        HomeActivity.staff_nid.clear();
        // With a one-entry list a swipe stays on that entry and requests "all", and there are no
        // previous or next names to show.
        HomeActivity.names.add("All Staff");
        HomeActivity.staff_nid.add("all");
        tap(home, R.id.ll_doctor, true, "app_doctor");
        assertTrue(swipe(list(home).getWrappedList(), "app_doctor", true).endsWith("&args[1]=all"));
        assertEquals("All Staff", text(bar, R.id.tv_team));
        assertEquals("", text(bar, R.id.tv_pre_team));
        assertEquals("", text(bar, R.id.tv_next_team));
        HomeActivity.names.clear(); // the next screen fetches the staff again
        HomeActivity.staff_nid.clear();
    }

    @Test
    public void turningThePhoneWhileMedicalTeamsLoadKeepsTheAppRunning() throws Exception {
        // phone() hands back the controller so the activity can be recreated, as turning the phone
        // does.
        ActivityController<HomeActivity> phone = phone("jdoe", "secret1");
        int before = StaffPortal.REQUESTS.size();
        synchronized (StaffPortal.REQUESTS) { // the portal answers once the phone has turned
            phone.get().findViewById(R.id.ll_teams).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Recreating inside the lock means the first teams request is still unanswered when
            // the old activity goes away.
            phone.recreate();
        }
        // The recreated activity asks for teams again, so two app_teams requests are awaited.
        // settle() then lets both answers land, and the test passes if nothing throws.
        waitUntil("the teams", () -> requestsSince(before).stream()
                .filter(r -> r.contains("app_teams")).count() >= 2);
        settle();
    }

    @Test
    public void aDateWithNoDayAfterItsCommaGivesDayNought() {
        // Each screen's getDateByGivenGate is reached through a method reference, so one loop
        // checks all five the same way.
        List<ToIntFunction<String>> screens = Arrays.asList(new OnCallsFragment()::getDateByGivenGate,
                new MedicalTeamsFragment()::getDateByGivenGate, new TeamsFragment()::getDateByGivenGate,
                new DoctorsFragment()::getDateByGivenGate, new HomeFragment()::getDateByGivenGate);
        for (ToIntFunction<String> day : screens) {
            // The day number is read after the first comma, so a weekday and comma before the day
            // gives that day. A string with no comma gives 0, and a time after a second comma is
            // ignored.
            assertEquals(5, day.applyAsInt("Monday, 5 March 2018"));
            assertEquals(0, day.applyAsInt("5 March 2018"));
            assertEquals(5, day.applyAsInt("Monday, 5 March 2018, 9:00"));
        }
    }
}
