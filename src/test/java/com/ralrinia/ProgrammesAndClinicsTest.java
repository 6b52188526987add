/*
 * Checks the education programme and clinic screens of the home activity, where each shows a week
 * of portal sessions in a sticky-header list with one header per day, and swipes or a calendar
 * pick change the week. newWeek ties the tests together: it runs an action and waits until the
 * list holds a different adapter, which is how each test knows the portal's answer has been bound.
 * Rows are found by the name in tv_name, and assertDays checks every header date against a
 * half-open range. Other tests cover the details screen and its file link, staff cards, date-text
 * parsing in every screen fragment, loads that fail after their screen is left, and reused rows.
 */
package com.ralrinia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.koushikdutta.async.future.Cancellable;
import com.koushikdutta.async.future.SimpleCancellable;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpClientMiddleware;
import com.koushikdutta.async.http.SimpleMiddleware;
import com.koushikdutta.ion.Ion;
import com.ralrinia.activity.HomeActivity;
import com.ralrinia.activity.StaffMemberActivity;
import com.ralrinia.fragments.CardiologySuiteFragment;
import com.ralrinia.fragments.ClinicalCasesFragment;
import com.ralrinia.fragments.EducationFragment;
import com.ralrinia.fragments.EducationalProgramStickyFragment;
import com.ralrinia.fragments.HaweraFragment;
import com.ralrinia.fragments.HospitalGrandsRoundFragment;
import com.ralrinia.fragments.HouseSurgeonFragment;
import com.ralrinia.fragments.JournalClubFragment;
import com.ralrinia.fragments.MedicalOPDFragment;
import com.ralrinia.fragments.RadiologyFragment;
import com.ralrinia.fragments.RegistrarsFragment;
import com.ralrinia.fragments.RenalOPDFragment;
import com.ralrinia.fragments.ScheduledOPDFragment;
import com.ralrinia.models.AppTodayModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.ToIntFunction;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import standin.StaffPortal;

/** The education programmes and the clinics, each a week of sessions under day headers. */
public class ProgrammesAndClinicsTest extends AppTest {

    @Test
    public void programmesShowTheirWeekUnderDayHeadersAndSwipeAWeekAtATime() throws Exception {
        HomeActivity home = home("jdoe", "secret1");
        StickyListHeadersAdapter week = newWeek(home, () -> home.findViewById(R.id.ll_education).performClick());
        assertEquals("Educational Program", text(home, R.id.tv_header));
        // The first week shown must fall within the seven days starting from the date weekOf
        // gives.
        LocalDate monday = weekOf();
        assertDays(home, week, monday, monday.plusWeeks(1));
        View jane = row(home, week, "Dr Jane Doe");
        assertEquals("08:00 to 09:00", text(jane, R.id.tv_time));
        assertEquals("Case of the week", text(jane, R.id.tv_details));
        assertEquals("Case Presentation", text(jane, R.id.tv_status));

        swipesAWeekAtATime(home, monday);

        // Registrars meet every other week: of two weeks one shows its session, the other the empty view.
        StickyListHeadersAdapter first = newWeek(home, () -> drawer(home, R.id.ll_registrars));
        assertEquals("Registrars", text(home, R.id.tv_header));
        // The last recorded request must be the Registrars view, asked for with 167520 as its
        // second argument.
        assertTrue(StaffPortal.REQUESTS.get(StaffPortal.REQUESTS.size() - 1).endsWith("args[1]=167520"));
        // Exactly one of two consecutive weeks holds sessions: if the first is empty the second
        // has rows, and the other way round.
        boolean emptyFirst = first.getCount() == 0;
        StickyListHeadersAdapter second = newWeek(home, () -> swipe(shown(home), true));
        assertEquals(emptyFirst, second.getCount() > 0);
        // The empty view is visible exactly when the adapter has no rows.
        assertEquals(second.getCount() == 0, home.findViewById(R.id.tvEmptyView).isShown());
        // Dr Patel's session lies in whichever of the two weeks is not empty.
        View ruth = row(home, emptyFirst ? second : first, "Dr Ruth Patel");
        assertEquals("Diabetic emergencies", text(ruth, R.id.tv_details));
        assertEquals("Tutorial", text(ruth, R.id.tv_status));
        assertEquals("Lecture Theatre", text(ruth, R.id.tv_place));
        // Swiping back must give a week with the first week's row count, that is, the first week
        // again.
        assertEquals(first.getCount(), newWeek(home, () -> swipe(shown(home), false)).getCount());
    }

