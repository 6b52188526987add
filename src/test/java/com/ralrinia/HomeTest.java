/*
 * Drives the home screen after a login. Each footer tab must open its section with rows the portal
 * sent for that view, each drawer row must open its screen, and back must step through the
 * screens. shown reads the fragment in the content frame, waitForPortal waits out the progress
 * dialogs of portal calls, and portalRows fetches the portal's own answer to compare the rows
 * against.
 */
package com.ralrinia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Looper;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.Adapter;
import android.widget.TextView;

import com.ralrinia.activity.HomeActivity;
import com.ralrinia.calander.CalendarFragment;
import com.ralrinia.fragments.CardiologySuiteFragment;
import com.ralrinia.fragments.ClinicalCasesFragment;
import com.ralrinia.fragments.DoctorsFragment;
import com.ralrinia.fragments.EducationalProgramStickyFragment;
import com.ralrinia.fragments.HaweraFragment;
import com.ralrinia.fragments.HospitalGrandsRoundFragment;
import com.ralrinia.fragments.HouseSurgeonFragment;
import com.ralrinia.fragments.JournalClubFragment;
import com.ralrinia.fragments.MedicalOPDFragment;
import com.ralrinia.fragments.MedicalTeamsFragment;
import com.ralrinia.fragments.MyProfileFragment;
import com.ralrinia.fragments.MyViewFragment;
import com.ralrinia.fragments.OnCallsFragment;
import com.ralrinia.fragments.RadiologyFragment;
import com.ralrinia.fragments.RegistrarsFragment;
import com.ralrinia.fragments.RenalOPDFragment;
import com.ralrinia.fragments.ScheduledOPDFragment;
import com.ralrinia.fragments.StaffListExpandablePullToRefreshFragment;
import com.ralrinia.fragments.TeamsFragment;
import com.ralrinia.models.AppTodayModel;
import com.ralrinia.utils.StaffService;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.Set;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** The home screen's footer tabs, drawers and back key. */
public class HomeTest extends AppTest {