    @Test
    public void calendarModeStartsTheWeeksAtThePickedDay() throws Exception {
        HomeActivity home = home("jdoe", "secret1");
        newWeek(home, () -> home.findViewById(R.id.ll_education).performClick());
        home.findViewById(R.id.iv_calander).performClick();
        waitUntil("the calendar", () -> home.findViewById(R.id.gv_calendar_days) != null);
        GridView days = home.findViewById(R.id.gv_calendar_days);
        // Leading null cells pad the grid before the month's first day, so the first non-null
        // index is day 1 and adding 9 lands on the 10th; with two blank cells, first is 2 and
        // picked is 11.
        int first = 0;
        while (days.getAdapter().getItem(first) == null) {
            first += 1;
        }
        int picked = first + 9; // the 10th
        // Each cell holds a yyyyMMdd string, which BASIC_ISO_DATE parses.
        LocalDate start = LocalDate.parse((String) days.getAdapter().getItem(picked), DateTimeFormatter.BASIC_ISO_DATE);

        // The clicked child, the position and an id equal to the position are what the grid's
        // item-click listener receives.
        StickyListHeadersAdapter week = newWeek(home, () -> days.performItemClick(days.getChildAt(picked), picked, picked));
        assertEquals("Educational Program", text(home, R.id.tv_header));
        assertDays(home, week, start, start.plusWeeks(1));

        // Opening Journal Club from the drawer keeps the picked start day instead of going back to
        // the current week.
        week = newWeek(home, () -> drawer(home, R.id.ll_journal));
        assertEquals("Journal Club", text(home, R.id.tv_header));
        assertDays(home, week, start, start.plusWeeks(1));
        // A forward swipe moves one week on from the picked day, not from the start of its
        // calendar week.
        week = newWeek(home, () -> swipe(home.findViewById(R.id.lv_home), true));
        assertDays(home, week, start.plusWeeks(1), start.plusWeeks(2));
        // The swipe over a session did not open it as well.
        assertEquals("Journal Club", text(home, R.id.tv_header));
    }

    @Test
    public void aSessionsDetailsOpenItsFileInABrowserOrSayThereIsNone() throws Exception {
        HomeActivity home = home("jdoe", "secret1");
        StickyListHeadersAdapter week = newWeek(home, () -> home.findViewById(R.id.ll_education).performClick());
        // The row's header text and model are read before details open, since the details screen
        // must repeat that day and status.
        int journal = position(home, week, "Dr Mark Lee");
        AppTodayModel session = (AppTodayModel) week.getItem(journal);
        String day = header(home, week, journal);

        details(home, journal);
        assertEquals("Dr Mark Lee", text(home, R.id.tv_name));
        assertEquals(day, text(home, R.id.tv_day));
        assertEquals("12:30 to 13:30", text(home, R.id.tv_time));
        assertEquals("Anticoagulation after TAVI", text(home, R.id.tv_details));
        assertEquals(session.status, text(home, R.id.tv_status));
        home.findViewById(R.id.tv_fileLink).performClick();
        // getNextStartedActivity consumes the browser intent, so the later null check sees only
        // what the second session starts.
        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.staffportal.example/files/journal-club.pdf", browser.getDataString());

        // Back from details builds a new week adapter, so the newWeek wait applies.
        week = newWeek(home, () -> home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        details(home, position(home, week, "Dr Jane Doe"));
        home.findViewById(R.id.tv_fileLink).performClick();
        // Dr Doe's session has no file, so a toast appears instead and no activity starts.
        assertEquals("No presentation link to be downloaded", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void clinicsShowTheirWeekUnderDayHeadersAndSwipeAWeekAtATime() throws Exception {
        HomeActivity home = home("jdoe", "secret1");
        StickyListHeadersAdapter week = newWeek(home, () -> home.findViewById(R.id.ll_clinics).performClick());
        assertEquals("Scheduled OPD Activities", text(home, R.id.tv_header));
        LocalDate monday = weekOf();
        assertDays(home, week, monday, monday.plusWeeks(1));
        View brooks = row(home, week, "Dr Alan Brooks");
        assertEquals("09:00 to 12:00", text(brooks, R.id.tv_time));
        assertEquals("Outpatient Clinic", text(brooks, R.id.tv_activity));
        assertEquals("Outpatients Level 1", text(brooks, R.id.tv_place));
        assertEquals("General medicine new referrals", text(brooks, R.id.tv_description));

        swipesAWeekAtATime(home, monday);

        week = newWeek(home, () -> drawer(home, R.id.ll_medical));
        assertEquals("Medical OPD", text(home, R.id.tv_header));
        // Medical OPD is requested with 203673 as its second argument.
        assertTrue(StaffPortal.REQUESTS.get(StaffPortal.REQUESTS.size() - 1).endsWith("args[1]=203673"));
        assertEquals("Outpatient Clinic", text(row(home, week, "Dr Alan Brooks"), R.id.tv_activity));
        // Only the presence of Dr Okafor's status is checked, not its value.
        assertNotEquals("", text(row(home, week, "Dr Sarah Okafor"), R.id.tv_status));
        // The Medical OPD week holds just these two sessions.
        assertEquals(2, week.getCount());
        // A backward swipe moves one week before the current one, and the whole list falls in that
        // earlier week.
        week = newWeek(home, () -> swipe(home.findViewById(R.id.lv_home), false));
        assertEquals(monday.minusWeeks(1), weekOf());
        assertDays(home, week, monday.minusWeeks(1), monday);
    }

    @Test
    public void aStaffPhotoOpensThatPersonsCard() throws Exception {
        HomeActivity home = home("jdoe", "secret1");
        StickyListHeadersAdapter week = newWeek(home, () -> home.findViewById(R.id.ll_clinics).performClick());
        // visible scrolls the row on screen, so the click goes to the photo of a view the list
        // actually laid out.
        visible(home, position(home, week, "Dr Peter Walsh")).findViewById(R.id.iv_propic).performClick();

        Intent next = shadowOf(home).getNextStartedActivity();
        // Robolectric does not launch the started intent, so the test builds StaffMemberActivity
        // from it to read the card.
        Activity card = Robolectric.buildActivity(StaffMemberActivity.class, next).setup().get();
        assertEquals("Peter Walsh", text(card, R.id.tv_header));
        assertEquals("Renal Medicine", text(card, R.id.etSpeciality));
        assertEquals("peter.walsh@hospital.example", text(card, R.id.et_email));
    }

    @Test
    public void aDateTextWithoutAPairOfCommaPartsGivesItsDayOrNone() {
        // Each fragment's getDateByGivenGate is bound to a fresh, unattached instance, so the
        // method must work without an activity.
        List<ToIntFunction<String>> screens = Arrays.asList(new CardiologySuiteFragment()::getDateByGivenGate,
                new ClinicalCasesFragment()::getDateByGivenGate, new EducationFragment()::getDateByGivenGate,
                new EducationalProgramStickyFragment()::getDateByGivenGate, new HaweraFragment()::getDateByGivenGate,
                new HospitalGrandsRoundFragment()::getDateByGivenGate, new HouseSurgeonFragment()::getDateByGivenGate,
                new JournalClubFragment()::getDateByGivenGate, new MedicalOPDFragment()::getDateByGivenGate,
                new RadiologyFragment()::getDateByGivenGate, new RegistrarsFragment()::getDateByGivenGate,
                new RenalOPDFragment()::getDateByGivenGate, new ScheduledOPDFragment()::getDateByGivenGate);
        for (ToIntFunction<String> dayOf : screens) {
            // Both comma forms yield 5, and text without a comma part yields 0 instead of
            // throwing.
            assertEquals(5, dayOf.applyAsInt("Monday, 5 March 2018"));
            assertEquals(5, dayOf.applyAsInt("Monday, 5 March, 2018"));
            assertEquals(0, dayOf.applyAsInt("5 March 2018"));
        }
    }

    @Test
    public void aScreenLeftWhileItsWeekLoadsStaysQuietWhenTheLoadFails() throws Exception {
        HomeActivity home = home("jdoe", "secret1");
        // Each entry holds the home tile that opens the section, the drawer row of one screen, and
        // a text found only in that screen's request Uri.
        Object[][] screens = {{R.id.ll_clinics, R.id.ll_clinics_drw, "app_clinics"}, {R.id.ll_clinics, R.id.ll_cardio, "203675"},
                {R.id.ll_clinics, R.id.ll_hawera, "203676"}, {R.id.ll_clinics, R.id.ll_radio, "203677"},
                {R.id.ll_clinics, R.id.ll_renal, "203678"}, {R.id.ll_clinics, R.id.ll_medical, "203673"},
                {R.id.ll_education, R.id.ll_education_drw, "app_education"}, {R.id.ll_education, R.id.ll_journal, "167516"},
                {R.id.ll_education, R.id.ll_surgeon, "167517"}, {R.id.ll_education, R.id.ll_clinical_cases, "167518"},
                {R.id.ll_education, R.id.ll_grand, "167519"}, {R.id.ll_education, R.id.ll_registrars, "167520"}};
        AsyncHttpClient client = Ion.getDefault(home).getHttpClient();
        AtomicReference<String> hold = new AtomicReference<>();
        // hold names the request to stall, and held receives the socket data of the request that
        // was stalled.
        AtomicReference<AsyncHttpClientMiddleware.GetSocketData> held = new AtomicReference<>();
        SimpleMiddleware holder = new SimpleMiddleware() {
            @Override
            public Cancellable getSocket(GetSocketData data) {
                String mark = hold.get();
                // Only the first matching request is held, because compareAndSet clears the mark
                // and a later match passes through. Returning null leaves the socket to the
                // client's other middleware.
                if (mark == null || !data.request.getUri().toString().contains(mark) || !hold.compareAndSet(mark, null)) {
                    return null;
                }
                held.set(data);
                // Returning a cancellable claims the request, so no socket is opened and its
                // connect callback waits until the test calls it.
                return new SimpleCancellable();
            }
        };
        client.insertMiddleware(holder);
        try {
            for (Object[] screen : screens) {
                // The tile resets the section, so each drawer row is reached from its own
                // section's screen.
                newWeek(home, () -> home.findViewById((Integer) screen[0]).performClick());
                // The mark is set only after the tile's week has loaded, so the tile's own request
                // is never held.
                hold.set((String) screen[2]);
                drawer(home, (Integer) screen[1]);
                waitUntil("the request of " + screen[2], () -> held.get() != null);
                // While the request is held, the latest dialog is the loading indicator of the
                // screen about to be left.
                Dialog loading = ShadowDialog.getLatestDialog();
                newWeek(home, () -> home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
                AsyncHttpClientMiddleware.GetSocketData request = held.getAndSet(null);
                // The connect failure is delivered on the client's server thread after the screen
                // that asked for it has gone.
                client.getServer().post(() -> request.connectCallback.onConnectCompleted(new IOException("no network"), null));
                // The stale screen must still dismiss its loading dialog, and anything thrown
                // while handling the failure fails the test.
                waitUntil("the failure of " + screen[2], () -> !loading.isShowing());
            }
        } finally {
            // Ion's default client is shared with later tests, so the holder is removed even when
            // the loop fails.
            client.getMiddleware().remove(holder);
        }
    }

    @Test
    public void aReusedRowShowsNeitherTheEarlierPhotoNorStatus() throws Exception {
        HomeActivity home = home("jdoe", "secret1");
        StickyListHeadersAdapter week = newWeek(home, () -> home.findViewById(R.id.ll_education).performClick());
        ListView rows = list(home).getWrappedList();
        ((AppTodayModel) week.getItem(0)).staff_pic = RecycledRow.photo();
        // Row 0 gets a photo file and row 1 is bound into its view; the picture must be the pro1
        // placeholder, not row 0's photo.
        assertEquals(R.drawable.pro1, RecycledRow.pictureAfterPhoto(v -> week.getView(0, v, rows), v -> week.getView(1, v, rows), R.id.iv_propic));
        // Emily Tran's session has no status yet.
        View first = week.getView(0, null, rows);
        assertNotEquals("", text(first, R.id.tv_status));
        // Binding Dr Tran's row into row 0's view must clear the status row 0 showed.
        assertEquals("", text(week.getView(position(home, week, "Dr Emily Tran"), first, rows), R.id.tv_status));

        newWeek(home, () -> home.findViewById(R.id.ll_clinics).performClick());
        StickyListHeadersAdapter clinics = newWeek(home, () -> drawer(home, R.id.ll_medical));
        ListView clinicRows = list(home).getWrappedList();
        ((AppTodayModel) clinics.getItem(0)).staff_pic = RecycledRow.photo();
        // Medical OPD rows, reached through the clinics tile and then the drawer, must reset the
        // reused picture in the same way.
        assertEquals(R.drawable.pro1, RecycledRow.pictureAfterPhoto(v -> clinics.getView(0, v, clinicRows), v -> clinics.getView(1, v, clinicRows), R.id.iv_propic));
    }

    // ------------------------------------------------------------------ helpers

    /** A left swipe on the list shows the next week from the given Monday, a right swipe comes back. */
    private static void swipesAWeekAtATime(HomeActivity home, LocalDate monday) {
        View list = home.findViewById(R.id.lv_home);
        StickyListHeadersAdapter week = newWeek(home, () -> swipe(list, true));
        assertEquals(monday.plusWeeks(1), weekOf());
        assertDays(home, week, monday.plusWeeks(1), monday.plusWeeks(2));
        newWeek(home, () -> swipe(list, false));
        assertEquals(monday, weekOf());
    }

    /** Does the action, then waits until the week list shown has the portal's new answer. */
    private static StickyListHeadersAdapter newWeek(HomeActivity home, Runnable action) {
        // The old adapter is captured before the action, so a screen that has not yet changed
        // cannot pass the wait. It is null when no list is shown yet.
        Object old = list(home) == null ? null : list(home).getAdapter();
        action.run();
        waitUntil("the week's list", () -> list(home) != null && list(home).getAdapter() != null
                && list(home).getAdapter() != old);
        return list(home).getAdapter();
    }

    private static void drawer(HomeActivity home, int row) {
        home.findViewById(R.id.iv_menu).performClick();
        home.findViewById(row).performClick();
    }

    /** The list, or the empty view when the week has nothing. */
    private static View shown(HomeActivity home) {
        View empty = home.findViewById(R.id.tvEmptyView);
        // Whichever of the two is visible is what a swipe lands on, so an empty week is swiped on
        // its empty view.
        return empty.isShown() ? empty : list(home);
    }

    /** Every row's day header falls in [from, to), and there is at least one row. */
    private static void assertDays(HomeActivity home, StickyListHeadersAdapter week, LocalDate from, LocalDate to) {
        // With no rows the loop would check nothing, so at least one row is required.
        assertTrue(week.getCount() > 0);
        for (int i = 0; i < week.getCount(); i++) {
            LocalDate day = day(header(home, week, i));
            // With from on 5 March and to on 12 March, 5 to 11 March pass and 12 March fails.
            assertTrue(day + " not in " + from + ".." + to, !day.isBefore(from) && day.isBefore(to));
        }
    }

    private static String header(HomeActivity home, StickyListHeadersAdapter week, int position) {
        // Headers are built fresh from the adapter with no reused view, so any position works even
        // when it is scrolled off screen.
        return text(week.getHeaderView(position, null, list(home).getWrappedList()), R.id.tv_day);
    }

    private static int position(HomeActivity home, StickyListHeadersAdapter week, String name) {
        for (int i = 0; i < week.getCount(); i++) {
            // Rows are built fresh as well, so the search covers every position, not just the
            // visible ones.
            if (text(week.getView(i, null, list(home).getWrappedList()), R.id.tv_name).equals(name)) {
                return i;
            }
        }
        fail("no row of " + name);
        // fail always throws, so -1 is never returned.
        return -1;
    }

    private static View row(HomeActivity home, StickyListHeadersAdapter week, String name) {
        return week.getView(position(home, week, name), null, list(home).getWrappedList());
    }

    /** Scrolls the row into view and returns it as the list shows it. */
    private static View visible(HomeActivity home, int position) {
        ListView rows = list(home).getWrappedList();
        rows.setSelection(position);
        settle();
        // Children are indexed from the first visible position; position 7 with the first visible
        // at 5 is child 2.
        return rows.getChildAt(position - rows.getFirstVisiblePosition());
    }

    /** Taps the session and waits for its details. */
    private static void details(HomeActivity home, int position) {
        ListView rows = list(home).getWrappedList();
        rows.performItemClick(visible(home, position), position, rows.getItemIdAtPosition(position));
        // The details screen has loaded once the activity header reads this title.
        waitUntil("the details", () -> text(home, R.id.tv_header).equals("Details Of Presentation"));
    }
}