    private static Fragment shown(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Waits until every portal call's progress dialog is gone. */
    private static void waitForPortal() {
        // Idling first lets posted work show its dialogs before the check, so the wait cannot pass
        // before a call has started.
        shadowOf(Looper.getMainLooper()).idle();
        waitUntil("the portal", () -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    /** Date and name of each row the stand-in answers to a view request. */
    private static Set<String> portalRows(String request) throws Exception {
        // Rows are keyed by date and full name; the test only requires each shown row to be among
        // them.
        Set<String> rows = new HashSet<String>();
        JSONArray portal = portal("/portalapp/views/" + request);
        for (int i = 0; i < portal.length(); i++) {
            rows.add(portal.getJSONObject(i).getString("date") + " " + portal.getJSONObject(i).getString("full_name"));
        }
        return rows;
    }

    @Test
    public void footerTabsOpenTheirSectionsWithThisWeeksRows() throws Exception {
        HomeActivity home = home("jdoe", "secret1");
        int[] tabs = {R.id.ll_week, R.id.ll_education, R.id.ll_clinics, R.id.ll_oncalls, R.id.ll_teams};
        Class<?>[] sections = {MyViewFragment.class, EducationalProgramStickyFragment.class, ScheduledOPDFragment.class,
                OnCallsFragment.class, MedicalTeamsFragment.class};
        // Parallel arrays: tab i opens sections[i], and its rows come from views[i]. The My Week
        // view carries its query arguments.
        String[] views = {"app_myweek?args[0]=Monday-1week--Monday+0week&args[1]=4711", "app_education", "app_clinics",
                "app_oncalls", "app_teams"};
        // Going backwards makes the first click leave My Week, which the home screen opens on, and
        // ends by coming back to it.
        for (int i = tabs.length - 1; i >= 0; i--) {
            home.findViewById(tabs[i]).performClick();
            waitForPortal();

            assertTrue(sections[i].isInstance(shown(home)));
            for (int j = 0; j < tabs.length; j++) {
                // The chosen tab's background is blue and all the others are grey; a background
                // that is not a ColorDrawable fails the cast.
                int colour = home.getResources().getColor(i == j ? R.color.blue : R.color.grey);
                assertEquals(colour, ((ColorDrawable) home.findViewById(tabs[j]).getBackground()).getColor());
            }
            // My Week shows its rows in lv_week, the other sections in lv_home.
            Adapter rows = ((StickyListHeadersListView) home.findViewById(i == 0 ? R.id.lv_week : R.id.lv_home)).getAdapter();
            assertTrue(rows.getCount() > 0);
            Set<String> expected = portalRows(views[i]);
            for (int k = 0; k < rows.getCount(); k++) {
                AppTodayModel row = (AppTodayModel) rows.getItem(k);
                // Each row shown must be one the portal sent for that view; the test does not
                // require all of them to be shown.
                assertTrue(expected.contains(row.date + " " + row.full_name));
            }
        }
    }

    /** Opens the drawer, checks it shows all the rows of its section, and taps one of them. */
    private static void tapDrawerRow(HomeActivity home, int[] drawer, int row) {
        home.findViewById(R.id.iv_menu).performClick();
        // HomeActivity.menu is the static drawer that these assertions read.
        assertTrue(HomeActivity.menu.isMenuShowing());
        for (int id : drawer) {
            assertTrue(home.findViewById(id).isShown());
        }
        home.findViewById(row).performClick();
        waitForPortal();
        // Tapping a row must also close the drawer.
        assertFalse(HomeActivity.menu.isMenuShowing());
    }

    @Test
    public void everyDrawerRowOpensItsScreenFromEachScreenOfItsSection() throws Exception {
        HomeActivity home = home("jdoe", "secret1");
        // Each drawer lists its section's rows in order, and screens[d][r] is what row r opens.
        // The last drawer has three rows but only two screens, so the loop never taps logout.
        int[][] drawers = {
                {R.id.ll_education_drw, R.id.ll_journal, R.id.ll_surgeon, R.id.ll_clinical_cases, R.id.ll_registrars, R.id.ll_grand},
                {R.id.ll_clinics_drw, R.id.ll_medical, R.id.ll_cardio, R.id.ll_hawera, R.id.ll_radio, R.id.ll_renal},
                {R.id.ll_oncall_drw, R.id.ll_cunsultant_oncalls, R.id.ll_registrar_oncalls},
                {R.id.ll_week_team, R.id.ll_doctor, R.id.ll_team},
                {R.id.ll_upcoming_drw, R.id.ll_myprofile_drw, R.id.ll_logout_drw}};
        Class<?>[][] screens = {
                {EducationalProgramStickyFragment.class, JournalClubFragment.class, HouseSurgeonFragment.class,
                        ClinicalCasesFragment.class, RegistrarsFragment.class, HospitalGrandsRoundFragment.class},
                {ScheduledOPDFragment.class, MedicalOPDFragment.class, CardiologySuiteFragment.class, HaweraFragment.class,
                        RadiologyFragment.class, RenalOPDFragment.class},
                {OnCallsFragment.class, OnCallsFragment.class, OnCallsFragment.class},
                {MedicalTeamsFragment.class, DoctorsFragment.class, TeamsFragment.class},
                {StaffListExpandablePullToRefreshFragment.class, MyProfileFragment.class}};
        // The three on-call rows open the same fragment and differ only in this header.
        String[] onCallHeaders = {"All OnCalls", "Consultants OnCalls", "Registrars OnCall"};
        // tabs[d] opens the section whose drawer is drawers[d]; the last one is My Week's.
        int[] tabs = {R.id.ll_education, R.id.ll_clinics, R.id.ll_oncalls, R.id.ll_teams, R.id.ll_week};
        for (int d = 0; d < drawers.length; d++) {
            home.findViewById(tabs[d]).performClick();
            waitForPortal();
            for (int r = 0; r < screens[d].length; r++) {
                tapDrawerRow(home, drawers[d], drawers[d][r]);
                assertTrue(screens[d][r].isInstance(shown(home)));
                if (d == 2) {
                    assertEquals(onCallHeaders[r], ((TextView) home.findViewById(R.id.tv_header)).getText().toString());
                }
            }
        }
        // Info Cards also refreshes the staff list in the background.
        assertEquals(StaffService.class.getName(), shadowOf(home).getNextStartedService().getComponent().getClassName());

        // My Profile keeps the drawer it was opened from; its logout row asks first.
        tapDrawerRow(home, drawers[4], R.id.ll_logout_drw);
        // Logout is tapped from My Profile, the screen the loop ended on, and the confirmation is
        // answered No.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_no).performClick();

        // The menu icon closes the drawer again, and does nothing over a screen it does not list.
        home.findViewById(R.id.iv_menu).performClick();
        // The first tap opened the drawer, and this second one closes it.
        home.findViewById(R.id.iv_menu).performClick();
        assertFalse(HomeActivity.menu.isMenuShowing());
        home.findViewById(R.id.ll_education).performClick();
        waitForPortal();
        // The calendar screen is in none of the drawer lists, so the menu icon must leave the
        // drawer closed over it.
        home.findViewById(R.id.iv_calander).performClick();
        waitForPortal();
        assertTrue(shown(home) instanceof CalendarFragment);
        home.findViewById(R.id.iv_menu).performClick();
        assertFalse(HomeActivity.menu.isMenuShowing());
    }

    private static void pressBack(HomeActivity home) {
        // A down followed by an up makes one full key press.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        waitForPortal();
    }

    @Test
    public void backGoesBackOneScreenClosingAnOpenDrawerAndLeavesFromTheLastOne() throws Exception {
        HomeActivity home = home("jdoe", "secret1");
        home.findViewById(R.id.ll_education).performClick();
        waitForPortal();
        home.findViewById(R.id.ll_clinics).performClick();
        waitForPortal();

        // From Clinics, which was opened after Education, back returns to Education.
        pressBack(home);
        assertTrue(shown(home) instanceof EducationalProgramStickyFragment);

        home.findViewById(R.id.iv_menu).performClick();
        // With the drawer open, one press both closes it and goes back from Education to My Week.
        pressBack(home);
        assertFalse(HomeActivity.menu.isMenuShowing());
        assertTrue(shown(home) instanceof MyViewFragment);
        assertFalse(home.isFinishing());

        // Back on My Week, the first screen, finishes the activity.
        pressBack(home);
        assertTrue(home.isFinishing());
    }
}
